/*
 * Renders a preference category header from a custom layout whose summary line depends on the
 * agreed flag. When not agreed, the summary is two strings joined, and the second is turned into a
 * link in the normal color that opens the about page. On ROM 11 the first part is also tinted
 * dark, and a click anywhere on the header is forwarded to the link. When agreed, the summary is a
 * plain recorded-agreement text.
 */
package com.vivo.jalsavel.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

public class NumerMarkSettingCategory extends PreferenceCategory
        implements Preference.OnPreferenceClickListener {

    /**
     * Taken from the bound view in onBindView; updateSummaryText and onPreferenceClick both need
     * it set first.
     */
    private TextView summaryView;
    private Context context;
    private boolean agreed = false;
    /**
     * Built only on a non-agreed bind; onPreferenceClick calls it, so a header click relies on
     * that bind having happened.
     */
    private ClickableSpan linkSpan;

    public NumerMarkSettingCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NumerMarkSettingCategory(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private void updateSummaryText() {
        if (agreed) {
            summaryView.setText(context.getResources().getString(R.string.already_record_protocal));
        } else {
            String summaryText = context.getResources().getString(
                    R.string.agree_ipvoc_and_nview);
            String protocalText = context.getResources().getString(
                    R.string.check_protocolis);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(summaryText);
            builder.append(protocalText);
            linkSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAboutPage();
                }
            };
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(JalsaVelUtils.getNormalColor());
            if (JalsaVelUtils.isRomVersion11()) {
                // With a null context the dark tint is skipped, and the first part keeps the
                // view's default color.
                Context mContext = JalsaVelUtils.getNonNullContext(getContext());
                if (mContext != null) {
                    int color = mContext.getResources().getColor(
                            R.color.fc_setting_category_text_color_dark);
                    builder.setSpan(new ForegroundColorSpan(color), 0,
                            summaryText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The link and color spans cover exactly the appended protocol text: with a
            // 20-character summary and an 8-character protocol text, both span 20 to 28.
            builder.setSpan(linkSpan, summaryText.length(), summaryText.length()
                    + protocalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(colorSpan, summaryText.length(), summaryText.length()
                    + protocalText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            summaryView.setMovementMethod(LinkMovementMethod.getInstance());
            summaryView.setText(builder);
            setOnPreferenceClickListener(this);
        }
    }

    /**
     * Targets the about action inside the app's own package. If no activity resolves,
     * startActivity throws, the catch simply returns, and the tap does nothing.
     */
    private void openAboutPage() {
        Intent intent = new Intent();
        intent.setPackage("com.vivo.jalsavel");
        intent.setAction("com.vivo.jalsavel.ACTION_VIEW_ABOUT");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = view.findViewById(R.id.summary);
        updateSummaryText();
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is discarded; the returned layout must contain R.id.summary for
        // onBindView to find it.
        super.onCreateView(parent);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.setting_category_header_layout, parent, false);
    }

    /**
     * Until agreed, the header stays enabled so a click anywhere on it reaches the listener.
     */
    @Override
    public boolean isEnabled() {
        return !agreed || super.isEnabled();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A header tap behaves like tapping the link itself and opens the about page.
        linkSpan.onClick(summaryView);
        return true;
    }
}
