// Stand-in for the vendor widget library's divider line (components.divider.VDivider): a plain
// grey android View.
package com.torviria.widget.components.divider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VDivider extends View {

    public VDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(0x1F000000);
        }
    }
}
