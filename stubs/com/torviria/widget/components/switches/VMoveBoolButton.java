// Stand-in for the vendor widget library's switch (components.switches.VMoveBoolButton): a plain
// android Switch whose listener interface keeps its obfuscated name i_2.
package com.torviria.widget.components.switches;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

import utils.DeviceUtils;

public class VMoveBoolButton extends Switch {

    /**
     * Told of every change of the checked state, by touch or by setChecked.
     */
    public interface i_2 {
        void a(VMoveBoolButton button, boolean checked);
    }

    public VMoveBoolButton(Context context) {
        this(context, null);
    }

    public VMoveBoolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBBKCheckedChangeListener(i_2 listener) {
        setOnCheckedChangeListener(listener == null ? null : (view, checked) -> listener.a(this, checked));
    }

    /**
     * Follow the system colour (obfuscated name kept). While following, the checked track and
     * thumb take the colours the app put in the DeviceUtils registry
     * ("torviria.moveboolbutton.bg_endColor" and ".ring_endColor").
     */
    public void U(boolean follow) {
        if (!follow) {
            setTrackTintList(null);
            setThumbTintList(null);
            return;
        }
        int[][] states = {{android.R.attr.state_checked}, {}};
        int off = 0xFFBDBDBD;
        int track = DeviceUtils.getSystemColor(getContext(), "torviria.moveboolbutton.bg_endColor", DeviceUtils.getThemeColor(getContext()));
        int thumb = DeviceUtils.getSystemColor(getContext(), "torviria.moveboolbutton.ring_endColor", track);
        setTrackTintList(new ColorStateList(states, new int[]{track, off}));
        setThumbTintList(new ColorStateList(states, new int[]{thumb, 0xFFFAFAFA}));
    }
}
