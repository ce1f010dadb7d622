/*
 * Integer constants that name the colors of the sheet's close icon, handle bar, layout and shadow,
 * and of its centered title, description and title text; static fields only, behind a private
 * constructor.
 */
package com.torviria.widget.sheet;

public final class R$color {
    public static final int torviria_sheet_close_icon_color_rom14_0 = 2131034263;
    public static final int torviria_sheet_handle_bar_color_rom14_0 = 2131034264;
    public static final int torviria_sheet_layout_color_rom14_0 = 2131034265;
    public static final int torviria_sheet_shadow_color_rom14_0 = 2131034266;
    public static final int torviria_sheet_text_center_title_color_rom14_0 = 2131034267;
    public static final int torviria_sheet_text_description_color_rom14_0 = 2131034268;
    public static final int torviria_sheet_text_title_color_rom14_0 = 2131034269;

    private R$color() {
    }
}
