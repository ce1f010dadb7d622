/*
 * Integer constants that name the sheet background, two exit drawables and the handle bar
 * drawable; the holder is never instantiated.
 */
package com.torviria.widget.sheet;

public final class R$drawable {
    public static final int torviria_sheet_bg_rom14_0 = 2131165416;
    public static final int torviria_sheet_exit_no_color_rom14_0 = 2131165417;
    public static final int torviria_sheet_exit_rom14_0 = 2131165418;
    public static final int torviria_sheet_handle_bar_rom14_0 = 2131165419;

    private R$drawable() {
    }
}
