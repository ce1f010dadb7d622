/*
 * Vertical LinearLayout that inflates a title header and keeps it as child 0, together with a
 * reference to the header's divider view. The getter returns child 0 cast to the wrap-layout type,
 * so the cast relies on the header staying at index 0. setEditMode rebuilds the header, which also
 * repoints the divider field at the new header.
 */
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.vivo.jalsavel.ui.VToolBarMergeOSTitleWrapLayout;
import com.vivo.jalsavel.R;

public class BbkTitleViewHoldingLayout extends LinearLayout {
    private View divider;

    public BbkTitleViewHoldingLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public BbkTitleViewHoldingLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        setOrientation(VERTICAL);
        initView(context);
    }

    private void initView(Context context) {
        // With a null parent the XML root's layout params are dropped, so params are supplied when
        // adding.
        View inflate = LayoutInflater.from(context).inflate(R.layout.title_holding_header, null);
        this.divider = inflate.findViewById(R.id.toolbar_divider);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header takes the full width.
        addView(inflate, 0, new LinearLayout.LayoutParams(-1, -2));
    }

    public VToolBarMergeOSTitleWrapLayout getVToolBarMergeOSTitleWrapLayout() {
        return (VToolBarMergeOSTitleWrapLayout) getChildAt(0);
    }

    public void setDividerShow(boolean show) {
        // 0 is VISIBLE and 8 is GONE, so a hidden divider takes no space.
        this.divider.setVisibility(show ? 0 : 8);
    }

    public void setEditMode(boolean editMode) {
        // Removes child 0 as the old header before initView inserts a fresh one at index 0.
        removeViewAt(0);
        initView(getContext());
    }
}
