/*
 * Integer constants that name the scrollbar package's color entries for lookup by name; the
 * private constructor keeps the holder from being instantiated.
 */
package com.torviria.widget.scrollbar;

public final class R$color {
    public static final int torviria_vscrollbar_fastThumbDrawable_color_rom13_5 = 2131034321;
    public static final int torviria_vscrollbar_popupView_text_color_rom13_5 = 2131034322;
    public static final int torviria_vscrollbar_popupView_text_color_rom14_0 = 2131034323;
    public static final int torviria_vscrollbar_thumbDrawable_color_rom13_5 = 2131034324;

    private R$color() {
    }
}
