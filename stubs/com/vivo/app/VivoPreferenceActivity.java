// Stand-in for the OS-private com.vivo.app.VivoPreferenceActivity: the platform PreferenceActivity with its
// content below a BbkTitleView (stub) that carries the title and a left title button.
package com.vivo.app;

import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;

import com.vivo.common.BbkTitleView;

public class VivoPreferenceActivity extends PreferenceActivity {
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
}
