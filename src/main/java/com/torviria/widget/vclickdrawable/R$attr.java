/*
 * Holds the generated resource identifier of the click_color attribute.
 */
package com.torviria.widget.vclickdrawable;

public final class R$attr {
  private R$attr() {
  }

  public static final int click_color = 2130903165;
}
