package com.torviria.widget.about;

/**
 * Color resource IDs for about screen text; must match resources.
 */
public final class R$color {
    public static final int torviria_vabout_app_info_text_color_rom13_5 = 2131034270;
    public static final int torviria_vabout_app_name_text_color_rom13_5 = 2131034271;
    public static final int torviria_vabout_copy_right_text_color_rom13_5 = 2131034272;

    private R$color() {
    }
}
