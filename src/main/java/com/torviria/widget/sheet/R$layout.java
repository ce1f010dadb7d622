/*
 * Integer constants that name the sheet and dialog container layouts, a hotspot button layout, and
 * three title layouts: centered, left-aligned, and left-aligned with an image.
 */
package com.torviria.widget.sheet;

public final class R$layout {
    public static final int torviria_sheet_container_rom14_0 = 2131427423;
    public static final int torviria_sheet_dialog_container_rom14_0 = 2131427424;
    public static final int torviria_sheet_hotspot_button_rom14_0 = 2131427425;
    public static final int torviria_sheet_title_center_rom14_0 = 2131427426;
    public static final int torviria_sheet_title_image_left_rom14_0 = 2131427427;
    public static final int torviria_sheet_title_left_rom14_0 = 2131427428;

    private R$layout() {
    }
}
