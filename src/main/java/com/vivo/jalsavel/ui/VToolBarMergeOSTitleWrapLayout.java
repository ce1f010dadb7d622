/*
 * Extends VToolBarMergeOSTitleLayout with the title-bar operations that PhoneVivoBaseActivity and
 * PhoneVivoPreferenceActivity call. The left and right title buttons resolve through h(): when h()
 * is true they are the left and right buttons, and otherwise they are the navigation view and the
 * first menu view. Enabling, text and icon setters also apply NightModeUtil styling to the view
 * they touch.
 */
package com.vivo.jalsavel.ui;

import app.ui.NightModeUtil;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.toolbar.VToolBarMergeOSTitleLayout;

public class VToolBarMergeOSTitleWrapLayout extends VToolBarMergeOSTitleLayout {

   public VToolBarMergeOSTitleWrapLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Resolution used by the visibility, enable and getter methods below, so these follow whichever
    * view h() currently selects.
    */
   public View getTitleLeftButton() {
      return h() ? getLeftButton() : getNavigationView();
   }

   public View getTitleRightButton() {
      return h() ? getRightButton() : getMenuIndex0View();
   }

   /**
    * The NightModeUtil styling applies only when the left button is a TextView; a Button
    * qualifies.
    */
   public void setLeftButtonTextWithColor(CharSequence text, ColorStateList colorList) {
      setLeftButtonText(text);
      View leftButton = getLeftButton();
      if (leftButton instanceof TextView) {
         NightModeUtil.setNightModeOne(leftButton);
      }
   }

   public void setRightButtonTextWithColor(CharSequence text, ColorStateList colorList) {
      setRightButtonText(text);
      View rightButton = getRightButton();
      if (rightButton != null && rightButton instanceof TextView) {
         NightModeUtil.setNightModeOne(rightButton);
      }
   }

   /**
    * Does nothing when the resolved view is null.
    */
   public void showLeftButtonVisible() {
      View titleLeftButton = getTitleLeftButton();
      if (titleLeftButton != null) {
         titleLeftButton.setVisibility(View.VISIBLE);
      }
   }

   public void showRightButtonVisible() {
      View titleRightButton = getTitleRightButton();
      if (titleRightButton != null) {
         titleRightButton.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Routes the listener the same way getTitleLeftButton resolves the view: to the left button
    * when h() is true, otherwise to the navigation view.
    */
   public void setLeftButtonClickListener(View.OnClickListener listener) {
      if (h()) {
         View leftButton = getLeftButton();
         if (leftButton != null) {
            leftButton.setOnClickListener(listener);
         }
      } else {
         setNavigationOnClickListener(listener);
      }
   }

   /**
    * Always sets the navigation icon, whatever h() returns, so the icon and the left button's
    * click target can differ.
    */
   public void setLeftButtonIcon(int resId) {
      setNavigationIcon(resId);
   }

   /**
    * Skipped when getVToolbar() returns null.
    */
   public void setTitleClickListener(View.OnClickListener listener) {
      if (getVToolbar() != null) {
         getVToolbar().setOnTitleClickListener(listener);
      }
   }

   public void setTitleLeftButtonEnable(boolean enable) {
      View titleLeftButton = getTitleLeftButton();
      if (titleLeftButton != null) {
         titleLeftButton.setEnabled(enable);
         // Styling is reapplied after each enable change.
         NightModeUtil.setNightModeOne(titleLeftButton);
      }
   }

   public void setTitleRightButtonClickListener(View.OnClickListener listener) {
      View titleRightButton = getTitleRightButton();
      if (titleRightButton != null) {
         titleRightButton.setOnClickListener(listener);
      }
   }

   public void setTitleRightButtonEnable(boolean enable) {
      View titleRightButton = getTitleRightButton();
      if (titleRightButton != null) {
         titleRightButton.setEnabled(enable);
         NightModeUtil.setNightModeOne(titleRightButton);
      }
   }

   public void setTitleRightButtonIcon(int resId) {
      // Only positive ids reach c(resId); for example, 0 is skipped. The menu view still gets
      // styled either way.
      if (resId > 0) {
         c(resId);
      }
      NightModeUtil.setNightModeTen(getMenuIndex0View());
   }
}
