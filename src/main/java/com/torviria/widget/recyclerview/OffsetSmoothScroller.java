/*
 * A linear smooth scroller that subtracts a fixed pixel offset from every fit distance and picks
 * snap alignment by direction. When the target vector has a nonzero component on an axis, its sign
 * picks end (1) or start (-1) alignment. Otherwise the horizontal case uses the reverse-layout
 * flag and the vertical case uses FeatureUtils. Call setOffset and setReverseLayout before the
 * scroll starts.
 */
package com.torviria.widget.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

import utils.FeatureUtils;

public class OffsetSmoothScroller  extends LinearSmoothScroller {

    /**
     * Pixels taken off each computed fit distance; the default 0 keeps the base behavior.
     */
    private int offset;
    private boolean reverseLayout;

    public OffsetSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int getHorizontalSnapPreference() {
        if (mTargetVector != null && mTargetVector.x != 0) {
            return mTargetVector.x > 0 ? 1 : -1;
        } else if (reverseLayout) {
            // 没有水平方向向量时，根据是否反向布局决定对齐方向
            return 1;
        }
        return -1;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Example: if the base fit distance is 120 and offset is 40, the scroller moves by 80
        // instead.
        return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) - offset;
    }

    @Override
    protected int getVerticalSnapPreference() {
        if (mTargetVector != null && mTargetVector.y != 0) {
            return mTargetVector.y > 0 ? 1 : -1;
        } else if (FeatureUtils.isEnabled()) {
            // 没有垂直方向向量时，由 FeatureUtils 决定对齐方向
            return 1;
        }
        return -1;
    }
}
