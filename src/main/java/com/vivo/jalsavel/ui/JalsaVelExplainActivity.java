/*
 * onCreate applies the theme, reads the "from" and "way" extras and titles the screen by from. It
 * then either forwards to the detail screen for a result, or inflates and fills the two-entry
 * list. The list is shown only when isJalsaVelEnabled is true, the agreement version is 0, the
 * status check passes and the system package flag is set. The forwarded screen uses request code
 * 2, and a result of 3 with data closes this screen as well. A "way_dialog" launch arms a one-time
 * broadcast, sent when the user leaves by back or the title button.
 */
package com.vivo.jalsavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.vivo.common.BbkTitleView;
import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import java.util.Locale;

import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

/**
 * Lists the third-party agreement and privacy entries. Depending on agreement state and the "from"
 * extra, it may instead forward straight to JalsaVelExplainDetailActivity.
 */
public class JalsaVelExplainActivity extends PhoneVivoPreferenceActivity {
    private static final String LOG_TAG = "JalsaVelExplainActivity";
    /**
     * Set only in onCreate for a "way_dialog" launch and cleared by showPendingDialog.
     */
    private boolean showDialogOnBack = false;
    /**
     * Empty when the extra is missing. setupPreferences and both detail openers read it, so it is
     * assigned in onCreate before either can run.
     */
    private String from = "";

    /**
     * Must run after addPreferencesFromResource. A key absent from the XML is skipped rather than
     * failing.
     */
    private void setupPreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        Preference tip = preferenceScreen.findPreference("third_jalsavel_tip");
        // Language and country match with Locale.CHINA (zh_CN), ignoring any script subtag. Other
        // Chinese locales, such as zh_TW, get the English provider names and a space separator.
        boolean isZh = Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())
                && Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
        // Under zh_CN the names come from string resources, and elsewhere from fixed English
        // literals. The separator follows the same split, so an English title reads name + " " +
        // suffix, while zh_CN joins them directly.
        String tencentName = isZh ? getString(R.string.tencent_zh) : "Tencent Cloud";
        String teddyName = isZh ? getString(R.string.teddy_zh) : "Teddy Mobile";
        String seperator = isZh ? "" : " ";
        if (null != tip) {
            tip.setTitle(getString(R.string.number_mark_service_third_agreement,
                    getString(R.string.brand_mark_name), tencentName, teddyName));
        }

        Preference tencent = preferenceScreen.findPreference("tencent_service_agreement_and_privacy_policy");
        if (null != tencent) {
            tencent.setOnPreferenceClickListener(ex -> openAgreementDetail(ex));
            // from holds one value, so at most one of these titles applies. A non-empty value
            // outside the four known ones, such as "abc", leaves the title from the XML.
            if ("agreement".equals(from)) {
                tencent.setTitle(getString(R.string.tag_third_service_agreement, tencentName));
            }
            if ("privacy".equals(from)) {
                tencent.setTitle(getString(R.string.tag_third_service_privacy, tencentName));
            }
            if ("service_privacy".equals(from)) {
                tencent.setTitle(tencentName + seperator + getString(R.string.tag_clear_service_privacy));
            }
            if ("service_agreement".equals(from)) {
                tencent.setTitle(tencentName + seperator + getString(R.string.tag_service_agreement_title));
            }
            if (TextUtils.isEmpty(from)) {
                tencent.setTitle(tencentName + seperator + getString(R.string.show_num_number_tag));
            }
        }

        Preference teddy = preferenceScreen.findPreference("teddy_service_agreement_and_privacy_policy");
        if (null != teddy) {
            // Mirrors the first entry with the second provider name and openTeddyDetail.
            teddy.setOnPreferenceClickListener(ex -> openTeddyDetail(ex));
            if ("agreement".equals(from)) {
                teddy.setTitle(getString(R.string.tag_third_service_agreement, teddyName));
            }
            if ("privacy".equals(from)) {
                teddy.setTitle(getString(R.string.tag_third_service_privacy, teddyName));
            }
            if ("service_privacy".equals(from)) {
                teddy.setTitle(teddyName + seperator + getString(R.string.tag_clear_service_privacy));
            }
            if ("service_agreement".equals(from)) {
                teddy.setTitle(teddyName + seperator + getString(R.string.tag_service_agreement_title));
            }
            if (TextUtils.isEmpty(from)) {
                teddy.setTitle(teddyName + seperator + getString(R.string.show_num_number_tag));
            }
        }
    }

    /**
     * Any "from" outside the four known values, including empty, maps to "agreement_and_privacy".
     * "tm" carries the value the detail page compares with: tm_tencent for Tencent, and the default
     * countrycode_china, whose pages are Teddy's, for Teddy. Returning true marks the click as handled.
     */
    private boolean openAgreementDetail(Preference ex) {
        Intent intent = new Intent(this, JalsaVelExplainDetailActivity.class);
        if ("agreement".equals(from)) {
            intent.putExtra("type", "agreement");
        } else if ("privacy".equals(from)) {
            intent.putExtra("type", "privacy");
        } else if ("service_agreement".equals(from)) {
            intent.putExtra("type", "service_agreement");
        } else if ("service_privacy".equals(from)) {
            intent.putExtra("type", "service_privacy");
        } else {
            intent.putExtra("type", "agreement_and_privacy");
        }
        intent.putExtra("tm", this.getString(R.string.tm_tencent));
        intent.putExtra("from", from);
        startActivity(intent);
        return true;
    }

    /**
     * Uses the same type mapping as openAgreementDetail; only the tm extra differs.
     */
    private boolean openTeddyDetail(Preference ex) {
        Intent intent = new Intent(this, JalsaVelExplainDetailActivity.class);
        if ("agreement".equals(from)) {
            intent.putExtra("type", "agreement");
        } else if ("privacy".equals(from)) {
            intent.putExtra("type", "privacy");
        } else if ("service_agreement".equals(from)) {
            intent.putExtra("type", "service_agreement");
        } else if ("service_privacy".equals(from)) {
            intent.putExtra("type", "service_privacy");
        } else {
            intent.putExtra("type", "agreement_and_privacy");
        }
        intent.putExtra("tm", this.getString(R.string.countrycode_china));
        intent.putExtra("from", from);
        startActivity(intent);
        return true;
    }

    /**
     * The flag is cleared before sending, so one "way_dialog" launch produces at most one
     * broadcast, even if back is pressed again.
     */
    private void showPendingDialog() {
        if (showDialogOnBack) {
            LogUtils.logDebug(LOG_TAG, "show dialog while backing");
            showDialogOnBack = false;
            sendBroadcast(new Intent("com.vivo.jalsavel.OPEN_ONLINE_DIALOG"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the one used for the forwarded detail screen in onCreate. A result
        // code of 3 with non-null data finishes this screen too, and other results leave it open.
        if (requestCode == 2 &&
                resultCode == 3 && null != data) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The broadcast goes out before super.onBackPressed finishes the screen.
        showPendingDialog();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the base class builds its views;
        // the call passes through the setTheme override below.
        setTheme(R.style.ThirdTheme);
        // If the base onCreate throws, the screen logs, finishes and skips all setup.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "unable to start, finish");
            finish();
            return;
        }
        LogUtils.logDebug(LOG_TAG, "onCreate");
        showTitleLeftButton();
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        setTitleLeftButtonClickListener(new View.OnClickListener() {
            // Routes the title-bar back button through onBackPressed, so it also sends any pending
            // broadcast.
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        from = IntentUtils.getStringExtra(getIntent(), "from", "");
        // "privacy" and "service_privacy" share one title, and an empty or unknown from gets the
        // general title.
        if ("agreement".equals(from)) {
            setTitle(getString(R.string.tag_service_agreement_agreement));
        } else if ("privacy".equals(from)) {
            setTitle(getString(R.string.tag_clear_service_privacy));
        } else if ("service_agreement".equals(from)) {
            setTitle(getString(R.string.tag_service_agreement_title));
        } else if ("service_privacy".equals(from)) {
            setTitle(getString(R.string.tag_clear_service_privacy));
        } else {
            setTitle(getString(R.string.show_num_number_tag));
        }
        String way= IntentUtils.getStringExtra(getIntent(),"way","");
        if("way_dialog".equals(way)){
            showDialogOnBack = true;
            ((JalsaVelApp)getApplication()).registerOnlineDialogReceiver();
        }
        // Forwards when isJalsaVelEnabled is false, when the agreement version is not 0, or when
        // the status is not 0 and shouldShowSecondNewAgreementDialog is false. Example: enabled,
        // version 0, status 1 with that check true means no forward, so the list may be shown. The
        // same case with the check false forwards.
        int agreementVersion = JalsaVelUtils.getAgreementVersion(this);
        int status = JalsaVelUtils.getAgreementStatus(this);
        if (!JalsaVelUtils.isJalsaVelEnabled(this) || agreementVersion != 0 ||
            (status != 0 && !JalsaVelUtils.shouldShowSecondNewAgreementDialog(this))) {
            Intent intent = new Intent(this, JalsaVelExplainDetailActivity.class);
            // Only "agreement" and "service_agreement" open the agreement page; every other from,
            // including empty, opens privacy. Both branches write back the current agreement
            // version unchanged, with an empty third argument, through the application context.
            if (!"agreement".equals(from) &&
                    !"service_agreement".equals(from)) {
                intent.putExtra("type", "privacy");
                JalsaVelUtils.setAgreementAndPrivacyVersion(JalsaVelApp.getInstance().getApplicationContext(),
                        JalsaVelUtils.getAgreementVersion(JalsaVelApp.getInstance().getApplicationContext()), "");
            } else {
                intent.putExtra("type", "agreement");
                JalsaVelUtils.setAgreementAndPrivacyVersion(JalsaVelApp.getInstance().getApplicationContext(),
                        JalsaVelUtils.getAgreementVersion(JalsaVelApp.getInstance().getApplicationContext()), "");
            }
            try {
                // A failure to start is only logged, and the screen then stays open with no
                // preferences added.
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(LOG_TAG, e.getMessage(), e);
            }
            // The return skips the list entirely, and this screen stays underneath to receive the
            // result.
            return;
        } else {
            // Even on the list path, a missing system package flag forwards with the same
            // privacy/agreement split.
            if (ThirdJalsaVelManager.requireInstance().
                    isSystemApkPresentFlag()) {
                addPreferencesFromResource(R.xml.number_mark_explain_preferences);
                setupPreferences();
            } else {
                Intent intent = new Intent(this, JalsaVelExplainDetailActivity.class);
                if (!"agreement".equals(from) &&
                        !"service_agreement".equals(from)) {
                    intent.putExtra("type", "privacy");
                    JalsaVelUtils.setAgreementAndPrivacyVersion(JalsaVelApp.getInstance().getApplicationContext(),
                            JalsaVelUtils.getAgreementVersion(JalsaVelApp.getInstance().getApplicationContext()), "");
                } else {
                    intent.putExtra("type", "agreement");
                    JalsaVelUtils.setAgreementAndPrivacyVersion(JalsaVelApp.getInstance().getApplicationContext(),
                            JalsaVelUtils.getAgreementVersion(JalsaVelApp.getInstance().getApplicationContext()), "");
                }
                try {
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(LOG_TAG, e.getMessage(), e);
                }
            }

        }
    }

    /**
     * Every theme request, including ThirdTheme from onCreate, is swapped for ThirdTheme_OS3
     * unless isRomVersion4 is true.
     */
    @Override
    public void setTheme(int resId) {
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resId);
        } else {
            super.setTheme(R.style.ThirdTheme_OS3);
        }
    }
}
