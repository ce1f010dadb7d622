/*
 * A plain View, used as the toolbar divider, that applies NightModeUtil.setNightModeZero to itself
 * when built. The shorter constructors chain into the four-argument one, passing zero defaults.
 */
package com.vivo.jalsavel.ui;

import app.ui.NightModeUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ToolBarDivider extends View {

   public ToolBarDivider(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ToolBarDivider(Context context, AttributeSet attrs, int defStyleAttr) {
      this(context, attrs, defStyleAttr, 0);
   }

   public ToolBarDivider(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      // Runs for every constructor, since the other two delegate here.
      NightModeUtil.setNightModeZero(this);
   }
}
