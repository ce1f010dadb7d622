/*
 * Preference category header used on the settings screen. The XML constructor picks the tablet or
 * phone layout from isTablet. Each bind paints the card background and sets up the category icon
 * using the saved context.
 */
package com.vivo.jalsavel;

import app.ui.NightModeUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class JalsaVelPreference extends PreferenceCategory {
    /**
     * Kept from the constructor so that binding can look up the card color and the icon
     * description.
     */
    private Context context;
    private final String tag;

    public JalsaVelPreference(Context context) {
        super(context);
        this.tag = "CustomPreference";
        saveContext(context);
    }

    private void saveContext(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setBackgroundColor(this.context.getColor(R.color.number_mark_bg_card_color));
        // Expects the chosen layout to have a view with id category_icon, which is given
        // night-mode handling and an accessibility description.
        ImageView imageView = view.findViewById(R.id.category_icon);
        NightModeUtil.setNightModeZero(imageView);
        imageView.setContentDescription(this.context.getString(R.string.section_number));
    }

    /**
     * The single-argument constructor above sets no layout, so only the XML constructor chooses
     * between the tablet and phone layouts.
     */
    public JalsaVelPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.tag = "CustomPreference";
        saveContext(context);
        if (JalsaVelUtils.isTablet()) {
            setLayoutResource(R.layout.silent_checkbox_preference_material_home);
        } else {
            setLayoutResource(R.layout.silent_preference_material_home);
        }
    }
}
