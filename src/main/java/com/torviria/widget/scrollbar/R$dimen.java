/*
 * Integer constants that name the dimensions for the fast-scroll touch target and its popup's
 * margin, minimum size and text size; the holder is never instantiated.
 */
package com.torviria.widget.scrollbar;

public final class R$dimen {
    public static final int vfastscroll_min_touch_target_size = 2131100110;
    public static final int vfastscroll_popupview_margin_end = 2131100111;
    public static final int vfastscroll_popupview_minheight_size = 2131100112;
    public static final int vfastscroll_popupview_minwidth_size = 2131100113;
    public static final int vfastscroll_popupview_text_size = 2131100114;

    private R$dimen() {
    }
}
