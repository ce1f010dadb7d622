/*
 * Provides a LinearLayout whose header, list, listener, zoom and spring-back methods have empty
 * bodies, so calling them leaves the layout unchanged.
 */
package com.vivo.common.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;
import java.util.Map;

public class HoldingLayout extends LinearLayout {
    public HoldingLayout(Context context) {
        super(context);
    }

    /**
     * Passes 0 as defStyleAttr, so no default style attribute is applied.
     */
    public HoldingLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public HoldingLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void addSubViewsToHeader(int i, float f) {
    }

    public void addSubViewsToHeader(View view) {
    }

    public void adjustHeaderSubViewsState(int i, float f) {
    }

    /**
     * Builds a new empty map on each call, so entries a caller adds are not kept.
     */
    public Map<String, Object> getHeaderSubViews() {
        return new HashMap();
    }

    public void setHeaderStateChangedListener(HeaderStateChangedListener headerStateChangedListener) {
    }

    public void setInterceptEnabled(boolean enabled) {
    }

    public void setListView(ListView listView) {
    }

    public void setZoomEffect(boolean enabled) {
    }

    public void springBack() {
    }

    /**
     * Declares no methods, so any class can implement it without adding code.
     */
    public interface HeaderStateChangedListener {
    }
}
