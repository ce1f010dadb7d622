/*
 * Lists ColorDrawable's attribute identifiers and click_color's index within that array.
 */
package com.torviria.widget.vclickdrawable;

public final class R$styleable {
  private R$styleable() {
  }

  public static final int[] ColorDrawable={2130903165};

  public static final int ColorDrawable_click_color=0;
}
