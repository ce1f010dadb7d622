/*
 * Holds one attribute id whose value also fills the VAboutView styleable array.
 */
package com.torviria.widget.about;

public final class R$attr {
    public static final int isInModalDialog = 2130903413;

    private R$attr() {
    }
}
