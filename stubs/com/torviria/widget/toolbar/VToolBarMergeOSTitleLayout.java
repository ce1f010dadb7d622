// Stand-in for the vendor widget library's title layout that merges the OS title bar into a
// VToolbar (toolbar.VToolBarMergeOSTitleLayout). In edit mode it shows a left and a right text
// button; otherwise the toolbar's navigation button and a menu icon. Obfuscated names h and c are
// kept.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class VToolBarMergeOSTitleLayout extends LinearLayout {
    private final VToolbar toolbar;
    private final Button leftButton;
    private final Button rightButton;
    private final ImageButton menuView;
    private boolean editMode;
    private boolean hasNavigation;

    public VToolBarMergeOSTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        leftButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        rightButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        menuView = new ImageButton(context, null, android.R.attr.borderlessButtonStyle);
        toolbar = new VToolbar(context);
        addView(leftButton, new LayoutParams(-2, -2));
        addView(toolbar, new LayoutParams(0, -2, 1f));
        addView(menuView, new LayoutParams(-2, -2));
        addView(rightButton, new LayoutParams(-2, -2));
        menuView.setVisibility(GONE);
        setEditMode(false);
    }

    /**
     * Whether the layout is in edit mode.
     */
    public boolean h() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        leftButton.setVisibility(editMode ? VISIBLE : GONE);
        rightButton.setVisibility(editMode ? VISIBLE : GONE);
        toolbar.getNavigationView().setVisibility(editMode || !hasNavigation ? GONE : VISIBLE);
        toolbar.E(editMode);
    }

    public View getLeftButton() {
        return leftButton;
    }

    public View getRightButton() {
        return rightButton;
    }

    public View getNavigationView() {
        return toolbar.getNavigationView();
    }

    public View getMenuIndex0View() {
        return menuView;
    }

    public VToolbar getVToolbar() {
        return toolbar;
    }

    public void setLeftButtonText(CharSequence text) {
        leftButton.setText(text);
    }

    public void setRightButtonText(CharSequence text) {
        rightButton.setText(text);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        toolbar.setNavigationOnClickListener(listener);
    }

    public void setNavigationIcon(int icon) {
        hasNavigation = true;
        toolbar.setNavigationIcon(icon);
        setEditMode(editMode);
    }

    /**
     * Shows the first menu item with this icon.
     */
    public void c(int iconRes) {
        menuView.setImageResource(iconRes);
        menuView.setVisibility(editMode ? GONE : VISIBLE);
    }

    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setCenterTitleText(CharSequence title) {
        toolbar.setTitle(title);
        toolbar.E(true);
    }
}
