/*
 * Drives a settings row with a switch and a status line. When the switch is off, the status line
 * holds a sentence with three tappable links; when it is on, it holds a fixed message.
 * onBindViewHolder looks up the row's views, fills them from JalsaVelUtils.isJalsaVelEnabled and
 * registers this object with the switch. a() later updates the same views and writes the new state
 * through JalsaVelUtils. Both paths report to the hosting NumberTagSettingActivity, but only when
 * the held context is that activity. The view fields stay null until the first bind, so
 * setChecked, a() and bindAgreementSpans rely on onBindViewHolder having run.
 */
package com.vivo.jalsavel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

import com.torviria.widget.about.ClickableSpanTextView;
import com.torviria.widget.components.switches.VMoveBoolButton;
import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;

import app.jalsavel.util.LogUtils;

import com.torviria.widget.dialog.DialogBuilder;

import utils.DeviceUtils;

public class CustomSwitchPreference extends SwitchPreference implements VMoveBoolButton.i_2 {
    private final String logTag = "CustomPreference";
    private Context context;
    /**
     * Set in onBindViewHolder, like the other view fields, and null before the first bind.
     */
    private ClickableSpanTextView statusText;
    private LinearLayout itemLayout;
    private VMoveBoolButton switchButton;
    private TextView titleText;
    private String source = "";

    public CustomSwitchPreference(Context context) {
        super(context);
        attachContext(context);
    }

    /**
     * On ROM 14 it returns before touching any view, so the status line and the content
     * description keep their earlier text. Otherwise it formats the template with the three names,
     * appends the punctuation and turns the first occurrence of each name into a link. Each name
     * must occur in the formatted text, since indexOf returns -1 otherwise.
     */
    private void bindAgreementSpans(TextView statusText) {
        if (JalsaVelUtils.isRomVersion14()) return;
        if (null == context) return;
        final String agreementTemp = context.getString(R.string.tag_service_info);
        final String punctuation = context.getString(R.string.tag_service_info_punctuation);
        final String thirdPartTitle = context.getString(R.string.number_mark_service_third);
        final String agreementName = context.getString(R.string.tag_service_agreement);
        final String privacyName = context.getString(R.string.tag_service_privacy);
        final String agreementText = String.format(agreementTemp, agreementName, privacyName, thirdPartTitle);
        final String text = agreementText + punctuation;
        // Example: for the text "Read Terms and Privacy." with agreementName "Terms", start is 5
        // and end is 5 + 5 = 10, which covers exactly "Terms". A name that also appears earlier
        // inside another word would be matched there instead.
        final int agreementStartIndex = text.indexOf(agreementName);
        final int agreementEndIndex = text.indexOf(agreementName) + agreementName.length();
        final int privacyPolicyStartIndex = text.indexOf(privacyName);
        final int privacyPolicyEndIndex = text.indexOf(privacyName) + privacyName.length();
        final int thirdPartStartIndex = text.indexOf(thirdPartTitle);
        final int thirdPartEndIndex = text.indexOf(thirdPartTitle) + thirdPartTitle.length();
        SpannableString spannableString = new SpannableString(text);
        // With agreement version 0 the link opens the explain screen through startExplainActivity;
        // any other version goes straight to the detail screen.
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (JalsaVelUtils.getAgreementVersion(context) == 0) {
                    JalsaVelUtils.startExplainActivity(context,
                            "agreement",
                        "agreement",
                        "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(context,
                            "agreement");
                }
            }

            // The link colour is a skin colour under a custom theme on ROM 14, or else the
            // mode-two blue or the shared link colour; on older ROMs it is always the shared link
            // colour. The underline is off in every case. The other two spans repeat this logic,
            // so a colour change must be made in all three.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (JalsaVelUtils.isRomVersion14()) {
                    if (DeviceUtils.isCustomTheme()) {
                        ds.setColor(context.getColor(R.color.origin_link_0_skin));
                    } else {
                        ds.setColor(JalsaVelUtils.isModeTwo() ? context.getColor(R.color.color_mode_two_blue) : JalsaVelUtils.getLinkColor());
                    }
                } else {
                    ds.setColor(JalsaVelUtils.getLinkColor());
                }
                ds.setUnderlineText(false);
            }
        };

        // Uses the same version split as the agreement link, with "privacy" as the target.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (JalsaVelUtils.getAgreementVersion(context) == 0) {
                    JalsaVelUtils.startExplainActivity(context,
                            "privacy",
                        "privacy", "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(context,
                        "privacy");
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (JalsaVelUtils.isRomVersion14()) {
                    if (DeviceUtils.isCustomTheme()) {
                        ds.setColor(context.getColor(R.color.origin_link_0_skin));
                    } else {
                        ds.setColor(JalsaVelUtils.isModeTwo() ? context.getColor(R.color.color_mode_two_blue) : JalsaVelUtils.getLinkColor());
                    }
                } else {
                    ds.setColor(JalsaVelUtils.getLinkColor());
                }
                ds.setUnderlineText(false);
            }
        };

        // Unlike the other links, this one opens a local dialog: the info layout inflated with no
        // parent, one cancel button that only dismisses, and touches outside ignored. Each tap
        // builds a new dialog and replaces the reference in the dialog field that dismissDialog
        // closes.
        ClickableSpan thirdPartSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                final View layout = inflater.inflate(R.layout.number_mark_info_layout, null);
                DialogBuilder builder = new DialogBuilder(context, -1)
                        .setButton(context.getString(R.string.tag_clear_third_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = (f_2) builder.create();
                dialog.setTitle(context.getString(R.string.number_mark_service_third));
                dialog.i(layout);
                dialog.setCanceledOnTouchOutside(false);
                dialog.f(false);
                dialog.show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if (JalsaVelUtils.isRomVersion14()) {
                    if (DeviceUtils.isCustomTheme()) {
                        ds.setColor(context.getColor(R.color.origin_link_0_skin));
                    } else {
                        ds.setColor(JalsaVelUtils.isModeTwo() ? context.getColor(R.color.color_mode_two_blue) : JalsaVelUtils.getLinkColor());
                    }
                } else {
                    ds.setColor(JalsaVelUtils.getLinkColor());
                }
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(agreementSpan, agreementStartIndex, agreementEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(privacySpan, privacyPolicyStartIndex, privacyPolicyEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(thirdPartSpan, thirdPartStartIndex, thirdPartEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so the
        // links would show but not respond.
        statusText.setMovementMethod(LinkMovementMethod.getInstance());
        statusText.setText(spannableString);
        // Concatenation turns the spanned text into plain characters, so a screen reader reads the
        // whole sentence after the row label.
        itemLayout.setContentDescription(context.getString(R.string.tag_manage_service) +
            " , " + spannableString + context.getString(R.string.mark_about_desc));
    }

    private void attachContext(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless the context is a NumberTagSettingActivity. updateActivityState,
     * setActivityFlag and resetPanel use the same guard, so in any other host the row only updates
     * itself and JalsaVelUtils.
     */
    private void setActivityAgreed(boolean checked) {
        if (null != context && context instanceof NumberTagSettingActivity) {
            NumberTagSettingActivity activity = (NumberTagSettingActivity) context;
            if (activity != null) {
                activity.updateSwitchState(checked);
            }
        }
    }

    private void updateActivityState(boolean checked) {
        if (null != context && context instanceof NumberTagSettingActivity) {
            NumberTagSettingActivity activity = (NumberTagSettingActivity) context;
            if (activity != null) {
                if (checked) {
                    activity.onJalsaVelOpened();
                } else {
                    activity.onJalsaVelClosed();
                }
            }
        }

    }

    /**
     * Handles the switch this object is registered with in onBindViewHolder. With b true, the
     * status line shows the enabled message, the setting dialog is marked as shown and the content
     * description lists the label, the message and the data-saving note. With b false, the
     * agreement links are rebuilt instead.
     */
    @Override
    public void a(VMoveBoolButton vMoveBoolButton, boolean b) {
        if (b) {
            statusText.setText(context.getString(R.string.tag_open_number_mark));
            updateActivityState(true);
        } else {
            bindAgreementSpans(statusText);
            updateActivityState(false);
            setActivityAgreed(false);
            JalsaVelUtils.setAgreementAndPrivacyVersion(context, 2, "");
            JalsaVelUtils.setMultiSupport(context, true);
        }
        // Only the true branch rewrites the content description here; for false it comes from
        // bindAgreementSpans, which on ROM 14 leaves the previous one in place.
        if (b) {
            statusText.setText(context.getString(R.string.tag_open_number_mark));
            JalsaVelUpdateUtil.markSettingDialogShown(context);
            itemLayout.setContentDescription(context.getString(R.string.tag_manage_service) +
                    " , " + context.getString(R.string.tag_open_number_mark)
                    + " , " + context.getString(R.string.saving_data_traffic));
        } else {
            bindAgreementSpans(statusText);
        }
        // The order for both states is: open/close callback, stored query state, agreed state,
        // flag, then panel reset.
        updateActivityState(b);
        JalsaVelUtils.setJalsaVelQuery(context, b, false, source);
        setActivityAgreed(b);
        setActivityFlag(context, b);
        resetPanel(context, b);
        // Agreement version 2 with an empty third argument and multi-support true are written
        // whatever b is.
        JalsaVelUtils.setAgreementAndPrivacyVersion(context, 2, "");
        JalsaVelUtils.setMultiSupport(context, true);
    }

    /**
     * Changes only the switch view. Before the first bind switchButton is null, so the call is
     * logged and dropped; the bound switch then takes its state from isJalsaVelEnabled instead.
     */
    @Override
    public void setChecked(boolean b) {
        if (null != switchButton) {
            switchButton.setChecked(b);
        } else {
            LogUtils.logError(logTag, "mSwitch is null");
        }
    }

    /**
     * The layout depends on the ROM: 13 and 14 together give the v14 layout, 13 alone gives v13,
     * and anything else gives the base layout. Each layout must contain the four view ids that
     * onBindViewHolder looks up. The one-argument constructor skips this and keeps the default
     * layout.
     */
    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachContext(context);
        if (JalsaVelUtils.isRomVersion13()) {
            if (JalsaVelUtils.isRomVersion14()) {
                setLayoutResource(R.layout.number_mark_custom_switch_preference_layout_v14);
            } else {
                setLayoutResource(R.layout.number_mark_custom_switch_preference_layout_v13);
            }
        } else {
            setLayoutResource(R.layout.number_mark_custom_switch_preference_layout);
        }
    }

    /**
     * Runs on every bind, re-finding the views and re-registering with the switch, so the fields
     * point at the latest bound row.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        if (null == this.context || view == null) {
            return;
        }
        view.setBackgroundColor(context.getColor(R.color.color_ffffff));
        statusText = view.findViewById(R.id.tag_status);
        titleText = view.findViewById(R.id.tag_title);
        // Under a custom theme the layout's own text colours are kept.
        if (!DeviceUtils.isCustomTheme()) {
            titleText.setTextColor(context.getColor(R.color.tag_title_color));
            statusText.setTextColor(context.getColor(R.color.call_log_record_location));
        }
        itemLayout = view.findViewById(R.id.tag_setting_item);
        // A transparent highlight stops a tapped link from being painted with the default
        // selection colour.
        statusText.setHighlightColor(context.getColor(android.R.color.transparent));
        switchButton = view.findViewById(R.id.tag_setting_switch);
        switchButton.U(true);
        switchButton.setOnBBKCheckedChangeListener(this);
        switchButton.setContentDescription(context.getString(R.string.tag_manage_service));
        // The enabled branch writes the same status and description as a() does for true. The
        // disabled branch repeats a()'s first false steps, including the version 2 and
        // multi-support writes, on every bind while disabled.
        if (JalsaVelUtils.isJalsaVelEnabled(context)) {
            itemLayout.setContentDescription(context.getString(R.string.tag_manage_service) +
                    " , " + context.getString(R.string.tag_open_number_mark)
                    + " , " + context.getString(R.string.saving_data_traffic));
            switchButton.setChecked(true);
            statusText.setText(context.getString(R.string.tag_open_number_mark));
            updateActivityState(true);
        } else {
            switchButton.setChecked(false);
            bindAgreementSpans(statusText);
            updateActivityState(false);
            setActivityAgreed(false);
            JalsaVelUtils.setAgreementAndPrivacyVersion(context, 2, "");
            JalsaVelUtils.setMultiSupport(context, true);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
    }

    /**
     * dialog is set only when the third-party link is tapped, so before that this does nothing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private f_2 dialog;

    /**
     * Acts only in the disabled case, by hiding the fragment's empty layout. Enabling, a null
     * fragment or any other host leaves the panel unchanged.
     */
    public void resetPanel(Context context, boolean enabled) {
        if (context instanceof NumberTagSettingActivity) {
            JalsaVelPrefsFragment fragment = ((NumberTagSettingActivity) context).getSettingsFragment();
            if (null != fragment) {
                if (!enabled) {
                    fragment.hideEmptyLayout();
                }
            }
        }

    }

    /**
     * Passed to setJalsaVelQuery on every toggle; empty by default.
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * a() passes the field context here, so on that path the type check and the cast refer to the
     * same object.
     */
    public void setActivityFlag(Context context, boolean enabled) {
        if (context instanceof NumberTagSettingActivity) {
            NumberTagSettingActivity activity = (NumberTagSettingActivity) this.context;
            if (null != activity) {
                activity.updateJalsaVelFlag(enabled);
            }
        }
    }

    /**
     * Replaces the context used by all later binds and callbacks. Null makes onBindViewHolder and
     * bindAgreementSpans return early.
     */
    public void setContext(Context context) {
        this.context  =context;
    }
}
