/*
 * Integer constants that name the scrollbar handle, fast-scroll thumb and popup text background
 * drawables; the holder is not instantiable.
 */
package com.torviria.widget.scrollbar;

public final class R$drawable {
    public static final int torviria_scrollbar_handle_vertical_rom13_0 = 2131165413;
    public static final int torviria_scrollbar_vigour_fastscroll_text_bg_rom13_0 = 2131165414;
    public static final int torviria_scrollbar_vigour_fastscroll_thumb_light_rom13_0 = 2131165415;

    private R$drawable() {
    }
}
