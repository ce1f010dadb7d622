/*
 * Holds the generated resource identifier of one color.
 */
package com.torviria.widget.vclickdrawable;

public final class R$color {
  private R$color() {
  }

  public static final int torviria_vclickdrawable_background_rom13_5 = 2131034273;
}
