/*
 * Builds the number-marking settings screen from one of two preference XML resources and keeps its
 * checkboxes in step with flags stored through ApplicationUtils. A tap on the offline-update entry
 * first checks the network and then free storage, and only then starts UpdateCheckTask. That task
 * works off the main thread and turns its result code into a toast. An agreement dialog can be
 * opened on first entry, from the accuracy checkbox or from the banner. It reads and writes a
 * stored agreement version that sets its text, whether accuracy turns on and whether the banner
 * stays visible. While resumed, the fragment also listens for changes to one watched package and
 * shows or hides an install entry to match.
 */
package com.vivo.numbermark.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.HoldingLayout;
import com.vivo.numbermark.ApplicationUtils;
import com.vivo.numbermark.DeviceConfig;
import com.vivo.numbermark.MarkLogger;
import com.vivo.numbermark.JalsaVelSupport;
import com.vivo.numbermark.R;
import com.vivo.numbermark.cloud.net.NetworkChecker;
import com.vivo.numbermark.data.CacheInitializer;
import com.vivo.numbermark.search.SearchHighlighter;
import com.vivo.numbermark.stats.StatsReporter;
import com.vivo.numbermark.ui.dialog.DialogCallback;
import com.vivo.numbermark.ui.dialog.DialogFactory;
import com.vivo.numbermark.update.UpdateHelper;
import com.vivo.numbermark.update.UpdateManager;
import com.vivo.numbermark.update.UpdateRunner;
import com.vivo.third.jalsavel.ThirdAppChecker;
import com.vivo.third.jalsavel.ThirdJalsaVelInstaller;
import com.vivo.third.jalsavel.ThirdJalsaVelReceiver;


/**
 * Registered as an OnAppChangeListener only between onResume and onPause, so onAppChange2 is
 * reached only while the screen is in front.
 */
public class PrefsFragment extends PreferenceFragment implements ThirdJalsaVelReceiver.OnAppChangeListener {
    /**
     * Holds the single update-progress dialog, or null when none is showing, because
     * dismissUpdateProgress always clears it.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Set only under the title layout in onCreateView. Under the plain layout it stays null and is
     * still handed to SearchHighlighter in onActivityCreated.
     */
    private ListView associativeItemListView;
    /**
     * Taken from the "en_from" argument with an empty default. It stays null when the fragment has
     * no arguments at all, and is then passed to the key preference.
     */
    private String enterFrom;
    /**
     * Null after onCreate when the incoming-guide feature is unsupported and the entry has been
     * removed, so later uses check for null first.
     */
    private CheckBoxPreference incomingGuidePreference;

    private CheckBoxPreference accuracyPreference;
    private CustomPreference jalsaVelKeyPreference;
    /**
     * Text view inside the agreement dialog that is currently being built. showAgreementDialog
     * sets it before applyAgreementText fills it.
     */
    private TextView agreeDocumentView;
    /**
     * The bottom view and the banner stay null when the inflated layout lacks them, and the show
     * and hide methods then do nothing. The banner exists only in the title layout.
     */
    private RelativeLayout bottomView;
    private RelativeLayout agreementBanner;
    /**
     * Gate for the dialog from the accuracy checkbox (entry 2), which can only open while this is
     * true. Agreeing from entry 1 or 3 clears it, and declining or pressing back from those
     * entries sets it again.
     */
    private boolean pendingAgreement = true;
    /**
     * Network-failure dialog built by DialogFactory. It is kept apart from callDialog, so
     * dismissCallDialog never touches it.
     */
    private AlertDialog updateDialog = null;
    private ThirdJalsaVelInstaller thirdInstaller;
    private Preference offlineUpdatePreference;
    Preference installPreference;
    /**
     * At most one agreement dialog is held here. showAgreementDialog dismisses the previous one
     * first, and dismissCallDialog nulls the field.
     */
    private AlertDialog callDialog = null;

    /**
     * Order matters here: preferences are inflated before any findPreference call, and enterFrom
     * is read before it is handed to the key preference further down.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MarkLogger.debug("PrefsFragment", "PrefsFragment onCreate");
        // Picks one of two preference resources. Both are looked up below by the same keys.
        if (!DeviceConfig.getInstance().useAlternateLayout()) {
            addPreferencesFromResource(R.xml.number_tag_setting_5_x);
        } else {
            addPreferencesFromResource(R.xml.number_tag_setting_5_fornex);
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        offlineUpdatePreference = preferenceScreen.findPreference("update_offline_data");
        thirdInstaller = ThirdJalsaVelInstaller.getInstance();
        installPreference = preferenceScreen.findPreference("install_third_jalsavel");
        // Shows or removes the install entry right away, from the installer's current answer.
        // onAppChange2 keeps it current afterwards.
        updateInstallPreference(thirdInstaller.shouldShowInstallEntry());

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key yields an empty string rather than null.
            enterFrom = arguments.getString("en_from", "");
        }

        if (offlineUpdatePreference != null) {
            offlineUpdatePreference.setSummary(null);
            // Every path through this listener returns true, so the click always counts as
            // handled.
            offlineUpdatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override public boolean onPreferenceClick(Preference preference) {
                    StatsReporter.reportUpdateClick("1");
                    MarkLogger.debug("PrefsFragment", "mButtonUpdate click go ");
                    // Clears any progress dialog left from an earlier check, so showProgress
                    // builds a fresh one.
                    dismissUpdateProgress();
                    if (!ApplicationUtils.isNetworkConnected(getActivity())) {
                        // Two dialogs give the same no-network message. The DialogFactory one is
                        // used when the custom-style flag is set, and a plain AlertDialog
                        // otherwise.
                        if (ApplicationUtils.useCustomDialogStyle()) {
                            showNetworkFailDialog();
                        } else {
                            showNoNetworkDialog();
                        }
                        return true;
                    } else if (!ApplicationUtils.hasEnoughStorage()) {
                        Intent clearMemIntent = new Intent("com.iqoo.secure.LOW_MEMORY_WARNING");
                        clearMemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clearMemIntent.putExtra("pkg_name", "com.vivo.numbermark");
                        clearMemIntent.putExtra("extra_loc", 5);
                        clearMemIntent.putExtra("tips_title", getString(R.string.download_file));
                        // If no activity handles the action, the exception is swallowed and no
                        // update check runs either.
                        try {
                            startActivity(clearMemIntent);
                        } catch (Exception e) {
                            return true;
                        }
                    } else {
                        // Reached only with network and enough storage. Each click creates a new
                        // task, because an AsyncTask instance can execute only once.
                        new UpdateCheckTask().execute();
                    }
                    return true;
                }
            });
        }

        incomingGuidePreference = (CheckBoxPreference) preferenceScreen.findPreference("number_mark_incoming_guide");
        // The entry and its divider are removed together, so the list shows no stray separator.
        // The field is nulled so that later code skips it.
        if (!JalsaVelSupport.isIncomingGuideSupported()) {
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(incomingGuidePreference);
                preferenceScreen.removePreference(preferenceScreen.findPreference("number_mark_incoming_guide_divider"));
                incomingGuidePreference = null;
            }
        }

        jalsaVelKeyPreference = (CustomPreference) preferenceScreen.findPreference("number_mark_key");
        // Hands the launch source to the key preference. It is null when no arguments were
        // supplied.
        jalsaVelKeyPreference.setEnterFrom(enterFrom);
        accuracyPreference = (CheckBoxPreference) preferenceScreen.findPreference("improve_number_mark_accuracy");
        if (accuracyPreference != null) {
            accuracyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Entry code 2 marks the checkbox as the source. Returning false lets the
                    // checkbox toggle as usual, and the dialog, if it opens, can then overwrite
                    // the checked state through setAccuracyChecked.
                    showAgreementDialogIfNeeded(getActivity(), 2);
                    return false;
                }
            });

        }
        // Copies the checkbox state into the stored flag once at creation, so both start out
        // equal.
        boolean isAccuracyPreferenceChecked = accuracyPreference.isChecked();
        ApplicationUtils.setImproveAccuracyEnabled(getActivity(), isAccuracyPreferenceChecked);

        if (incomingGuidePreference != null) {
            incomingGuidePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // Returning true accepts the change, so the checkbox flips and the stored flag
                // follows it.
                @Override public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean isIncomingGuideChecked = (boolean) newValue;
                    Context ctx = ApplicationUtils.getAppContext(null);
                    ApplicationUtils.setIncomingGuideEnabled(ctx, isIncomingGuideChecked);
                    return true;
                }
            });
        }

        // An install that is still pending is resumed when the screen is created.
        if (thirdInstaller.isInstallPending()) {
            thirdInstaller.resumeInstall(null);
        }

        // Runs until the dialog has been recorded as shown at version 2, which showAgreementDialog
        // does. With the feature on, the dialog opens as entry 1. With it off, accuracy is
        // unchecked and disabled and the agreement is stored as version 2. The shown version is
        // not written in that branch, so it repeats on each creation while the feature stays off.
        if (ApplicationUtils.getAgreementDialogShownVersion(getActivity()) < 2) {
            if (ApplicationUtils.isJalsaVelEnabled(getActivity())) {
                showAgreementDialogIfNeeded(getActivity(), 1);
                MarkLogger.info("PrefsFragment", "setUpdateProjectDialogHint——>first into settings");
            } else {
                setAccuracyChecked(false);
                setAccuracyEnabled(false);
                ApplicationUtils.setAgreementVersion(getActivity(), 2, "");

            }

        }
    }

    /**
     * Runs after onCreateView, so the list field is already set when the title layout is in use.
     * The activity's intent goes to SearchHighlighter along with it.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SearchHighlighter.highlight(associativeItemListView, getActivity().getIntent());
    }

    /**
     * Takes true when the entry should be visible. Each add sets the title, summary and click
     * listener again, and both texts insert the same app-name string.
     */
    private void updateInstallPreference(boolean notInstalled) {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        if (notInstalled) {
            preferenceScreen.addPreference(installPreference);
            installPreference.setTitle(getString(R.string.third_number_mark_install, getString(R.string.third_number_mark_app_name)));
            installPreference.setSummaryEx(getString(R.string.third_number_mark_install_tip, getString(R.string.third_number_mark_app_name)));
            // Returns false after starting the install, so the preference's default click handling
            // still runs.
            installPreference.setOnPreferenceClickListener((preference) -> {
                startThirdInstall();
                return false;
            });
        } else {
            preferenceScreen.removePreference(installPreference);
        }
    }

    private void startThirdInstall() {
        // The installer reads candidate APK paths from this callback and reports its outcome
        // through onInstallResult.
        ThirdJalsaVelInstaller.InstallCallback callback = new ThirdJalsaVelInstaller.InstallCallback() {
            @Override
            public String[] getApkPaths() {
                // Two fixed candidate locations for the APK, given in this order.
                return new String[] {
                    "/system/custom/app/ThirdJalsaVel/ThirdJalsaVel.apk",
                    "/system/app/ThirdJalsaVel/ThirdJalsaVel.apk"
                };
            }

            @Override
            public void onInstallResult(int status) {
                // 安装结果提示
                int stringRes = R.string.third_number_mark_install_error;
                // Status 1 maps to the success text and 2 to the timeout text. Any other value
                // keeps the error text chosen above.
                switch (status) {
                    case 1:
                        stringRes = R.string.third_number_mark_install_success;
                        break;
                    case 2:
                        stringRes = R.string.third_number_mark_install_timeout;
                        break;
                }
                thirdInstaller.showInstallResult(true, stringRes);
            }
        };
        thirdInstaller.install(callback);
    }

    /**
     * Re-reads the stored state each time the screen returns to the front, so the checkboxes
     * reflect the flags even if these changed while it was paused.
     */
    @Override public void onResume() {
        super.onResume();
        if (jalsaVelKeyPreference != null) {
            // With the feature on, the key entry is marked enabled and an automatic update starts.
            // With it off, the accuracy checkbox is unchecked and greyed out.
            if (ApplicationUtils.isJalsaVelEnabled(getActivity())) {
                jalsaVelKeyPreference.setMarkEnabled(true);
                UpdateHelper.startAutoUpdate(getActivity());
            } else {
                jalsaVelKeyPreference.setMarkEnabled(false);
                accuracyPreference.setChecked(false);
                accuracyPreference.setEnabled(false);
            }
        }
        // Paired with removeListener in onPause.
        ThirdJalsaVelReceiver.addListener(this);
        if (incomingGuidePreference != null) {
            if (ApplicationUtils.isIncomingGuideEnabled(getActivity())) {
                incomingGuidePreference.setChecked(true);
            } else {
                incomingGuidePreference.setChecked(false);
            }
        }
        // This block runs after the feature check above, so the accuracy checkbox ends up showing
        // the stored flag even when that check had just unchecked it. The enabled state set there
        // is left as it is.
        if (accuracyPreference != null) {
            if (ApplicationUtils.isImproveAccuracyEnabled(getActivity())) {
                accuracyPreference.setChecked(true);
            } else {
                accuracyPreference.setChecked(false);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Dropping the progress dialog here keeps it from staying on a paused window.
        dismissUpdateProgress();
        ThirdJalsaVelReceiver.removeListener(this);//在这里注销监听
    }

    @Override public void onDestroy() {
        MarkLogger.info("PrefsFragment", "onDestroy");
        // Closes the agreement dialog before the fragment goes away.
        dismissCallDialog();
        super.onDestroy();
    }

    /**
     * Result codes: -1 means the other update path has taken over and nothing is shown, while 0, 1
     * and 2 map to toasts in showUpdateResult. The progress dialog opens in onPreExecute and
     * closes in onPostExecute.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, Integer> {
        @Override protected void onPreExecute() {
            // The message depends on the layout flag. showProgress updates a dialog that is
            // already showing instead of stacking a second one.
            if (ApplicationUtils.useTitleLayout()) {
                showProgress(getString(R.string.check_update));
            } else {
                showProgress(getString(R.string.mark_number_setting_network_update_check));
            }
        }

        @Override protected Integer doInBackground(Void... voids) {
            Context ctx = ApplicationUtils.getAppContext(null);
            // Without an app context the check reports failure, code 1.
            if (ctx == null) {
                return 1;
            }
            // Marks the update as user-started, not silent, before the cache and the checks run.
            UpdateManager.setSilent(false);
            CacheInitializer.init();
            Boolean vepExist = NetworkChecker.isAvailable(ctx);
            Boolean tencentExist = ThirdAppChecker.isInstalled();
            // Takes the other update path only when the stored data source name equals the fixed
            // name here and both checks pass. Returning -1 tells showUpdateResult to show nothing.
            if (ApplicationUtils.getDataSourceName(ctx).equals("腾讯云") && vepExist && tencentExist) {
                MarkLogger.debug("PrefsFragment", "doInBackground() called with: usingTencent");
                UpdateRunner.run(ThirdJalsaVelInstaller.getInstance(), true);
                return -1;
            }
            // With no download pending, the code from checkUpdate is passed on unchanged. With one
            // pending, 2 selects the is_updating tip.
            if (!UpdateHelper.hasPendingDownload(ctx)) {
                MarkLogger.debug("PrefsFragment", "doInBackground() called with: no hasPendingDownload");
                int code = UpdateHelper.checkUpdate(ctx, false);
                return code;
            } else {
                MarkLogger.debug("PrefsFragment", "dataEntity has pending download");
                return 2;
            }
        }

        @Override protected void onPostExecute(Integer integer) {
            showUpdateResult(integer);
        }

        protected void showUpdateResult(Integer integer) {
            // The progress dialog closes first, on the -1 path as well.
            dismissUpdateProgress();
            int showTipId = 0;
            if (integer == -1) {
                return;
            }
            // Example: checkUpdate returning 0 shows the is_newest_version toast, and a pending
            // download (2) shows is_updating.
            switch (integer) {
                case 1:
                    showTipId = R.string.mark_number_setting_network_update_check_fail;
                    break;

                case 0:
                    showTipId = R.string.is_newest_version;
                    break;

                case 2:
                    showTipId = R.string.is_updating;
                    break;

            }

            Toast.makeText(ApplicationUtils.getAppContext(null), showTipId, Toast.LENGTH_SHORT).show();
        }
    }

        /**
         * If a dialog is already showing, only its message changes. Otherwise a new one is built
         * that back and outside taps cannot dismiss while the check runs.
         */
        private void showProgress(String text) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setMessage(text);
                return;
            }
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(text);
            if (ApplicationUtils.useCustomDialogStyle()) {
                progressDialog.setProgressStyle(51314692);
            } else {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIconAttribute(android.R.attr.alertDialogIcon);
            progressDialog.show();
        }

        private void dismissUpdateProgress() {
            // Dismissing a dialog whose window is already gone can throw IllegalArgumentException,
            // which is logged. The finally block clears the field in every case, so the next
            // showProgress starts fresh.
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                MarkLogger.warn("PrefsFragment", "dismissUpdateProgressDialog e:" + e);
            } finally {
                progressDialog = null;
            }
        }

        /**
         * Plain AlertDialog variant. The positive button opens the system network settings, and a
         * failure to start them is only logged.
         */
        private void showNoNetworkDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.number_mark_dialog_title_tips));
            builder.setMessage(getString(R.string.number_mark_no_network_tips));
            builder.setPositiveButton(getString(R.string.number_mark_feedback_network_fail_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.NETWORK_SETTINGS");
                        startActivity(intent);
                    } catch (Exception e) {
                        MarkLogger.warn("PrefsFragment", "open network settings failed, please check...");
                        MarkLogger.warn("PrefsFragment", e.toString());
                    }
                }
            });
            builder.setNegativeButton(getString(R.string.num_mark_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
    }

    private void showNetworkFailDialog() {
        // DialogFactory variant of the same message, kept in updateDialog. Its negative and
        // neutral callbacks are empty.
        DialogCallback dialogCallback = new DialogCallback() {

            @Override
            public void onPositive(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.NETWORK_SETTINGS");
                    startActivity(intent);
                } catch (Exception e) {
                    MarkLogger.error("PrefsFragment", "open network settings failed, please check...", e);
                }
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {

            }

            @Override
            public void onNeutral(DialogInterface dialog, int which) {

            }
        };
        // Passes positive and negative labels. The neutral label is passed empty.
        updateDialog = DialogFactory.create(getActivity(), dialogCallback, getString(R.string.number_mark_feedback_network_fail_confirm),
                getString(R.string.num_mark_cancel), "");
        updateDialog.setTitle(getString(R.string.number_mark_dialog_title_tips));
        updateDialog.setMessage(getString(R.string.number_mark_no_network_tips));
        updateDialog.show();

    }

    @Override public void onAppChange2(String pkg, boolean exist) {
        MarkLogger.debug("PrefsFragment", "onAppChange() called with: pkg = [" + pkg + "], exist = [" + exist + "]");
        // Only the watched package counts: exist=false shows the install entry and exist=true
        // hides it.
        if ("com.vivo.third.jalsavel".equals(pkg)) {
            updateInstallPreference(!exist);
        }
    }

    /**
     * Null-safe because the banner exists only under the title layout.
     */
    public void hideAgreementBanner() {
        if (agreementBanner != null) {
            agreementBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Two layouts. The title layout adds the agreement banner and a title bar with a back button,
     * while the plain layout has only the list, the agreement text and the bottom view.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (ApplicationUtils.useTitleLayout()) {
            RelativeLayout RootView = (RelativeLayout) inflater.inflate(R.layout.jovi_fragment_settings, null);
            // 去掉列表左右内边距
            associativeItemListView = (ListView) RootView.findViewById(android.R.id.list);
            if (associativeItemListView != null) {
                // Sets left and right padding to 0 and keeps the top and bottom values.
                associativeItemListView.setPadding(0, associativeItemListView.getPaddingTop(), 0, associativeItemListView.getPaddingBottom());
            }
            HoldingLayout mHoldingLayout = (HoldingLayout) RootView.findViewById(R.id.holding_layout);
            TextView agreementText = (TextView) RootView.findViewById(R.id.agreement_and_policy);
            agreementBanner = (RelativeLayout) RootView.findViewById(R.id.number_mark_agreement_banner);
            // Version 2 means the user has agreed, so the banner is hidden from the start.
            if (ApplicationUtils.getAgreementVersion(getActivity()) == 2) {
                hideAgreementBanner();
            }
            if (agreementBanner != null) {
                LinearLayout agreeLayout = (LinearLayout) agreementBanner.findViewById(R.id.layout_agreement_banner);
                ImageView imageView = (ImageView) agreeLayout.findViewById(R.id.agreement_banner_arrow);
                if (imageView != null) {
                    imageView.setNightMode(0);
                }
                // Tapping the banner asks for the dialog as entry 3, which opens while the stored
                // version is below 2.
                agreeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        showAgreementDialogIfNeeded(getActivity(), 3);
                    }
                });
            }
            // A transparent highlight means tapping a link span leaves no coloured background.
            agreementText.setHighlightColor(getActivity().getColor(android.R.color.transparent));
            setAgreementText(agreementText);
            bottomView = (RelativeLayout) RootView.findViewById(R.id.bottomview);
            //adapt Jovi UI title
            BbkTitleView settingTitleView = (BbkTitleView) mHoldingLayout.getHeaderSubViews().get("BbkTitleView");
            if (settingTitleView != null) {
                settingTitleView.showLeftButton();//显示左边按钮
                ButtonStyleHelper.applyStyle(settingTitleView.getLeftButton());
                settingTitleView.setLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
                settingTitleView.setCenterText(getResources().getString(R.string.mark_number_setting_mobile));
                // The back button finishes the hosting activity, not just this fragment.
                settingTitleView.setLeftButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
            return RootView;
        } else {
            LinearLayout ll = (android.widget.LinearLayout) inflater.inflate(R.layout.fragment_settings, null);
            View listView = ll.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
            }
            TextView agreementText = (TextView) ll.findViewById(R.id.agreement_and_policy);
            agreementText.setHighlightColor(getActivity().getColor(android.R.color.transparent));
            bottomView = (RelativeLayout) ll.findViewById(R.id.bottomview);
            setAgreementText(agreementText);
            return ll;
        }

    }

        /**
         * Formats one sentence with both short titles and turns each into a link found by indexOf,
         * which uses its first occurrence. Example: "See %1$s and %2$s" with "Terms" and "Privacy"
         * gives "See Terms and Privacy", so Terms spans 4 to 9 and Privacy spans 14 to 21.
         */
        private void setAgreementText(TextView agreeDocument) {
            String shortAgreement = getString(R.string.jalsavel_user_agreement_short);
            String shortPrivacy = getString(R.string.number_mark_text_privacy);
            String agreeOrPrivacy = getString(R.string.bottom_agreement_and_policy, shortAgreement, shortPrivacy);
            int agreementStart = agreeOrPrivacy.indexOf(shortAgreement);
            int agreementEnd = agreeOrPrivacy.indexOf(shortAgreement) + shortAgreement.length();
            int privacyStart = agreeOrPrivacy.indexOf(shortPrivacy);
            int privacyEnd = agreeOrPrivacy.indexOf(shortPrivacy) + shortPrivacy.length();
            SpannableString agreeOrPrivacyString = new SpannableString(agreeOrPrivacy);
            agreeOrPrivacyString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ApplicationUtils.getLinkColor());
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // While the version is still 0, the link opens an explain dialog. After that
                    // it opens the detail screen.
                    if (ApplicationUtils.getAgreementVersion(getActivity()) == 0) {
                        ApplicationUtils.showExplainDialog(getActivity(), "agreement", "agreement", "dialog");
                    } else {
                        ApplicationUtils.openExplainDetail(getActivity(), "agreement");
                    }
                }
            }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            agreeOrPrivacyString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ApplicationUtils.getLinkColor());
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (ApplicationUtils.getAgreementVersion(getActivity()) == 0) {
                        ApplicationUtils.showExplainDialog(getActivity(), "privacy", "privacy", "dialog");
                    } else {
                        ApplicationUtils.openExplainDetail(getActivity(), "privacy");
                    }
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // LinkMovementMethod is what lets the ClickableSpans receive taps.
            agreeDocument.setMovementMethod(LinkMovementMethod.getInstance());
            agreeDocument.setText(agreeOrPrivacyString);

        }

    public void showBottomView() {

        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);

        }
    }

    public void hideBottomView() {

        if (bottomView != null) {
            // INVISIBLE keeps the view's space in the layout, unlike the GONE used for the banner.
            bottomView.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Keeps the checkbox and the stored flag in step. Does nothing when the accuracy entry is
     * absent.
     */
    public void setAccuracyChecked(boolean checked) {

        if (accuracyPreference != null) {
            accuracyPreference.setChecked(checked);
            ApplicationUtils.setImproveAccuracyEnabled(getActivity(), checked);
        }
    }

    /**
     * Changes only whether the entry can be tapped. Nothing is stored.
     */
    public void setAccuracyEnabled(boolean enhance) {
        if (accuracyPreference != null) {
            accuracyPreference.setEnabled(enhance);
        }
    }

    /**
     * Entry codes used in this fragment: 1 from onCreate, 2 from the accuracy checkbox and 3 from
     * the banner. Each call is reported to stats before any decision is made.
     */
    private void showAgreementDialogIfNeeded(final Context context, final int enterFromDialogVerison) {
        if (context == null) {
            return;
        }
        StatsReporter.reportAgreementEntry(String.valueOf(enterFromDialogVerison));
        int dialogVesion = ApplicationUtils.getAgreementVersion(context);

        // Entries 1 and 3 open the dialog whenever the stored version is below 2. Entry 2 also
        // needs the feature on, pendingAgreement true and version 0, so entry 2 at version 1 opens
        // nothing.
        if ((enterFromDialogVerison == 1 || enterFromDialogVerison == 3) && dialogVesion < 2) {
            showAgreementDialog(context, enterFromDialogVerison, dialogVesion);
        } else if (enterFromDialogVerison == 2 && ApplicationUtils.isJalsaVelEnabled(context)) {
            if (pendingAgreement && dialogVesion == 0) {
                showAgreementDialog(context, enterFromDialogVerison, dialogVesion);
            }
        }
    }

    /**
     * Shows the dialog and records it as shown at version 2. The stored agreement version rises to
     * 2 only through the positive button.
     */
    public void showAgreementDialog(final Context context, final int enterFromDialogVerison, final int dialogVesion) {
        if (context == null) {
            return;
        }

        String dialogTips;
        dismissCallDialog();
        // Entries 1 and 3 at version 1 get the second tips text. Every other case, including any
        // call from entry 2, gets the first. Both texts are formatted with the same fixed
        // argument.
        if ((enterFromDialogVerison == 1 || enterFromDialogVerison == 3) && dialogVesion == 1) {
            dialogTips = context.getString(R.string.number_mark_add_function_tips_two, "360");
        } else {
            dialogTips = context.getString(R.string.number_mark_add_function_tips_one, "360");
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_layout, null);
        // The positive button stores version 2, hides the banner and marks the user as agreed.
        callDialog = DialogFactory.create(getActivity(), new DialogCallback() {

            @Override
            public void onPositive(DialogInterface dialog, int which) {
                StatsReporter.reportAgreementChoice("1", String.valueOf(enterFromDialogVerison));
                // Only a first-time agreement (version 0) turns accuracy on. At version 1 the
                // current choice is kept.
                if (dialogVesion == 0) {
                    setAccuracyChecked(true);
                }
                ApplicationUtils.setAgreementVersion(context, 2, "");
                ApplicationUtils.setAgreementBannerShown(context, false);
                hideAgreementBanner();
                // Only entries 1 and 3 clear the gate. Agreeing from entry 2 leaves
                // pendingAgreement as it was.
                if (enterFromDialogVerison == 1 || enterFromDialogVerison == 3) {
                    pendingAgreement = false;
                }
                ApplicationUtils.setUserAgreed(context, true);
                dismissCallDialog();
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {
                StatsReporter.reportAgreementChoice("0", String.valueOf(enterFromDialogVerison));
                if (dialogVesion == 0) {
                    setAccuracyChecked(false);
                }
                // Declining writes back the version the dialog opened with, so it neither rises
                // nor drops, and the banner is flagged to show again.
                ApplicationUtils.setAgreementVersion(context, dialogVesion, "");
                ApplicationUtils.setAgreementBannerShown(context, true);
                if (enterFromDialogVerison == 1 || enterFromDialogVerison == 3) {
                    pendingAgreement = true;
                }
                dismissCallDialog();
            }

            @Override
            public void onNeutral(DialogInterface dialog, int which) {

            }
        }, getString(R.string.dialog_agree), getString(R.string.disagree), "");

        // Back, on its first non-repeated event, acts like the negative button. Returning true for
        // every key consumes all key events, so the dialog's own back handling never runs.
        callDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (dialogVesion == 0) {
                        setAccuracyChecked(false);
                    }
                    ApplicationUtils.setAgreementVersion(context, dialogVesion, "");
                    ApplicationUtils.setAgreementBannerShown(context, true);
                    if (enterFromDialogVerison == 1 || enterFromDialogVerison == 3) {
                        pendingAgreement = true;
                    }
                    dismissCallDialog();
                }
                return true;
            }
        });
        // With the key listener above, the buttons and back are the only ways to close the dialog.
        callDialog.setCanceledOnTouchOutside(false);
        TextView dialogTipsText = (TextView) view.findViewById(R.id.jalsavel_dialog_tip);
        agreeDocumentView = (TextView) view.findViewById(R.id.agree_document);
        dialogTipsText.setText(dialogTips);
        // A failure while building the link text is only logged, and the dialog still shows. For
        // instance, indexOf returning -1 for a title the text lacks makes setSpan throw.
        try {
            applyAgreementText(context, dialogVesion);
        } catch (Exception e) {
            MarkLogger.warn("PrefsFragment", "initAgreeDocument error:" + e);
        }
        // Still at version 0: accuracy is stored as off until the user agrees, and version 0 is
        // written back.
        if (ApplicationUtils.getAgreementVersion(context) == 0) {
            ApplicationUtils.setImproveAccuracyEnabled(context, false);
            ApplicationUtils.setAgreementVersion(context, 0, "");
        }
        // Opening from entry 1 sets the gate again before the user answers.
        if (enterFromDialogVerison == 1) {
            pendingAgreement = true;
        }
        callDialog.setView(view);
        callDialog.show();
        // Recording version 2 as shown stops onCreate from opening the dialog on later creations.
        ApplicationUtils.setAgreementDialogShownVersion(context, 2);
    }

        /**
         * Needs agreeDocumentView, which showAgreementDialog sets before calling in. Both links
         * open the detail screen with a document type and entry value 2.
         */
        private void applyAgreementLinks(final Context context) {
            if (context == null) {
                return;
            }
            String agreeOrPrivacyTips = context.getString(R.string.dialog_agree_tips_one);
            String agreement = context.getString(R.string.jalsavel_user_agreement);
            String privacy = context.getString(R.string.jalsavel_privacy_policy);
            // The two titles fill the tips string in order, and each span then starts at its
            // title's first indexOf position and ends that many characters later.
            String finalText = String.format(agreeOrPrivacyTips, agreement, privacy);
            int agreementStart = finalText.indexOf(agreement);
            int agreementEnd = finalText.indexOf(agreement) + agreement.length();
            int privacyStart = finalText.indexOf(privacy);
            int privacyEnd = finalText.indexOf(privacy) + privacy.length();
            SpannableStringBuilder msp = new SpannableStringBuilder(finalText);
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ApplicationUtils.getLinkColor());
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    // A failure to start the detail screen is logged and the dialog stays open.
                    Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                    intent.putExtra("type", "agreement");
                    intent.putExtra("enFromDialogVerison", 2);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        MarkLogger.error("PrefsFragment", e.getMessage(), e);
                    }
                }
            }, agreementStart, agreementEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            msp.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ApplicationUtils.getLinkColor());
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                    intent.putExtra("type", "privacy");
                    intent.putExtra("enFromDialogVerison", 2);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                        MarkLogger.error("PrefsFragment", e.getMessage(), e);
                    }
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            agreeDocumentView.setMovementMethod(LinkMovementMethod.getInstance());
            agreeDocumentView.setHighlightColor(Color.TRANSPARENT);
            agreeDocumentView.setText(msp);
    }

    /**
     * Used for version 1, where the text links only the privacy policy. It follows the same
     * indexOf and span steps as applyAgreementLinks.
     */
    private void applyPrivacyLink(final Context context) {
        if (context == null) {
            return;
        }
        String agreeOrPrivacyTips = context.getString(R.string.dialog_agree_tips_two);
        String privacy = context.getString(R.string.jalsavel_privacy_policy);
        String finalText = String.format(agreeOrPrivacyTips, privacy);
        int privacyStart = finalText.indexOf(privacy);
        int privacyEnd = finalText.indexOf(privacy) + privacy.length();
        SpannableStringBuilder msp = new SpannableStringBuilder(finalText);
        msp.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ApplicationUtils.getLinkColor());
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, JalsaVelExplainDetailActivity.class);
                intent.putExtra("type", "privacy");
                intent.putExtra("enFromDialogVerison", 2);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    MarkLogger.error("PrefsFragment", e.getMessage(), e);
                }
            }
        }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        agreeDocumentView.setMovementMethod(LinkMovementMethod.getInstance());
        agreeDocumentView.setHighlightColor(Color.TRANSPARENT);
        agreeDocumentView.setText(msp);
    }



    /**
     * Version 1 gets the privacy-only text. Version 0 and any other value get both links.
     */
    private void applyAgreementText(Context context, int dialogVesion) {
        if (context == null) {
            return;
        }
        if (dialogVesion == 1) {
            applyPrivacyLink(context);
        } else {
            applyAgreementLinks(context);
        }
    }

    /**
     * Any exception from dismiss is logged at info level. The field is nulled in every case, so a
     * later showAgreementDialog never reuses a closed dialog.
     */
    public void dismissCallDialog() {
        try {
            if (callDialog != null && callDialog.isShowing()) {
                callDialog.dismiss();
            }
        } catch (Exception e) {
            MarkLogger.info("PrefsFragment", "dismissCallDialog:" + e);
        }
        callDialog = null;

    }
}
