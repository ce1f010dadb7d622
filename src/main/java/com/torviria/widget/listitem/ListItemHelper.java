/*
 * Builds the widgets a list item can hold (a text button, a loading switch and a progress bar) and
 * later changes them through a plain View reference. Each setter checks the runtime type first and
 * does nothing when the view is not the expected widget class, so callers can pass whatever view
 * they hold without casting. All methods are static and share no state.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.torviria.widget.components.switches.VMoveBoolButton;

import utils.DeviceUtils;
import utils.ResourceUtils;

public class ListItemHelper {

    /**
     * Text size is in scaled pixels, so it follows the user's font scale. The color is the system
     * color "torviria.button.text_color", with the library's stroke color resource passed as the
     * fallback.
     */
    protected static View createButton(final Context context) {
        VButton button = new VButton(context);
        button.setDrawType(1);
        button.getButtonTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        button.setFontWeight(65);
        button.setTextColor(DeviceUtils.getSystemColor(context, "torviria.button.text_color", ResourceUtils.getColor(context, R.color.torviria_button_stroke_color_rom13_0)));
        return button;
    }

    /**
     * Returned as a plain View, so callers toggle its loading state only through setLoading and
     * need no import of the switch class.
     */
    protected static View createLoadingButton(final Context context) {
        VLoadingMoveBoolButton vLoadingMoveBoolButton = new VLoadingMoveBoolButton(context);
        return vLoadingMoveBoolButton;
    }

    /**
     * The widget is returned under the platform ProgressBar type, so callers need only the
     * standard ProgressBar API.
     */
    protected static ProgressBar createProgressBar(final Context context) {
        ProgressBar progressBar = new VProgressBar(context);
        return progressBar;
    }

    /**
     * A view of any other type is ignored, and so is null, since instanceof is false for null.
     */
    protected static void setLoading(View loadingBtn, boolean isLoading) {
        if (loadingBtn instanceof VLoadingMoveBoolButton) {
            VLoadingMoveBoolButton btn = (VLoadingMoveBoolButton) loadingBtn;
            btn.setLoadingState(isLoading);
        }
    }

    /**
     * Forwards the flag to U only when the view is a VMoveBoolButton; any other view, or null, is
     * left untouched.
     */
    protected static void setFollowSystemColor(View switchView, boolean follow) {
        if (switchView instanceof VMoveBoolButton) {
            ((VMoveBoolButton) switchView).U(follow);
        }
    }

    /**
     * Works only on a VButton such as the one createButton returns; other views and null are
     * ignored.
     */
    protected static void setButtonText(View view, String text) {
        if (view instanceof VButton) {
            VButton vButton = (VButton) view;
            vButton.setText(text);
        }
    }

    /**
     * Same type guard as setButtonText; this replaces the color chosen in createButton with a full
     * state list.
     */
    protected static void setButtonTextColor(View view, ColorStateList colorStateList) {
        if (view instanceof VButton) {
            VButton vButton = (VButton) view;
            vButton.setTextColor(colorStateList);
        }
    }
}
