// Stand-in for the OS-private title bar com.vivo.common.BbkTitleView: a plain row with a left button, a
// centred title and a right button. VivoBaseActivity and VivoPreferenceActivity (stubs) put it above their content.
package com.vivo.common;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BbkTitleView extends LinearLayout {
    /** Icon id that stands for the built-in back arrow (the same id the toolbar stand-ins take for it). */
    public static final int TITLE_BTN_BACK = 3859;

    private final Button leftButton;
    private final TextView centerView;
    private final Button rightButton;

    public BbkTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context);
        centerView = new TextView(context);
        centerView.setGravity(Gravity.CENTER);
        rightButton = new Button(context);
        leftButton.setVisibility(GONE);
        rightButton.setVisibility(GONE);
        addView(leftButton);
        addView(centerView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(rightButton);
    }

    public void showLeftButton() {
        leftButton.setVisibility(VISIBLE);
    }

    public void showRightButton() {
        rightButton.setVisibility(VISIBLE);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    public TextView getCenterView() {
        return centerView;
    }

    /** TITLE_BTN_BACK shows the word "Back"; any other id is shown as the button's icon. */
    public void setLeftButtonIcon(int resId) {
        if (resId == TITLE_BTN_BACK) {
            leftButton.setText("Back");
        } else {
            leftButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    /**
     * Returns the activity's content with this bar above it; a window that asked for FEATURE_NO_TITLE
     * keeps the bar hidden.
     */
    public View wrap(Activity activity, View content) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        Window window = activity.getWindow();
        if (window != null && window.hasFeature(Window.FEATURE_NO_TITLE)) {
            setVisibility(GONE);
        }
        centerView.setText(activity.getTitle());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(VERTICAL);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        root.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }
}
