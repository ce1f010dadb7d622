/*
 * Holds the integer resource id of the item highlight background color; the private constructor
 * keeps the class from being instantiated.
 */
package com.torviria.widget.recyclerview;

public final class R$color {
  public static final int torviria_vrecyclerview_item_high_light_background_rom13_5 = 0x7f0500d0;

  private R$color() {
  }
}
