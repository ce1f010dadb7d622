/*
 * Shows a preference screen, loaded from numermark_setup_explain, with three entries: user
 * agreement, privacy policy and permission specification. The first two route by agreement
 * version: version 0 opens the explain activity in "dialog" mode, and any other version opens the
 * detail activity for "agreement" or "privacy". The permission entry pops up a plain AlertDialog
 * holding the sync_focusmode_dialog layout. The title bar's back button goes through
 * onBackPressed. onCreate finishes at once if the superclass setup throws.
 */
package com.vivo.jalsavel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.common.BbkTitleView;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

public class JalsaVelSetupExplainActivity extends PhoneVivoPreferenceActivity {

    private static final String TAG = "JalsaVelExplainActivity";
    /**
     * Set from the "from" intent extra as the last step of onCreate; stays empty when the extra is
     * absent or when onCreate returns early.
     */
    private String fromSource = "";

    /**
     * Only ROM version 4 uses the requested theme. Other versions always get
     * JalsaVelSetupTransparent, so the JalsaVelSetup theme set in onCreate only takes effect
     * on version 4.
     */
    @Override
    public void setTheme(int resid) {
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.JalsaVelSetupTransparent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme is in place before any view is built; the
        // setTheme override above swaps it for the transparent style on other ROM versions.
        setTheme(R.style.JalsaVelSetup);

        // A failure in the base activity's setup is logged and the activity finishes; returning
        // here keeps the preference loading and listeners below from running on a half-built
        // activity.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils.logError(TAG, "unable to start, finish");
            finish();
            return;
        }

        addPreferencesFromResource(R.xml.numermark_setup_explain);

        PreferenceScreen prefs = getPreferenceScreen();
        // Each key must exist in the loaded XML, because the listeners below are attached with no
        // null check and a missing key would throw in onCreate.
        final Preference agreementPf = prefs.findPreference("user_agreement");
        final Preference privacyPolicyPf = prefs.findPreference("privacy_policy");
        final Preference permissionPf = prefs.findPreference("permission_spec");

        agreementPf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Same routing as the privacy entry below, differing only in the "agreement" key
                // passed along.
                if (JalsaVelUtils.getAgreementVersion(JalsaVelSetupExplainActivity.this) == 0) {
                    JalsaVelUtils.startExplainActivity(JalsaVelSetupExplainActivity.this,
                            "agreement", "agreement", "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(JalsaVelSetupExplainActivity.this, "agreement");
                }
                return true;
            }
        });

        privacyPolicyPf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                if (JalsaVelUtils.getAgreementVersion(JalsaVelSetupExplainActivity.this) == 0) {
                    JalsaVelUtils.startExplainActivity(JalsaVelSetupExplainActivity.this,
                            "privacy", "privacy", "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(JalsaVelSetupExplainActivity.this, "privacy");
                }
                return true;
            }
        });

        permissionPf.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                // Inflated with no parent because the dialog supplies its own container through
                // setView.
                View view = LayoutInflater.from(JalsaVelSetupExplainActivity.this).inflate(R.layout.sync_focusmode_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(JalsaVelSetupExplainActivity.this);
                builder.setPositiveButton(getString(R.string.I_know), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(getString(R.string.permission_spec));
                alertDialog.setView(view);
                alertDialog.show();
                return true;
            }
        });

        LogUtils.logDebug(TAG, "onCreate");

        showTitleLeftButton();
        setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        setTitleLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fromSource = IntentUtils.getStringExtra(getIntent(), "from", "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
