package com.vivo.jalsavel.ui;

import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowLooper;

/**
 * The main screen (NumberTagSettingActivity) as the user works it; in this package for the
 * screen's protected list and preferences.
 */
final class MainScreen {
    private MainScreen() {
    }

    /** Taps the row of a preference: its view in the list, laid out tall enough to hold every row. */
    static void tap(NumberTagSettingActivity screen, String key) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
        RecyclerView list = screen.getRecyclerView();
        Preference preference = screen.getPreferenceScreen().findPreference(key);
        int position = ((PreferenceGroupAdapter) list.getAdapter()).getPreferenceAdapterPosition(preference);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }
}
