/*
 * Holds int identifier constants for the core package, covering badge drawable animators, view
 * touch listener properties and three tag_last_set_fontlevel entries. Each is a static final int
 * with a constant initializer, so it is inlined into every referencing class at compile time, and
 * changing a value requires recompiling those classes.
 */
package com.torviria.core;

public final class R$id {
    /**
     * The values run consecutively, except that the three tag_ constants start a separate run at
     * 2131231149.
     */
    public static final int torviria_vcore_badge_drawable_attach_animator_rom14 = 2131231021;
    public static final int torviria_vcore_badge_drawable_detach_animator_rom14 = 2131231022;
    public static final int torviria_vcore_viewtouchlistener_alpha_rom14 = 2131231023;
    public static final int torviria_vcore_viewtouchlistener_animType_rom14 = 2131231024;
    public static final int torviria_vcore_viewtouchlistener_down_animator_animatorlistener_rom14 = 2131231025;
    public static final int torviria_vcore_viewtouchlistener_down_animator_rom14 = 2131231026;
    public static final int torviria_vcore_viewtouchlistener_scale_rom14 = 2131231027;
    public static final int torviria_vcore_viewtouchlistener_up_animator_duration_time_rom14 = 2131231028;
    public static final int torviria_vcore_viewtouchlistener_up_animator_rom14 = 2131231029;
    public static final int tag_last_set_fontlevel_curfontlimit = 2131231149;
    public static final int tag_last_set_fontlevel_curtextsize = 2131231150;
    public static final int tag_last_set_fontlevel_curtotextsize = 2131231151;

    /**
     * The private constructor blocks instantiation, so the class only serves as a holder for the
     * constants.
     */
    private R$id() {
    }
}
