/*
 * Drives the number-recognition settings screen. onCreate loads one of three preference layouts
 * depending on the device form, binds each preference to stored flags in JalsaVelUtils, and may
 * open the agreement dialog. The agreement flow runs checkAgreementPrompt, then
 * showAgreementDialog, then setDialogLinks, which writes clickable link text into the shared
 * agreementView field and records the chosen agreement version. An offline-data refresh runs
 * through UpdateDataTask, which shows a progress dialog, runs the update steps in the background
 * and finishes with a toast. onResume re-reads the stored flags and registers listeners; onPause
 * removes them and closes any dialogs.
 */
package com.vivo.jalsavel.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.about.ClickableSpanTextView;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.f_2;
import com.torviria.widget.toolbar.VToolbar;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;
import com.vivo.third.jalsavel.ThirdJalsaVelReceiver;
import com.vivo.third.jalsavel.VendorUtils;

import app.carrier.CarrierUtils;
import app.jalsavel.util.FoldManager;
import app.jalsavel.util.HarassmentVersionUtil;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;
import app.jalsavel.util.PermissionUtils;
import app.tracking.EventMatcher;
import app.tracking.EventReporter;
import app.ui.NightModeUtil;
import utils.DeviceUtils;
import utils.ResourceUtils;
import com.torviria.widget.dialog.DialogBuilder;
import com.vivo.common.BbkTitleView;
import jalsavel.update.ConfigUpdateUtil;
import jalsavel.update.FileUpdateUtil;
import jalsavel.update.FocusModeUtil;
import sim.SimStateChecker;

/**
 * Listens for changes to the third-party package, registered in onResume and removed in onPause.
 * On tablets it also receives comm-share changes, registered in onCreate and removed in onDestroy;
 * such a change simply finishes the screen.
 */
public class NumberTagSettingActivity extends VPreferenceActivity implements ThirdJalsaVelReceiver.PackageChangeListener, CommShareManager.CommShareListener {

    /**
     * Main marking switch on ROM versions other than 14; it is set to null on ROM 14, so every use
     * must check for null first.
     */
    private CustomSwitchPreference jalsaVelSwitch;
    /**
     * Spinner dialog made by showProgressDialog; dismissProgressDialogs clears it to null, so each
     * later call builds a fresh one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Kept in a field only so onDestroy can close it if it is still showing.
     */
    private f_2 networkDialog = null;

    /**
     * Agreement dialog from showAgreementDialog; dismissCallDialog always sets it back to null.
     */
    private f_2 callDialog = null;

    /**
     * Download dialog used on ROM 12 in place of progressDialog.
     */
    private f_2 updateDialog;
    /**
     * Assigned later by a runnable posted in showDownloadDialog, so it can still be null when the
     * dialogs are closed.
     */
    private Drawable progressDrawable;
    /**
     * Reassigned by showAgreementDialog to the dialog's inflated text view each time; all three
     * link setters write into whatever this field holds.
     */
    private TextView agreementView;
    private CheckBoxPreference incomingGuidePreference;
    private CheckBoxPreference accuracyPreference;
    /**
     * Lets an accuracy click (source 2) open the agreement dialog; set to false after agreeing
     * from source 1 or 3, and back to true when declining.
     */
    private boolean promptEnabled = true;

    private RelativeLayout topLayout;
    private RelativeLayout recommendLayout;
    private CheckBoxPreference os4Preference;

    /**
     * Stops the progress animation before closing the dialogs, then drops all three references in
     * finally, even if a dismiss throws, so the next update always starts from null fields.
     */
    private void dismissProgressDialogs() {
        try {
            // The instanceof test also rejects null, so the first check only makes that explicit.
            if (progressDrawable != null && progressDrawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) progressDrawable).stop();
                ((AnimatedVectorDrawable) progressDrawable).clearAnimationCallbacks();
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            LogUtils.logError("NumberTagUi", "dismissUpdateProgressDialog e:" + e);
        } finally {
            progressDrawable = null;
            updateDialog = null;
            progressDialog = null;
        }
    }

    /**
     * Cached in onResume for the title-click handler and the divider scroll listener.
     */
    private RecyclerView recyclerView;
    /**
     * Prevents a second scroll listener being added on later onResume calls, which run every time
     * the screen comes back.
     */
    private boolean dividerListenerAdded;

    /**
     * Formats the template with the two link words and finds each word by indexOf, so only its
     * first occurrence becomes a link. For example, formatted text "Read A and B" with agree "A"
     * gives span 5 to 6. Used only on ROM versions other than 14.
     */
    private void setAgreementLinks(TextView agreementView) {
        String agree = getString(R.string.number_mark_privacy_agree_button);
        String pp = getString(R.string.number_mark_privacy_policy);;
        String rnpnp = getString(R.string.read_and_agree_to_number_mark, agree, pp);
        int agreeStartIndex = rnpnp.indexOf(agree);
        int agreeEndIndex = rnpnp.indexOf(agree) + agree.length();

        int ppStartIndex = rnpnp.indexOf(pp);
        int ppEndIndex = rnpnp.indexOf(pp) + pp.length();

        SpannableString spannableString = new SpannableString(rnpnp);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Agreement version 0 opens the explain screen with a "dialog" source; any other
                // version opens the detail screen directly.
                if (JalsaVelUtils.getAgreementVersion(NumberTagSettingActivity.this) == 0) {
                    JalsaVelUtils.startExplainActivity(NumberTagSettingActivity.this,
                            "agreement", "agreement", "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(NumberTagSettingActivity.this, "agreement");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // On ROM 14 tablets the link uses the pad colour; on ROM 14 phones it uses
                // dialog_part in mode two and the shared link colour otherwise. Other ROMs always
                // use the shared link colour. The underline is removed in every case.
                super.updateDrawState(ds);
                if (JalsaVelUtils.isRomVersion14()) {
                    if (JalsaVelUtils.isTablet()) {
                        ds.setColor(getColor(R.color.rom14_pad_link));
                    } else {
                        ds.setColor(JalsaVelUtils.isModeTwo() ?
                                getColor(R.color.dialog_part) : JalsaVelUtils.getLinkColor());
                    }
                } else {
                    ds.setColor(JalsaVelUtils.getLinkColor());
                }

                ds.setUnderlineText(false);
            }
        }, agreeStartIndex, agreeEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Same colour rules as the agreement span; only the explain type differs.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (JalsaVelUtils.getAgreementVersion(NumberTagSettingActivity.this) == 0) {
                    JalsaVelUtils.startExplainActivity(NumberTagSettingActivity.this, "privacy",
                            "privacy", "dialog");
                } else {
                    JalsaVelUtils.startExplainDetailActivity(NumberTagSettingActivity.this, "privacy");
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                if (JalsaVelUtils.isRomVersion14()) {
                    if (JalsaVelUtils.isTablet()) {
                        ds.setColor(getColor(R.color.rom14_pad_link));
                    } else {
                        ds.setColor(JalsaVelUtils.isModeTwo() ?
                                getColor(R.color.dialog_part) : JalsaVelUtils.getLinkColor());
                    }
                } else {
                    ds.setColor(JalsaVelUtils.getLinkColor());
                }
                ds.setUnderlineText(false);
            }
        }, ppStartIndex, ppEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // Without LinkMovementMethod the TextView does not send touches to the ClickableSpans, so
        // the links would not respond.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(spannableString);

    }

    /**
     * Same text as the literal tag used in dismissProgressDialogs.
     */
    private static final String TAG = "NumberTagUi";
    /**
     * Filled by handleIntentSource, then re-read from the bundle in onCreate, which turns a
     * missing or null entry into "". It is passed to the switch and the query setter, and codes
     * "11" and "12" pick the key to scroll to.
     */
    private String enFromCode;
    private JalsaVelPrefsFragment settingsFragment;

    /**
     * 处理来源信息
     *
     * @param intent  意图对象
     * @param enFrom  用于保存来源的 Bundle
     */
    private void handleIntentSource(Intent intent, Bundle enFrom) {
        // Reads source_id as a string first and as an int if that is empty, so an intent with
        // neither extra yields "0". The matchers are tried in a fixed order and the first match
        // wins. Phone-settings sources map only ids 1011, 1021, 1031 and 1041 (for example 1021
        // gives "20"); any other id leaves the field unchanged.
        if (null != intent) {
            String comeFrom = IntentUtils.getStringExtra(intent, "come_from", "");
            String sourceId = IntentUtils.getStringExtra(intent, "source_id", "");
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = String.valueOf(IntentUtils.getIntExtra(intent, "source_id", 0));
            }
            LogUtils.logDebug(TAG, "handleIn: come_from " + comeFrom + " source_id " + sourceId);
            if (EventMatcher.isGlobalSearchClick(comeFrom, sourceId)) {
                enFromCode = "7";
            } else if (EventMatcher.isSpecialId(comeFrom)) {
                enFromCode = "5";
            } else if (EventMatcher.isSettingsSearchClick(comeFrom, sourceId)) {
                enFromCode = "6";
            } else if (EventMatcher.isIManagerClick(comeFrom, sourceId)) {
                enFromCode = "9";
            } else if (EventMatcher.isJalsaVelEvent(comeFrom, sourceId)) {
                enFromCode = "3";
            } else if (EventMatcher.isSettingsSecurityClick(comeFrom, sourceId)) {
                enFromCode = "10";
            } else if (EventMatcher.isPhoneSettings(comeFrom, sourceId)) {
                switch (sourceId) {
                    case "1011":
                        enFromCode = "1";
                        break;
                    case "1021":
                        enFromCode = "20";
                        break;
                    case "1031":
                        enFromCode = "21";
                        break;
                    case "1041":
                        enFromCode = "22";
                        break;
                    default:
                        break;
                }
            }
            else if (EventMatcher.isHarassmentInterceptClick(comeFrom, sourceId)) {
                enFromCode = "11";
            } else if (EventMatcher.isDialerGuideClick(comeFrom, sourceId)) {
                enFromCode = "12";
            } else {
                // Unmatched sources report their raw id as the code.
                enFromCode = sourceId;
            }
            LogUtils.logDebug(TAG, "handleIn: en_from = " + enFromCode);
            // If no branch assigned a code, null is stored here, and onCreate's getString with a
            // default then gives "".
            enFrom.putString("en_from", enFromCode);
            EventReporter.reportPageView(enFromCode);
        } else {
            // A null intent stores nothing, so enFromCode ends up as "" in onCreate.
            LogUtils.logDebug(TAG, "handleIn: en_from error");
        }
    }

    /**
     * Preference key scrolled to on every onResume; filled from the settings-search extra and then
     * remapped in onCreate.
     */
    private String targetKey;
    /**
     * Taken off the screen in onCreate and added back by updateInstallButton only when a vendor
     * choice is needed.
     */
    Preference installPreference;
    private Preference updatePreference;

    /**
     * Status codes returned by doInBackground: -1 means the third-party path took over and no
     * toast is shown; 0, 1 and 2 each choose a toast text.
     */
    private static final int TOAST_STATUS_UPDATE_IN_PROGRESS = -1;
    private static final int TOAST_STATUS_IS_NEWEST = 0;
    private static final int TOAST_STATUS_UPDATE_FAIL = 1;
    private static final int TOAST_STATUS_NEED_UPDATE_DATA = 2;

    private VToolbar toolbar2;
    /**
     * Set in onCreate and used later by the install callback.
     */
    private ThirdJalsaVelManager jalsaVelManager;

    /**
     * @param dialogId 1 时只显示隐私政策链接
     */
    private void setDialogLinks(final Context context, int dialogId) {
        if (context == null) {
            return;
        }
        if (dialogId == 1) {
            setPrivacyLink(context);
        } else {
            setAgreementAndPrivacyLinks(context);
        }
    }

    /**
     * 设置软件许可及服务协议与隐私政策文本可点击回调函数
     */
    private void setAgreementAndPrivacyLinks(final Context context) {
        if (context == null) {
            return;
        }
        String textTemplate = context.getString(R.string.dialog_view_recognition_content_start);
        String agreement = context.getString(R.string.dialog_view_recognition_content_agreement_explain);
        String privacy = context.getString(R.string.dialog_view_recognition_content_agreement_privacy);

        String dialogText = String.format(textTemplate,
                agreement, privacy);

        int agreementStartIndex = dialogText.indexOf(agreement);
        int agreementEndIndex = dialogText.indexOf(agreement) + agreement.length();
        int privateStartIndex = dialogText.indexOf(privacy);
        int privateEndIndex = dialogText.indexOf(privacy) + privacy.length();

        SpannableStringBuilder spBuilder = new SpannableStringBuilder(dialogText);
        spBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                intent.putExtra("type", "agreement");
                intent.putExtra("enFromDialogVerison", 2);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(JalsaVelUtils.getLinkColor());
                ds.setUnderlineText(false);
            }
        }, agreementStartIndex, agreementEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("enFromDialogVerison", 2);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(JalsaVelUtils.getLinkColor());
                ds.setUnderlineText(false);
            }
        }, privateStartIndex, privateEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured box from flashing over the link when it is
        // tapped.
        agreementView.setHighlightColor(Color.TRANSPARENT);
        agreementView.setText(spBuilder);
    }

    /**
     * 设置隐私政策文本可点击
     */
    private void setPrivacyLink(final Context context) {
        if (context == null) {
            return;
        }
        String textTemplate = context.getString(R.string.dialog_view_recognition_content_agreement_privacy_update);
        String privacy = context.getString(R.string.dialog_view_recognition_content_agreement_privacy);

        String dialogText = String.format(textTemplate,
                privacy);

        int privateStartIndex = dialogText.indexOf(privacy);
        int privateEndIndex = dialogText.indexOf(privacy) + privacy.length();

        SpannableStringBuilder spBuilder = new SpannableStringBuilder(dialogText);
        spBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("enFromDialogVerison", 2);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, e.getMessage(), e);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(JalsaVelUtils.getLinkColor());
                ds.setUnderlineText(false);
            }
        }, privateStartIndex, privateEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setHighlightColor(Color.TRANSPARENT);
        agreementView.setText(spBuilder);
    }

    /**
     * The callback offers two APK paths to the manager. Result 1 maps to the success message, 2 to
     * the failure message, and any other value to "not found"; the result is passed on through
     * notifyVendorChange.
     */
    private void installThirdJalsaVel() {
        ThirdJalsaVelManager.InstallCallback callback = new ThirdJalsaVelManager.InstallCallback() {
            @Override
            public String[] getApkPaths() {
                return new String[]{"/system/custom/app/ThirdJalsaVel/ThirdJalsaVel.apk",
                        "/system/app/ThirdJalsaVel/ThirdJalsaVel.apk"};
            }

            @Override
            public void onInstallResult(int result) {
                int messageId;
                switch (result) {
                    case 1:
                        messageId = R.string.install_third_jalsavel_success;
                        break;
                    case 2:
                        messageId = R.string.install_third_jalsavel_failed;
                        break;
                    default:
                        messageId = R.string.install_third_jalsavel_failed_not_found;
                        break;
                }
                jalsaVelManager.notifyVendorChange(true, messageId);
            }
        };
        jalsaVelManager.requestAppStoreInstall(callback);
    }

    /**
     * Method-reference target for the toolbar's navigation button.
     */
    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Returning false leaves the click to the preference's default handling after the install
     * request starts.
     */
    private boolean onInstallClicked(Preference p) {
        installThirdJalsaVel();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature and setTheme run before super.onCreate because window features must
        // be set before content is created; setTheme is overridden below and may swap the style.
        if (JalsaVelUtils.isRomVersion11()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setTheme(R.style.prefSettings);
        JalsaVelUtils.adjustOrientation(this);
        if (JalsaVelUtils.isTablet()) {
            CommShareManager.addListener(this);
        }
        // If the base class fails to start, the screen finishes at once and none of the setup
        // below runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            LogUtils.logError(TAG, "unable to start, finish");
            finish();
            return;
        }
        LogUtils.logDebug(TAG, "NumberTagSettingActivity onCreate");
        // topLayout stays null on ROM 14, which turns showTopLayout and hideTopLayout into no-ops
        // there.
        if (!JalsaVelUtils.isRomVersion14()) {
            topLayout = findViewById(R.id.hint_top_layout);
        }
        Intent intent = getIntent();
        // Asks for the full permission set, request code 100, if either storage or call-log read
        // is missing.
        if (lacksStoragePermission() || lacksCallLogPermission()) {//申请权限
            ActivityCompat.requestPermissions(this, PermissionUtils.getRequiredPermissions(), 100);
        }

        Bundle enFrom = new Bundle();
        if (intent != null && "NumberTagOnlineActivity".equals(IntentUtils.getStringExtra(intent, "from", ""))) {
            enFrom.putBoolean("isFromNumberTagOnlineActivity", true);
        }

        handleIntentSource(intent, enFrom);

        ClickableSpanTextView agreementTextView = findViewById(R.id.agreement_textview);
        recommendLayout = findViewById(R.id.recommend_layout);
        // Version 2 is the value written when the user agrees, so the recommend card is hidden
        // once accepted.
        if (JalsaVelUtils.getAgreementVersion(this) == 2) {
            hideRecommendLayout();
        }
        // Tapping the card opens the agreement prompt as source 3.
        if (recommendLayout != null) {
            LinearLayout mRecommendLayout = recommendLayout.findViewById(R.id.number_mark_recommend_linear);
            ImageView imgRecommend = mRecommendLayout.findViewById(R.id.jalsavel_recommend_icon);
            if (imgRecommend != null) {
                NightModeUtil.setNightModeZero(imgRecommend);
            }
            mRecommendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAgreementPrompt(NumberTagSettingActivity.this, 3);
                }
            });
        }
        // Without status-bar colouring the header uses subbox_color; otherwise the colour is
        // looked up by name in the system resource package, and a failed lookup is only logged,
        // leaving the background unchanged.
        if (!DeviceUtils.isStatusBarColorEnabled(this)) {
            if (topLayout != null) {
                topLayout.setBackgroundColor(getColor(R.color.subbox_color));
            }
        } else {
            try {
                int resId = ResourceUtils.getIdentifier(this,
                        "vivo_window_statusbar_bg_color",
                        "color",
                        "vivo");
                if (topLayout != null) {
                    topLayout.setBackgroundColor(getColor(resId));
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "getGlobalIdentifier " + " Exception : " + e.getMessage());
            }
        }
        agreementTextView.setHighlightColor(getColor(android.R.color.transparent));
        // The inline agreement links exist only outside ROM 14.
        if (!JalsaVelUtils.isRomVersion14()) {
            setAgreementLinks(agreementTextView);
        }

        toolbar2 = findViewById(R.id.toolbar);
        if (toolbar2 != null) {
            toolbar2.setTitle(getResources().getString(R.string.number_recognition));
            if (JalsaVelUtils.isRomVersion14()) {
                toolbar2.setHighlightVisibility(false);
                toolbar2.E(false);
            } else {
                toolbar2.setHighlightVisibility(true);
                toolbar2.E(true);
                toolbar2.D(2, 15.0F);
            }
            toolbar2.setNavigationIcon(BbkTitleView.TITLE_BTN_BACK);
            toolbar2.setNavigationOnClickListener(this::onBackClicked);
            bindToolbar(toolbar2);
        }

        // Tablets load settings_tablet, unfolded phones settings_wide and folded phones
        // settings_narrow.
        if (JalsaVelUtils.isTablet()) {
            attachPreferenceFragment(savedInstanceState != null, "PrefsFragment", R.xml.settings_tablet);
        } else if (!FoldManager.getInstance().isFolded()) {
            //展开态
            attachPreferenceFragment(savedInstanceState != null, "PrefsFragment", R.xml.settings_wide);
        } else {
            attachPreferenceFragment(savedInstanceState != null, "PrefsFragment", R.xml.settings_narrow);
        }
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // by the same tag instead of adding a second copy.
        if (savedInstanceState != null) {
            settingsFragment = (JalsaVelPrefsFragment) getSupportFragmentManager().findFragmentByTag("xxxxxx");
        } else {
            settingsFragment = new JalsaVelPrefsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.prefs_container, settingsFragment, "xxxxxx").commit();
        }
        PreferenceGroup rootGroup = getPreferenceScreen();
        installPreference = rootGroup.findPreference("install_third_jalsavel");
        // Removed right away; updateInstallButton may add it back two steps later.
        rootGroup.removePreference(installPreference);
        updatePreference = rootGroup.findPreference("update_offline_data");

        Preference jalsaVelRecommendPreference = rootGroup.findPreference("number_mark_recommend_preference");
        // The recommend preference is kept only on tablets or on ROM 14.
        if (jalsaVelRecommendPreference != null && !JalsaVelUtils.isTablet() && !JalsaVelUtils.isRomVersion14()) {
            rootGroup.removePreference(jalsaVelRecommendPreference);
        }
        jalsaVelManager = ThirdJalsaVelManager.requireInstance();
        updateInstallButton(jalsaVelManager.needsVendorSelection());

        // Re-read from the bundle so a null left by handleIntentSource becomes "".
        enFromCode = enFrom.getString("en_from", "");
        if (updatePreference != null) {
            updatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Reports the click, then closes leftover dialogs so a new progress dialog is
                    // not stacked on an old one. It then stops for a missing network or low free
                    // space before starting the task, and returns true in every path.
                    EventReporter.reportSecondClick("1");
                    LogUtils.logDebug(TAG, "mButtonUpdate click go ");
                    dismissProgressDialogs();
                    if (!JalsaVelUtils.isNetworkAvailable(NumberTagSettingActivity.this)) {
                        showNetworkErrorDialog();
                        return true;
                    }

                    if (!JalsaVelUtils.hasFreeSpace()) {//空间不足时
                        // Low space opens a cleaning screen with this app's package and a location
                        // extra of 5 instead of running the update.
                        Intent spaceClean = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
                        spaceClean.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        spaceClean.putExtra("pkg_name", "com.vivo.jalsavel");
                        spaceClean.putExtra("extra_loc", 5);
                        spaceClean.putExtra("tips_title", getString(R.string.clear_space_title));
                        try {
                            startActivity(spaceClean);
                        } catch (Exception e) {
                            LogUtils.logErrorWithThrowable(TAG, "start space clean failed", e);
                        }
                        return true;
                    }

                    // A new task object each time, because one AsyncTask instance can only be
                    // executed once.
                    new UpdateDataTask().execute();
                    return true;
                }
            });
        }

        incomingGuidePreference = (CheckBoxPreference) rootGroup.findPreference("number_mark_incoming_guide");
        // Without four-function support, or on tablets, the guide and its divider are both
        // removed, and the field is nulled so onResume skips it.
        if (!HarassmentVersionUtil.supportsFourFunctions() || JalsaVelUtils.isTablet()) {
            rootGroup.removePreference(incomingGuidePreference);
            rootGroup.removePreference(rootGroup.findPreference("number_mark_incoming_guide_divider"));
            incomingGuidePreference = null;
        }
        jalsaVelSwitch = rootGroup.findPreference("number_mark_key");
        os4Preference = rootGroup.findPreference("number_mark_os4_key");
        // setContext and setSource run before the ROM branch. Afterwards exactly one of
        // jalsaVelSwitch and os4Preference is non-null, and later code checks for null before
        // using either.
        jalsaVelSwitch.setContext(this);
        jalsaVelSwitch.setSource(enFromCode);
        if (JalsaVelUtils.isRomVersion14()) {
            rootGroup.removePreference(jalsaVelSwitch);
            jalsaVelSwitch = null;
        } else {
            rootGroup.removePreference(os4Preference);
            os4Preference = null;
        }
        // Returning false stops the framework from storing the new value itself, so the listener
        // sets the checkbox by hand. Turning on marks the setting dialog as shown; turning off
        // hides the recommend card. Version 2 and multi-source support are written in both
        // directions.
        if (os4Preference != null) {
            os4Preference.setChecked(JalsaVelUtils.isJalsaVelEnabled(this));
            os4Preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object enable) {
                    boolean enableFlag = (Boolean) enable;
                    os4Preference.setChecked(enableFlag);
                    JalsaVelUtils.setJalsaVelQuery(NumberTagSettingActivity.this,
                            enableFlag, false, enFromCode);
                    setAccuracyChecked(enableFlag);
                    setAccuracyEnabled(enableFlag);

                    if (!enableFlag) {
                        hideRecommendLayout();
                    } else {
                        JalsaVelUpdateUtil.markSettingDialogShown(NumberTagSettingActivity.this);
                    }
                    JalsaVelUtils.setAgreementAndPrivacyVersion(
                            NumberTagSettingActivity.this, 2, "");
                    JalsaVelUtils.setMultiSupport(NumberTagSettingActivity.this, true);
                    return false;
                }
            });
        }

        accuracyPreference = (CheckBoxPreference) rootGroup.findPreference("improve_number_mark_accuracy");
        // Sets the header and accuracy row from the stored flag before the agreement check below.
        if (JalsaVelUtils.isJalsaVelEnabled(this)) {
            showTopLayout();
        } else {
            hideTopLayout();
            setAccuracyChecked(false);
            setAccuracyEnabled(false);
        }
        if (accuracyPreference != null) {
            // Clicking accuracy prompts as source 2; returning false lets the checkbox toggle as
            // usual.
            accuracyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    checkAgreementPrompt(NumberTagSettingActivity.this, 2);
                    return false;
                }
            });
        }

        // Writes the checkbox's current state to storage so the two agree from the start.
        if (accuracyPreference != null) {
            JalsaVelUtils.setImproveJalsaVelQuery(this, accuracyPreference.isChecked());
        }

        if (incomingGuidePreference != null) {
            incomingGuidePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean enable = (Boolean) newValue;
                    JalsaVelUtils.setIncomingGuideEnabled(JalsaVelUtils.getAppContext(), enable);
                    // Returning true lets the checkbox keep the new value after it is stored.
                    return true;
                }
            });
        }

        if (jalsaVelManager.needsRefresh()) {
            jalsaVelManager.refresh(null);
        }

        // While agreement status is below 2, an enabled feature prompts as source 1. A disabled
        // one clears accuracy and records version 2 without showing a dialog.
        if (JalsaVelUtils.getAgreementStatus(this) < 2) {
            if (JalsaVelUtils.isJalsaVelEnabled(this)) {
                checkAgreementPrompt(this, 1);
                LogUtils.logInfo(TAG, "setUpdateProjectDialogHint——>first into settings");
            } else {
                setAccuracyChecked(false);
                setAccuracyEnabled(false);
                JalsaVelUtils.setAgreementAndPrivacyVersion(this, 2, "");
            }
        }

        targetKey = intent != null ? intent.getStringExtra(":settings:fragment_args_key") : null;

        // Codes 11 and 12 (harassment intercept and dialer guide in the mapping) always scroll to
        // the main switch for the current ROM.
        if (enFromCode.equals("11")
                || enFromCode.equals("12")) {
            if (JalsaVelUtils.isRomVersion14()) {
                targetKey = "number_mark_os4_key";
            } else {
                targetKey = "number_mark_key";
            }
        }

        // Turns the settings-search alias key into the real switch key for the current ROM.
        String settingsSearchEdgeKey = "button_number_recognition_key";
        if (targetKey != null && targetKey.equals(settingsSearchEdgeKey)) {
            if (JalsaVelUtils.isRomVersion14()) {
                targetKey = "number_mark_os4_key";
            } else {
                targetKey = "number_mark_key";
            }
        }
    }

    private boolean lacksCallLogPermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_CALL_LOG")
                != PackageManager.PERMISSION_GRANTED;
    }

    private boolean lacksStoragePermission() {
        return ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE")
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查并弹出协议弹窗
     *
     * @param context context
     * @param from    请求源
     */
    private void checkAgreementPrompt(Context context, int from) {
        if (context == null) {
            return;
        }
        EventReporter.reportFromSource(String.valueOf(from));
        int agreementVersion = JalsaVelUtils.getAgreementVersion(context);
        if ((from == 1 || from == 3)
                && agreementVersion < 2) {
            showAgreementDialog(context, from, agreementVersion);
        } else if (from == 2) {
            if (JalsaVelUtils.isJalsaVelEnabled(context) && promptEnabled && agreementVersion == 0) {
                showAgreementDialog(context, from, agreementVersion);
            }
        }
    }

    /**
     * Closes any earlier agreement dialog first so callDialog tracks a single dialog. The short
     * read-and-agree text is used only for source 1 or 3 with version 1; every other case gets the
     * new-agree text. Agreeing records version 2; declining rewrites the version passed in.
     */
    public void showAgreementDialog(Context context, int from, int dialogVersion) {
        if (context == null) {
            return;
        }
        dismissCallDialog();
        String spamKindNum = "360";
        String agreePrivacyContent = from != 1 && from != 3 || dialogVersion != 1
                ? context.getString(R.string.new_agree_to_number_mark_privacy_policy, spamKindNum)
                : context.getString(R.string.read_and_agree_to_number_mark_privacy_policy, spamKindNum);
        View _view = LayoutInflater.from(context).inflate(
                R.layout.dialog_view_recognition_content, null);
        //统一样式
        callDialog = (f_2) new DialogBuilder(this, -2)
                .setPositiveButton(getString(R.string.dialog_agree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportClick("1", String.valueOf(from));
                        // Only a first-time dialog (version 0) changes the accuracy checkbox,
                        // which also writes the stored flag through setAccuracyChecked.
                        if (dialogVersion == 0) {
                            NumberTagSettingActivity.this.setAccuracyChecked(true);
                        }
                        JalsaVelUtils.setAgreementAndPrivacyVersion(context, 2, "");
                        JalsaVelUtils.setShowSecondNewAgreementDialog(context, false);
                        NumberTagSettingActivity.this.hideRecommendLayout();

                        // After agreeing from entry or the card, accuracy clicks no longer
                        // re-prompt.
                        if (from == 1 || from == 3) {
                            promptEnabled = false;
                        }
                        // 同意时开启号码识别多来源开关
                        JalsaVelUtils.setMultiSupport(context, true);
                        NumberTagSettingActivity.this.dismissCallDialog();
                    }
                }).setNegativeButton(getString(R.string.dialog_disagree), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportClick("0", String.valueOf(from));
                        if (dialogVersion == 0) {
                            NumberTagSettingActivity.this.setAccuracyChecked(false);
                        }
                        // Declining leaves the version at its current value, so the next check can
                        // prompt again.
                        JalsaVelUtils.setAgreementAndPrivacyVersion(context, dialogVersion, "");
                        JalsaVelUtils.setShowSecondNewAgreementDialog(context, true);
                        if (from == 1 || from == 3) {
                            promptEnabled = true;
                        }
                        NumberTagSettingActivity.this.dismissCallDialog();
                    }
                }).create();
        callDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back, without auto-repeat, takes the decline path. The listener returns true for
                // every key, so the dialog handles all key events itself.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    if (dialogVersion == 0) {
                        NumberTagSettingActivity.this.setAccuracyChecked(false);
                    }
                    JalsaVelUtils.setAgreementAndPrivacyVersion(context, dialogVersion, "");
                    JalsaVelUtils.setShowSecondNewAgreementDialog(context, true);
                    if (from == 1 || from == 3) {
                        promptEnabled = true;
                    }
                    NumberTagSettingActivity.this.dismissCallDialog();
                }
                return true;
            }
        });
        // Touching outside does nothing, so only the buttons or back can close the dialog.
        callDialog.setCanceledOnTouchOutside(false);
        TextView content = _view.findViewById(R.id.content);
        // Must be assigned before setDialogLinks, which writes its spans into this field.
        agreementView = _view.findViewById(R.id.dialog_view_sub_tip_info);
        content.setText(agreePrivacyContent);
        // A failure building the links is only logged; the dialog is still shown.
        try {
            setDialogLinks(context, dialogVersion);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initAgreeDocument error:" + e);
        }
        // A stored version of 0 clears the improve-query flag and rewrites 0 before the dialog
        // appears.
        if (JalsaVelUtils.getAgreementVersion(context) == 0) {
            JalsaVelUtils.setImproveJalsaVelQuery(context, false);
            JalsaVelUtils.setAgreementAndPrivacyVersion(context, 0, "");
        }
        if (from == 1) {
            promptEnabled = true;
        }
        callDialog.i(_view);
        callDialog.show();
        // Recorded after show, so it is set even if the user leaves without choosing.
        JalsaVelUtils.setShowFirstNewAgreementDialog(context, 2);
    }

    /**
     * Each call builds a new dialog and overwrites the field. The positive button opens system
     * network settings by action and logs a failure; the negative button only closes the dialog.
     */
    private void showNetworkErrorDialog() {
        networkDialog = (f_2) new DialogBuilder(this,
                        -2)
                .setPositiveButton(
                        getString(R.string.network_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.NETWORK_SETTINGS");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    LogUtils.logErrorWithThrowable(TAG, "open network settings failed, please check...", e);
                                }
                            }
                        })
                .setNegativeButton(
                        getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.f(false);
        networkDialog.setTitle(getString(R.string.network_unavailable));
        networkDialog.h(getString(R.string.please_check_network));
        networkDialog.show();
    }

    /**
     * If a spinner is already showing, only its message changes; otherwise a new non-cancelable
     * dialog is built. ROM 13 uses a platform-specific style constant instead of the standard
     * spinner.
     */
    private void showProgressDialog(String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(message);
            return;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        if (JalsaVelUtils.isRomVersion13()) {
            progressDialog.setProgressStyle(51314692);
        } else {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
        progressDialog.show();
    }

    /**
     * Inner non-static task, so it holds the activity and writes the activity's dialog fields from
     * onPreExecute and onPostExecute.
     */
    private class UpdateDataTask extends
            AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Uses the application context, which stays valid even if the activity is closed
            // during the work.
            Context context = JalsaVelUtils.getAppContext();

            if (context == null) {
                // Without a context the result is status 1, the update-failed toast.
                return TOAST_STATUS_UPDATE_FAIL;
            }

            // 勿扰更新热词逻辑
            if (FocusModeUtil.isZenModeOn(context)) {
                FocusModeUtil.requestUpdateLexicon(context);
            }

            // Config and carrier updates run on every request, before the vendor check.
            ConfigUpdateUtil.updateConfig(false);

            CarrierUtils.checkAndUpdateCarrier();

            Boolean simReady = SimStateChecker.checkSimState(context);
            Boolean vendorReady = VendorUtils.isSystemApkPresent();
            //用户选择了腾讯并且检查到Sim卡并且存在第三方应用
            if (JalsaVelUtils.getTm(context).equals(context.getString(R.string.number_tag_status_tm2_tencent))
                && simReady && vendorReady) {
                LogUtils.logDebug(TAG, "doInBackground() called with: usingTencent");
                FileUpdateUtil.checkUpdate(ThirdJalsaVelManager.requireInstance(), true);
                return TOAST_STATUS_UPDATE_IN_PROGRESS;
            }

            // Without local data the status from requestUpdate is returned directly and picks the
            // toast; with local data the status is always 2, the need-update-data toast.
            if (!JalsaVelUpdateUtil.hasLocalData(context)) {
                LogUtils.logDebug(TAG, "doInBackground() called with: no hasPendingDownload");
                //存在离线库，无pending流程，直接更新离线库
                return JalsaVelUpdateUtil.requestUpdate(context, false);
            }
            LogUtils.logDebug(TAG, "dataEntity has pending download");
            return TOAST_STATUS_NEED_UPDATE_DATA;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Closes the dialog opened in onPreExecute; dismissProgressDialogs accepts fields
            // already nulled by onPause.
            dismissProgressDialogs();
            // Unboxes the result; doInBackground returns a status on every path shown.
            int status = result;
            if (status != TOAST_STATUS_UPDATE_IN_PROGRESS) {
                // Status 0 shows already newest, 1 shows update failed and 2 shows need update
                // data.
                int messageId = status != TOAST_STATUS_IS_NEWEST
                        ? status != TOAST_STATUS_UPDATE_FAIL
                        ? status != TOAST_STATUS_NEED_UPDATE_DATA ? 0 : R.string.need_update_data
                        : R.string.update_failed
                        : R.string.is_newest_version;
                Toast.makeText(JalsaVelUtils.getAppContext(),
                        messageId, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Lets the dialog close on an outside touch. The progress drawable is read in a posted
         * runnable that runs after the dialog is shown; its animation starts there and it is
         * stored so dismissProgressDialogs can stop it.
         */
        public void showDownloadDialog(String message) {
            DialogBuilder builder = new DialogBuilder(NumberTagSettingActivity.this,
                    -1);
            builder.setMessage(message);
            updateDialog = builder.create();
            updateDialog.setCanceledOnTouchOutside(true);
            updateDialog.show();
            View anchor = builder.getProgressView();
            if (anchor != null) {
                anchor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (anchor instanceof VProgressBar) {
                            progressDrawable = ((VProgressBar) anchor).getDrawable();
                            if (progressDrawable instanceof AnimatedVectorDrawable) {
                                ((AnimatedVectorDrawable) progressDrawable).start();
                            }

                        }
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            // ROM 12 shows the download-style dialog; other versions show the plain spinner.
            if (JalsaVelUtils.isRomVersion12()) {
                showDownloadDialog(getString(R.string.sms_toast_in_progress));
            } else {
                showProgressDialog(getString(R.string.update_data_and_entp));
            }
        }
    }

    /**
     * Any error while closing is only logged, and the field is cleared in every case.
     */
    public void dismissCallDialog() {
        try {
            if (callDialog != null && callDialog.isShowing()) {
                callDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "dismissCallDialog:" + e);
        }
        callDialog = null;
    }

    @Override
    public void onPackageChanged(String packageName, boolean exists) {
        LogUtils.logDebug(TAG, "onAppChange() called with: pkg = [" + packageName + "], exist = [" + exists + "]");
        // Only this package matters: present hides the install button, absent shows it.
        if ("com.vivo.third.jalsavel".equals(packageName)) {
            updateInstallButton(!exists);
        }
    }

    /**
     * Showing adds the preference, fills its title and summary with the vendor name and sets the
     * click handler; hiding removes it. A null screen does nothing.
     */
    private void updateInstallButton(boolean show) {
        PreferenceGroup group = getPreferenceScreen();
        LogUtils.logInfo("jdoe", "updateInstallButton  ---show    " + show);
        if (null == group) {
            return;
        }
        if (show) {
            group.addPreference(installPreference);
            installPreference.setTitle(getString(R.string.install_third_module,
                    getString(R.string.number_mark_vendor_name)));
            installPreference.setSummary(getString(R.string.install_third_module_summary,
                    getString(R.string.number_mark_vendor_name)
            ));
            installPreference.setOnPreferenceClickListener(p -> NumberTagSettingActivity.this.onInstallClicked(p));
        } else {
            if (installPreference != null) {
                group.removePreference(installPreference);
            }
        }
    }

    /**
     * 隐藏头部 引导页开启SIM卡号码标记开关提示
     */
    public void hideTopLayout() {
        // INVISIBLE keeps the header's space in the layout, unlike the recommend card, which uses
        // GONE.
        if (topLayout != null) {
            topLayout.setVisibility(View.INVISIBLE);
        }
    }

    public JalsaVelPrefsFragment getSettingsFragment() {
        return settingsFragment;
    }

    /**
     * 滚动到指定 key 的设置项
     *
     * @param key 设置项的 key
     */
    @SuppressLint("RestrictedApi")
    public void highlightPreference(String key) {
        try {
            PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) (getRecyclerView().getAdapter());
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Preference preference = adapter.getItem(i);
                if (TextUtils.equals(preference.getKey(), key)) {
                    getRecyclerView().smoothScrollToPosition(i);
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, " highLight Exception : " + e.getMessage());
        }
    }

    /**
     * 隐藏推荐卡片布局
     */
    public void hideRecommendLayout() {
        if (recommendLayout != null) {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据开关状态设置拉取数据
     */
    public void setAccuracyChecked(boolean enable) {

        // Updates the checkbox and the stored improve flag together; when the preference is
        // absent, storage is left untouched.
        if (accuracyPreference != null) {
            accuracyPreference.setChecked(enable);
            JalsaVelUtils.setImproveJalsaVelQuery(this, enable);
        }
    }

    /**
     * 提升精准度 子开关可否点击
     *
     * @param ifEnabled 是否可点击
     */
    public void setAccuracyEnabled(boolean ifEnabled) {
        // Changes only whether the row can be clicked, not its stored value.
        if (accuracyPreference != null) {
            accuracyPreference.setEnabled(ifEnabled);
        }
    }

    /**
     * Called by the number_mark_key switch (CustomSwitchPreference), as the os4 switch's listener
     * does for itself: on bind and on every toggle.
     */
    public void onJalsaVelOpened() {
        showTopLayout();
        setAccuracyEnabled(true);
    }

    /**
     * Mirror of onJalsaVelOpened: hides the header and locks the accuracy row.
     */
    public void onJalsaVelClosed() {
        hideTopLayout();
        setAccuracyEnabled(false);
    }

    /**
     * Changes both the accuracy checkbox and its stored flag.
     */
    public void updateSwitchState(boolean checked) {
        setAccuracyChecked(checked);
    }

    /**
     * Called only when the switch is toggled; turning marking off hides the recommend card.
     */
    public void updateJalsaVelFlag(boolean enabled) {
        if (!enabled) {
            hideRecommendLayout();
        }
    }

    /**
     * Registered only on tablets, so only tablets finish here.
     */
    @Override
    public void onCommShareChanged() {
        finish();
    }

    @Override
    public void setTheme(int resid) {
        // The requested style is used only in night mode; any other call, including onCreate's,
        // gets prefSettingsLight.
        if (JalsaVelUtils.isNightMode()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.prefSettingsLight);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the tablet-only registration in onCreate.
        if (JalsaVelUtils.isTablet()) {
            CommShareManager.removeListener(this);
        }
        // The network dialog is not closed in onPause, so it is closed here.
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
        }
        networkDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialogs are closed when the screen leaves the foreground. An update finishing later
        // finds null fields and still shows its toast through the app context.
        dismissProgressDialogs();
        if (jalsaVelSwitch != null) {
            jalsaVelSwitch.dismissDialog();
        }
        // Pairs with addListener in onResume, so install-button updates happen only while the
        // screen is visible.
        ThirdJalsaVelReceiver.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume because onPause removed it.
        ThirdJalsaVelReceiver.addListener(this);
        recyclerView = getRecyclerView();
        if (targetKey != null) {
            // Scrolls to the target again on every resume, not only the first.
            highlightPreference(targetKey);
        }
        if (toolbar2 != null) toolbar2.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != recyclerView) {
                    // Jumping to the top puts the first row at the top, so the title divider is
                    // hidden to match.
                    recyclerView.scrollToPosition(0);//显示到顶端
                    setTitleDividerVisible(false);
                }
            }
        });

        /*监听recyclerView的滑动事件并做响应处理*/
        if (null != recyclerView && !dividerListenerAdded){//屏幕滑动的过程中，实时监听第一个item是否在顶部，并只在第一个item在顶部时才隐藏分割线，否则出现分割线
            dividerListenerAdded = true;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Shows the divider whenever the first visible child's top is not at 0, and
                    // hides it when that top sits at 0.
                    if (recyclerView != null && recyclerView.getChildCount() > 0){
                        if (recyclerView.getChildAt(0).getTop() == 0){//第一个item已经在顶部
                            setTitleDividerVisible(false);
                        }else {
                            setTitleDividerVisible(true);
                        }
                    }
                }
            });
        }

        if (incomingGuidePreference != null) {
            // Re-read on each resume, since the stored flag can change while the screen is away.
            incomingGuidePreference.setChecked(JalsaVelUtils.isJalsaVelIncomingGuide(this));
        }
        // With marking on, the accuracy checkbox takes the stored improve flag; with it off, the
        // checkbox is forced off and false is written to storage.
        if (JalsaVelUtils.isJalsaVelEnabled(this)) {
            showTopLayout();
            setAccuracyEnabled(true);
            setAccuracyChecked(JalsaVelUtils.isImproveAccuracyEnabled(this));
        } else {
            hideTopLayout();
            setAccuracyChecked(false);
            setAccuracyEnabled(false);
        }
    }

    /**
     * 显示头部 引导页开启SIM卡号码标记开关提示
     */
    public void showTopLayout() {
        // A no-op on ROM 14, where topLayout is never looked up.
        if (topLayout != null) {
            topLayout.setVisibility(View.VISIBLE);
        }
    }

}
