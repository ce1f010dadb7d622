/*
 * A Preference that only keeps the Context given to its constructors and otherwise binds exactly
 * as the base Preference does. Every constructor takes an AttributeSet, so there is no
 * Context-only way to build it in code.
 */
package com.vivo.jalsavel.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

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
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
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
