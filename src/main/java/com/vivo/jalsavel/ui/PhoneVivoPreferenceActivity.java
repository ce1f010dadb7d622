/*
 * On ROM 11, replaces the preference activity's title with a wrap layout from
 * R.layout.preference_list_with_title. The left button of that layout finishes the screen, and its
 * title starts as the activity title. On other ROMs the left-button calls go to
 * VivoPreferenceActivity. setTitle updates both the wrap layout and super. On tablets the screen
 * registers with CommShareManager and finishes on any change.
 */
package com.vivo.jalsavel.ui;

import app.ui.NightModeUtil;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.vivo.app.VivoPreferenceActivity;
import com.vivo.common.animation.BbkTitleViewHoldingLayout;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

public abstract class PhoneVivoPreferenceActivity extends VivoPreferenceActivity implements CommShareManager.CommShareListener {
   /**
    * Assigned only in onCreate on the ROM 11 path; null otherwise, which sends setTitle straight
    * to super.
    */
   private VToolBarMergeOSTitleWrapLayout titleLayout;

   @Override
   public void onCommShareChanged() {
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      if (JalsaVelUtils.isRomVersion11()) {
         requestWindowFeature(Window.FEATURE_NO_TITLE);
      }
      super.onCreate(savedInstanceState);
      JalsaVelUtils.adjustOrientation(this);
      if (JalsaVelUtils.isTablet()) {
         CommShareManager.addListener(this);
      }
      if (JalsaVelUtils.isRomVersion11()) {
         // The layout must contain a BbkTitleViewHoldingLayout with id holding_layout, because the
         // next line calls it without a null check.
         setContentView(R.layout.preference_list_with_title);
         BbkTitleViewHoldingLayout titleViewHoldingLayout = findViewById(R.id.holding_layout);
         this.titleLayout = titleViewHoldingLayout.getVToolBarMergeOSTitleWrapLayout();
         if (this.titleLayout != null) {
            // The default left-button action closes the screen; setTitleLeftButtonClickListener
            // later replaces this listener.
            this.titleLayout.setLeftButtonClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                  finish();
               }
            });
         }
         // Seeds the wrap layout with the activity's current title, such as the manifest label.
         CharSequence title = super.getTitle();
         if (title != null && this.titleLayout != null) {
            this.titleLayout.setTitle(title);
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (JalsaVelUtils.isTablet()) {
         CommShareManager.removeListener(this);
      }
   }

   /**
    * Unlike PhoneVivoBaseActivity, super.setTitle always runs as well, so getTitle() keeps
    * matching what the wrap layout shows.
    */
   @Override
   public void setTitle(CharSequence title) {
      if (this.titleLayout != null) {
         this.titleLayout.setTitle(title);
      }
      super.setTitle(title);
   }

   @Override
   public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setLeftButtonClickListener(listener);
         }
      } else {
         super.setTitleLeftButtonClickListener(listener);
      }
   }

   @Override
   public void setTitleLeftButtonIcon(int resId) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setLeftButtonIcon(resId);
         }
      } else {
         super.setTitleLeftButtonIcon(resId);
      }
   }

   @Override
   public void showTitleLeftButton() {
      // On ROM 11 this does not change visibility; it only applies NightModeUtil.setNightModeTen
      // to the left button. Other ROMs show the button through super first and then apply the same
      // call.
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            NightModeUtil.setNightModeTen(this.titleLayout.getLeftButton());
         }
      } else {
         super.showTitleLeftButton();
         NightModeUtil.setNightModeTen(getTitleLeftButton());
      }
   }
}
