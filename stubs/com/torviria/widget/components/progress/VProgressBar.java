// Stand-in for the vendor widget library's progress spinner (components.progress.VProgressBar):
// a plain indeterminate android ProgressBar.
package com.torviria.widget.components.progress;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

public class VProgressBar extends ProgressBar {

    public VProgressBar(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /**
     * The drawable that spins.
     */
    public Drawable getDrawable() {
        return getIndeterminateDrawable();
    }
}
