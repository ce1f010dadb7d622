/*
 * VAboutView_isInModalDialog indexes VAboutView, whose only entry equals R$attr.isInModalDialog.
 */
package com.torviria.widget.about;

public final class R$styleable {
    public static final int VAboutView_isInModalDialog = 0;
    public static final int[] VAboutView = {2130903413};

    private R$styleable() {
    }
}
