package com.vivo.jalsavel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;

/**
 * Keeps the constructing context; binding is left entirely to the base class.
 */
public class ItemDividerPreference extends Preference{
    private Context context;
    public ItemDividerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attachContext(context);
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    @Override
    protected void d0(View view) {
        super.d0(view);
    }

    public ItemDividerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachContext(context);
    }

    public ItemDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContext(context);
    }
}
