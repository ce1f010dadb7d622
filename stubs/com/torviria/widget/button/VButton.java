// Stand-in for the vendor widget library's button (button.VButton): a plain android Button.
package com.torviria.widget.button;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;
import android.widget.TextView;

public class VButton extends Button {

    public VButton(Context context) {
        super(context);
    }

    /**
     * Draw type 1 is an outlined button: a rounded stroke in the text colour. Other types keep the
     * theme's background.
     */
    public void setDrawType(int type) {
        if (type == 1) {
            GradientDrawable stroke = new GradientDrawable();
            stroke.setCornerRadius(getResources().getDisplayMetrics().density * 16);
            stroke.setStroke((int) getResources().getDisplayMetrics().density, getCurrentTextColor());
            setBackground(stroke);
        }
    }

    public TextView getButtonTextView() {
        return this;
    }

    /**
     * Weight on the 0-100 scale, 65 being semi-bold.
     */
    public void setFontWeight(int weight) {
        setTypeface(Typeface.create(getTypeface(), Math.max(1, Math.min(1000, weight * 10)), false));
    }
}
