/*
 * Gives subclass screens a title bar that, when JalsaVelUtils.isRomVersion11() is true, is driven
 * through a VToolBarMergeOSTitleWrapLayout taken from the subclass's BbkTitleViewHoldingLayout,
 * and otherwise through VivoBaseActivity's own title methods. onCreate asks for no window title,
 * inflates getLayoutId(), loads the button text colour and, on tablets, registers with
 * CommShareManager. onDestroy unregisters under the same tablet check. onCreate does not fill
 * titleLayout: a subclass has to call initTitleLayout after its layout exists. Until then the
 * overridden title calls have no effect on that path. setEditMode can swap titleLayout for the one
 * the holding layout returns after switching.
 */
package com.vivo.jalsavel.ui;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.vivo.app.VivoBaseActivity;
import com.vivo.common.animation.BbkTitleViewHoldingLayout;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import java.lang.reflect.Method;

import vivo.util.VLog;

/**
 * Base for screens built on VivoBaseActivity. When JalsaVelUtils.isRomVersion11() is true, every
 * title call below goes to titleLayout and is dropped while titleLayout is null. Otherwise the
 * call goes to super. On tablets, a CommShareManager change closes the screen.
 */
public abstract class PhoneVivoBaseActivity extends VivoBaseActivity implements CommShareManager.CommShareListener {
   /**
    * Loaded in onCreate and passed to the wrap layout's text setters, so those setters see null if
    * they are called before onCreate.
    */
   protected ColorStateList buttonTextColor;
   /**
    * Filled only by initTitleLayout and setEditMode; on the non-ROM-11 path it normally stays
    * null.
    */
   protected VToolBarMergeOSTitleWrapLayout titleLayout;

   
   /**
    * Resource id handed to setContentView in onCreate, before any title lookup can find views in
    * it.
    */
   protected abstract int getLayoutId();
   /**
    * May return null, in which case initTitleLayout and setEditMode leave titleLayout as it was.
    */
   protected abstract BbkTitleViewHoldingLayout getTitleViewHoldingLayout();


   /**
    * Empty hook; subclasses override it to react to the first right icon.
    */
   public void onTitleRightFirstIconClicked(View view) {
   }


   /**
    * If titleLayout is null, neither branch runs and the call does nothing. When h() already
    * equals isEditMode, the holding layout is left alone and only the wrap layout gets the mode.
    * Otherwise the holding layout switches first, and titleLayout is re-read so later title calls
    * go to the layout it returns now.
    */
   public void setEditMode(boolean isEditMode) {
      if (this.titleLayout != null && this.titleLayout.h() != isEditMode) {
         BbkTitleViewHoldingLayout titleViewHoldingLayout = getTitleViewHoldingLayout();
         if (titleViewHoldingLayout != null) {
            titleViewHoldingLayout.setEditMode(isEditMode);
            this.titleLayout = titleViewHoldingLayout.getVToolBarMergeOSTitleWrapLayout();
         }
      }
      if (this.titleLayout != null) {
         this.titleLayout.setEditMode(isEditMode);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      if (JalsaVelUtils.isRomVersion11()) {
         // Window features must be requested before any content is added, so this precedes both
         // super.onCreate and setContentView.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
      }
      super.onCreate(savedInstanceState);
      setContentView(getLayoutId());
      // The null theme argument resolves the colour state list without a theme.
      this.buttonTextColor = getResources().getColorStateList(R.color.title_btn_text_color, null);
      JalsaVelUtils.adjustOrientation(this);
      // Registration is tablet-only, and onDestroy removes it under the same check, so adds and
      // removes stay paired.
      if (JalsaVelUtils.isTablet()) {
         CommShareManager.addListener(this);
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      if (JalsaVelUtils.isTablet()) {
         CommShareManager.removeListener(this);
      }
   }

   @Override
   public void onCommShareChanged() {
      // Any CommShareManager change closes the screen rather than updating it in place.
      finish();
   }

   /**
    * Toolbar适配
    */

   @Override
   public void setOnTitleClickListener(View.OnClickListener listener) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setTitleClickListener(listener);
         }
      } else {
         super.setOnTitleClickListener(listener);
      }
   }

   @Override
   public void setTitle(CharSequence title) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            // When h() is true the text goes to the centre title; otherwise it goes to the
            // layout's ordinary title.
            if (this.titleLayout.h()) {
               this.titleLayout.setCenterTitleText(title);
            } else {
               this.titleLayout.setTitle(title);
            }
         }
      } else {
         super.setTitle(title);
      }
   }

   @Override
   public void setTitleLeftButtonText(CharSequence text) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setLeftButtonTextWithColor(text, this.buttonTextColor);
         }
      } else {
         super.setTitleLeftButtonText(text);
      }
   }

   /**
    * There is no else branch, so on other ROMs this call changes nothing.
    */
   public void setTitleLeftButtonEnable(boolean enable) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setTitleLeftButtonEnable(enable);
         }
      }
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
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.showLeftButtonVisible();
         }
      } else {
         super.showTitleLeftButton();
      }
   }

   @Override
   public void setTitleRightButtonText(CharSequence text) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setRightButtonTextWithColor(text, this.buttonTextColor);
         }
      } else {
         super.setTitleRightButtonText(text);
      }
   }

   @Override
   public void setTitleRightButtonEnable(boolean enable) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setTitleRightButtonEnable(enable);
         }
      } else {
         super.setTitleRightButtonEnable(enable);
      }
   }

   @Override
   public void setTitleRightButtonClickListener(View.OnClickListener listener) {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.setTitleRightButtonClickListener(listener);
         }
      } else {
         super.setTitleRightButtonClickListener(listener);
      }
   }

   @Override
   public void showTitleRightButton() {
      if (JalsaVelUtils.isRomVersion11()) {
         if (this.titleLayout != null) {
            this.titleLayout.showRightButtonVisible();
         }
      } else {
         super.showTitleRightButton();
      }
   }

   public void initTitleLayout() {
      VLog.d("PhoneVivoBaseActivity", "setJoviViVoContentView ");
      if (JalsaVelUtils.isRomVersion11()) {
         // The built-in title view is hidden first so it does not show alongside the wrap layout.
         hideTitleView(this);
         BbkTitleViewHoldingLayout titleViewHoldingLayout = getTitleViewHoldingLayout();
         if (titleViewHoldingLayout != null) {
            this.titleLayout = titleViewHoldingLayout.getVToolBarMergeOSTitleWrapLayout();
            // Copies the activity's own title into the centre title. On this path, setTitle above
            // never reaches super, so later titles set that way are not what getTitle() returns
            // here.
            CharSequence title = super.getTitle();
            if (title != null && this.titleLayout != null) {
               this.titleLayout.setCenterTitleText(title);
            }
         }
      }
   }

   /**
    * Invokes VivoBaseActivity's hideBbkTitleView by reflection. Any exception is swallowed,
    * including a missing method, denied access or an exception thrown inside it, and the title
    * view then simply stays visible.
    */
   public static void hideTitleView(VivoBaseActivity activity) {
      if (activity == null) {
         return;
      }
      try {
         // getDeclaredMethod searches only the methods declared on VivoBaseActivity itself, not
         // its superclasses.
         Method declaredMethod = VivoBaseActivity.class.getDeclaredMethod("hideBbkTitleView");
         // Required before invoke when the declared method is not accessible from this class.
         declaredMethod.setAccessible(true);
         declaredMethod.invoke(activity);
      } catch (Exception e) {
      }
   }

   @Override
   public Button getTitleLeftButton() {
      // Returns null when titleLayout is missing or when the resolved left view is not a Button.
      // For example, the navigation view may be some other View type.
      if (JalsaVelUtils.isRomVersion11()) {
         Button button = null;
         if (this.titleLayout != null) {
            View leftView = this.titleLayout.getTitleLeftButton();
            if (leftView instanceof Button) {
               button = (Button) leftView;
            }
         }
         return button;
      }
      return super.getTitleLeftButton();
   }

   @Override
   public Button getTitleRightButton() {
      if (JalsaVelUtils.isRomVersion11()) {
         Button button = null;
         if (this.titleLayout != null) {
            View rightView = this.titleLayout.getTitleRightButton();
            if (rightView instanceof Button) {
               button = (Button) rightView;
            }
         }
         return button;
      }
      return super.getTitleRightButton();
   }
}
