package com.torviria.widget.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The press-feedback layout: its border stroke and its color tint around a touch. */
@RunWith(RobolectricTestRunner.class)
public class VAnimLinearLayoutTest {

    /** A plain layout, with no background, still draws the stroke it is given. */
    @Test
    public void strokeEnabledLayoutDraws() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.strokeEnable, "true").build();
        VAnimLinearLayout layout = new VAnimLinearLayout(RuntimeEnvironment.getApplication(), attrs);
        assertFalse(layout.willNotDraw());
    }

    /** After a press and its release the background is no longer darkened. */
    @Test
    public void releaseLeavesNoTint() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.enableAnim, "true").addAttribute(R.attr.animType, "2").build();
        VAnimLinearLayout layout = new VAnimLinearLayout(RuntimeEnvironment.getApplication(), attrs);
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(Color.WHITE, layout.getBackgroundTintList().getDefaultColor());
    }
}
