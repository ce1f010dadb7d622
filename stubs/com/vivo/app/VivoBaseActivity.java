// Stand-in for the OS-private com.vivo.app.VivoBaseActivity: a plain Activity whose content sits below a
// BbkTitleView (stub) carrying the title and the left/right title buttons.
package com.vivo.app;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.vivo.common.BbkTitleView;

public class VivoBaseActivity extends Activity {
    private BbkTitleView titleView;

    private BbkTitleView titleView() {
        if (titleView == null) {
            titleView = new BbkTitleView(this);
        }
        return titleView;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(titleView().wrap(this, view));
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        titleView().getCenterView().setText(title);
    }

    /** Reached by reflection from the app's base activity. */
    private void hideBbkTitleView() {
        titleView().setVisibility(View.GONE);
    }

    public void setOnTitleClickListener(View.OnClickListener listener) {
        titleView().getCenterView().setOnClickListener(listener);
    }

    public void setTitleLeftButtonText(CharSequence text) {
        titleView().getLeftButton().setText(text);
    }

    public void setTitleLeftButtonClickListener(View.OnClickListener listener) {
        titleView().getLeftButton().setOnClickListener(listener);
    }

    public void setTitleLeftButtonIcon(int resId) {
        titleView().setLeftButtonIcon(resId);
    }

    public void showTitleLeftButton() {
        titleView().showLeftButton();
    }

    public Button getTitleLeftButton() {
        return titleView().getLeftButton();
    }

    public void setTitleRightButtonText(CharSequence text) {
        titleView().getRightButton().setText(text);
    }

    public void setTitleRightButtonEnable(boolean enable) {
        titleView().getRightButton().setEnabled(enable);
    }

    public void setTitleRightButtonClickListener(View.OnClickListener listener) {
        titleView().getRightButton().setOnClickListener(listener);
    }

    public void showTitleRightButton() {
        titleView().showRightButton();
    }

    public Button getTitleRightButton() {
        return titleView().getRightButton();
    }
}
