package com.vivo.jalsavel.engine;

/**
 * <b>java native number struct</b>
 */

public class White {
    /**
     * <b>number raw string</b>
     */
    public String num;
    /**
     * <b>detail</b>
     */
    public String detail;
    /**
     * <b>description</b>
     */
    public String desc;
    /**
     * <b>vip flag</b>
     */
    public boolean is_vip;
    /**
     * <b>vip logo</b>
     */
    public String logo;

    @Override
    public String toString() {
        // logo comes before is_vip. For example, "100", "d", "s", no logo and vip true give
        // "100[D:d,S:s,L:null,V:true]".
        return String.format("%s[D:%s,S:%s,L:%s,V:%b]", num, detail, desc,
                logo, is_vip);
    }
}
