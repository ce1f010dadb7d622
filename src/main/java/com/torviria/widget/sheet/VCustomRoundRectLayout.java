/*
 * Serves as the sheet's body as a LinearLayout with a 150 dp minimum height and 35 dp bottom
 * padding, and keeps a corner radius chosen from the device corner level. updateSystemRadius runs
 * in the constructor and on each configuration change, and getSystemRadius returns the cached
 * value. setFollowSystemRadius only stores the flag, so the radius reflects it after the next
 * configuration change.
 */
package com.torviria.widget.sheet;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.vivo.jalsavel.JalsaVelUtils;

import ui.scroll.ScrollUtils;
import utils.DeviceUtils;

/**
 * 用于提供bottom sheet通用的圆角
 */
public class VCustomRoundRectLayout extends LinearLayout {

    private int minimumHeight;
    private boolean followSystemRadius = true;
    private int systemRadius;

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public VCustomRoundRectLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Converted once at construction, so a later density change does not alter the minimum
        // height.
        minimumHeight = ScrollUtils.dpToPx(context, 150);
        updateSystemRadius();
        setMinimumHeight(minimumHeight);
        // The bottom padding is 35 dp, scaled to pixels like the minimum height.
        setPadding(0, 0, 0, ScrollUtils.dpToPx(context, 35));
    }

    private void updateSystemRadius() {
        // Defaults to the level-1 radius and switches on the corner level (0 to 3) only while
        // following the system and the ROM check passes; other levels keep level 1.
        int radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
        if (followSystemRadius && JalsaVelUtils.isRomVersion14()) {
            int cornerLevel = DeviceUtils.getCornerLevel();
            switch (cornerLevel) {
                case 0:
                    radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve0_rom13_5);
                    break;
                case 1:
                    radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
                    break;
                case 2:
                    radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve2_rom13_5);
                    break;
                case 3:
                    radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve3_rom13_5);
                    break;
                default:
                    radius = getResources().getDimensionPixelOffset(R.dimen.torviria_sheet_corner_radius_leve1_rom13_5);
            }
        }
        if (systemRadius != radius) {
            systemRadius = radius;
        }
    }

    public int getSystemRadius() {
        return systemRadius;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The radius is recomputed so the dimensions are read again for the new configuration.
        updateSystemRadius();
    }

    public void setFollowSystemRadius(boolean follow) {
        // Only the flag changes here; systemRadius stays as it was until updateSystemRadius runs
        // again.
        this.followSystemRadius = follow;
    }
}
