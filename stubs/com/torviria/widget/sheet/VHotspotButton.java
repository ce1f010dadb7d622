// Stand-in for the vendor widget library's sheet title button (sheet.VHotspotButton): a plain
// android ImageButton whose background is the icon.
package com.torviria.widget.sheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class VHotspotButton extends ImageButton {

    public VHotspotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
