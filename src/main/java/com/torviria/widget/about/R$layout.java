/*
 * Holds one layout resource id; the private constructor blocks instantiation.
 */
package com.torviria.widget.about;

public final class R$layout {
    public static final int torviria_about_view_layout_rom13_5 = 2131427403;

    private R$layout() {
    }
}
