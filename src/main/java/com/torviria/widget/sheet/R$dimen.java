/*
 * Integer constants that name the bottom sheet dialog's dimensions for the handle bar, drag
 * hotspot, title image, maximum widths, title margin, peek height, touch target and corner radii;
 * the class only holds static fields.
 */
package com.torviria.widget.sheet;

public final class R$dimen {
    /**
     * The handle bar and hotspot each have height, top margin and width entries, and the image has
     * height and width entries.
     */
    public static final int bottom_sheet_dialog_handle_bar_height = 2131099744;
    public static final int bottom_sheet_dialog_handle_bar_margin_top = 2131099745;
    public static final int bottom_sheet_dialog_handle_bar_width = 2131099746;
    public static final int bottom_sheet_dialog_hotspot_height = 2131099747;
    public static final int bottom_sheet_dialog_hotspot_margin_top = 2131099748;
    public static final int bottom_sheet_dialog_hotspot_width = 2131099749;
    public static final int bottom_sheet_dialog_image_height = 2131099750;
    public static final int bottom_sheet_dialog_image_width = 2131099751;
    /**
     * Two maximum-width entries: a plain one and one suffixed pad.
     */
    public static final int bottom_sheet_dialog_max_width = 2131099760;
    public static final int bottom_sheet_dialog_max_width_pad = 2131099761;
    public static final int bottom_sheet_dialog_title_margin_top = 2131099764;
    public static final int design_bottom_sheet_peek_height_min = 2131099791;
    public static final int mtrl_min_touch_target_size = 2131099865;
    /**
     * Four corner radius entries, numbered leve0 to leve3.
     */
    public static final int torviria_sheet_corner_radius_leve0_rom13_5 = 2131100007;
    public static final int torviria_sheet_corner_radius_leve1_rom13_5 = 2131100008;
    public static final int torviria_sheet_corner_radius_leve2_rom13_5 = 2131100009;
    public static final int torviria_sheet_corner_radius_leve3_rom13_5 = 2131100010;

    private R$dimen() {
    }
}
