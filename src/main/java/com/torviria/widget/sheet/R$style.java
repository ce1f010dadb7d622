/*
 * A single integer constant naming the BottomSheetDialog style; the holder is not instantiable.
 */
package com.torviria.widget.sheet;

public final class R$style {
    public static final int BottomSheetDialog = 2131558575;

    private R$style() {
    }
}
