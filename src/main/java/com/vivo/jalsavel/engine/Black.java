package com.vivo.jalsavel.engine;

/**
 * <b>java native number struct</b>
 */

public class Black {
    /**
     * <b>number raw string</b>
     */
    public String num;
    /**
     * <b>black type</b>
     */
    public String type;
    /**
     * <b>black type count</b>
     */
    public long cnt;

    @Override
    public String toString() {
        // For example, num "123", type "x" and cnt 5 give "123[T:x,C:5]". Null fields print as
        // "null".
        return String.format("%s[T:%s,C:%d]", num, type, cnt);
    }
}
