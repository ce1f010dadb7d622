/*
 * A VFastScrollView that, when inflated with attributes, enables its scrollbar and queues one
 * onScrollChanged(0, 0, 0, 0) call to run after construction.
 */
package com.vivo.jalsavel.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.scrollbar.VFastScrollView;

public class VScrollView extends VFastScrollView {
    public VScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView(context, attrs);
    }

    public VScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollView(context, attrs);
    }

    private void initScrollView(Context context, AttributeSet attrs) {
        // Creation without a context or attribute set skips both the scrollbar enabling and the
        // queued call.
        if (context == null || attrs == null) {
            return;
        }
        setScrollBarEnabled(true);
        // View.post defers the call until the view can run it on the UI thread. Any exception from
        // that call is swallowed.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    onScrollChanged(0, 0, 0, 0);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int dx, int dy, int oldDx, int oldDy) {
        super.onScrollChanged(dx, dy, oldDx, oldDy);
    }

    public void setVScrollChangedViewListener(ScrollChangedListener listener) {
    }

    public static abstract class ScrollChangedListener {
    }
}
