/*
 * Integer constants that name view ids in the sheet layouts: the coordinator, container,
 * touch_outside area and design_bottom_sheet, plus buttons, title parts, a divider and the drag
 * hotspot.
 */
package com.torviria.widget.sheet;

public final class R$id {
    public static final int button_icon = 2131230829;
    public static final int container = 2131230853;
    public static final int coordinator = 2131230868;
    public static final int design_bottom_sheet = 2131230882;
    public static final int divider = 2131230891;
    public static final int drag_hot = 2131230900;
    /**
     * The sheet_dialog_ ids cover the close, main and secondary buttons, and the title with its
     * container, description, drag icon and image.
     */
    public static final int sheet_btn = 2131231098;
    public static final int sheet_dialog_close_button = 2131231099;
    public static final int sheet_dialog_main_button = 2131231100;
    public static final int sheet_dialog_secondary_button = 2131231101;
    public static final int sheet_dialog_title = 2131231102;
    public static final int sheet_dialog_title_container = 2131231103;
    public static final int sheet_dialog_title_description = 2131231104;
    public static final int sheet_dialog_title_drag_icon = 2131231105;
    public static final int sheet_dialog_title_image = 2131231106;
    public static final int title_container = 2131231172;
    public static final int touch_outside = 2131231177;

    private R$id() {
    }
}
