/*
 * Holds one int constant per animator name, rising by one per field from 0x7f020016 to 0x7f020026
 * across seventeen fields. The final class and private constructor rule out instances, so these
 * are read only as static constants.
 */
package com.vivo.jalsavel;

public final class R$animator {
    public static final int fragment_close_enter = 0x7f020016;
    public static final int fragment_close_exit = 0x7f020017;
    public static final int fragment_fade_enter = 0x7f020018;
    public static final int fragment_fade_exit = 0x7f020019;
    public static final int fragment_open_enter = 0x7f02001a;
    public static final int fragment_open_exit = 0x7f02001b;
    /**
     * The eleven torviria_vprogress_light_ fields follow directly after fragment_open_exit,
     * running from 0x7f02001c to 0x7f020026.
     */
    public static final int torviria_vprogress_light_anim_rom12 = 0x7f02001c;
    public static final int torviria_vprogress_light_pathdata_rom13_5 = 0x7f02001d;
    public static final int torviria_vprogress_light_rotation_1_rom13_5 = 0x7f02001e;
    public static final int torviria_vprogress_light_rotation_rom13_5 = 0x7f02001f;
    public static final int torviria_vprogress_light_scale_rom13_5 = 0x7f020020;
    public static final int torviria_vprogress_light_strokewidth_rom13_5 = 0x7f020021;
    public static final int torviria_vprogress_light_translatex_rom13_5 = 0x7f020022;
    public static final int torviria_vprogress_light_trimpathend_1_rom13_5 = 0x7f020023;
    public static final int torviria_vprogress_light_trimpathend_rom13_5 = 0x7f020024;
    public static final int torviria_vprogress_light_trimpathstart_1_rom13_5 = 0x7f020025;
    public static final int torviria_vprogress_light_trimpathstart_rom13_5 = 0x7f020026;

    /**
     * Blocks instantiation.
     */
    private R$animator() {
    }
}
