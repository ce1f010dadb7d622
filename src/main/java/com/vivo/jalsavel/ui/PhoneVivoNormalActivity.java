/*
 * Base for plain Activity screens whose layout holds a VToolbar with id R.id.toolbar; each setter
 * forwards to that toolbar and does nothing when the layout has none. onCreate requests no window
 * title on ROM 11 before super, adjusts orientation, registers with CommShareManager on tablets,
 * and then inflates and binds the toolbar. A share change finishes the screen.
 */
package com.vivo.jalsavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.torviria.widget.toolbar.VToolbar;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

public abstract class PhoneVivoNormalActivity extends Activity implements CommShareManager.CommShareListener {

   /**
    * Set from findViewById after setContentView; it stays null if the layout lacks R.id.toolbar,
    * which turns every setter below into a no-op.
    */
   private VToolbar toolbar;
   
   protected abstract int getLayoutId();

   protected void setTitleClickListener(View.OnClickListener listener) {
      if (this.toolbar != null) {
         this.toolbar.setOnTitleClickListener(listener);
      }
   }

   public void setToolbarTitle(String title) {
      if (this.toolbar != null) {
         this.toolbar.setTitle(title);
      }
   }

   public void setNavigationClickListener(View.OnClickListener listener) {
      if (this.toolbar != null) {
         this.toolbar.setNavigationOnClickListener(listener);
      }
   }

   public void setNavigationIcon(int icon) {
      if (this.toolbar != null) {
         this.toolbar.setNavigationIcon(icon);
      }
   }

   /**
    * The activity argument is only checked for null; the divider changed is always this activity's
    * own toolbar.
    */
   public void setTitleDividerVisible(Activity activity, boolean visible) {
      if (activity == null || this.toolbar == null) {
         return;
      }
      this.toolbar.setTitleDividerVisibility(visible);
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
      // The layout is inflated after listener registration, so a share change arriving in between
      // would finish the activity before it has content.
      setContentView(getLayoutId());
      this.toolbar = findViewById(R.id.toolbar);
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
      finish();
   }
   
   /**
    * Empty hook for subclasses; nothing in this class calls it.
    */
   public void onNavigationIconClicked() {
   }
}
