// Stand-in for the vendor widget library's switch with a loading state
// (components.switches.VLoadingMoveBoolButton).
package com.torviria.widget.components.switches;

import android.content.Context;

public class VLoadingMoveBoolButton extends VMoveBoolButton {

    public VLoadingMoveBoolButton(Context context) {
        super(context);
    }

    /**
     * While loading the switch ignores taps and shows half-faded.
     */
    public void setLoadingState(boolean loading) {
        setClickable(!loading);
        setAlpha(loading ? 0.5f : 1f);
    }
}
