// Stand-in for the vendor widget library's title bar (toolbar.VToolbar): a plain android layout
// with a navigation button, a title and a divider line. Obfuscated member names E and D are kept.
package com.torviria.widget.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.common.BbkTitleView;

public class VToolbar extends LinearLayout {
    private final Button navigationView;
    private final TextView titleView;
    private final View divider;
    private boolean highlightVisible = true;

    public VToolbar(Context context) {
        this(context, null);
    }

    public VToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setMinimumHeight((int) (56 * density));
        navigationView = new Button(context, null, android.R.attr.borderlessButtonStyle);
        navigationView.setVisibility(GONE);
        bar.addView(navigationView, new LayoutParams(-2, -2));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        bar.addView(titleView, new LayoutParams(0, -2, 1f));
        addView(bar, new LayoutParams(-1, -2));
        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        divider.setVisibility(GONE);
        addView(divider, new LayoutParams(-1, Math.max(1, (int) density)));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * The vendor's built-in "back" icon (BbkTitleView.TITLE_BTN_BACK, 3859) shows the word "Back"; any other value is
     * a drawable resource shown as the icon.
     */
    public void setNavigationIcon(int icon) {
        navigationView.setVisibility(VISIBLE);
        if (icon == BbkTitleView.TITLE_BTN_BACK) {
            navigationView.setCompoundDrawablesRelative(null, null, null, null);
            navigationView.setText("Back");
        } else {
            navigationView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
            navigationView.setText(null);
        }
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    public View getNavigationView() {
        return navigationView;
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
        setHighlightVisibility(highlightVisible);
    }

    public void setTitleDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Whether a clickable title shows the pressed highlight.
     */
    public void setHighlightVisibility(boolean visible) {
        highlightVisible = visible;
        if (visible && titleView.isClickable()) {
            TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            titleView.setBackground(a.getDrawable(0));
            a.recycle();
        } else {
            titleView.setBackground(null);
        }
    }

    /**
     * Centres the title (true) or puts it at the start (false).
     */
    public void E(boolean center) {
        titleView.setGravity((center ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL);
    }

    /**
     * Title text size, in the unit of TypedValue (2 is sp).
     */
    public void D(int unit, float size) {
        titleView.setTextSize(unit, size);
    }
}
