/*
 * Runs a consent flow for number marking as a translucent activity. Each onResume either finishes
 * at once, when the FBE shared preference "number_mark" is already true, or shows a non-cancelable
 * consent dialog. The dialog's message embeds the agreement, privacy-policy and permission-spec
 * titles as clickable spans: the first two open explain screens, and the third hides the consent
 * dialog and opens a permission-detail dialog whose dismissal brings the consent dialog back. The
 * two dialog fields are the shared state, and showFocusModeDialog opens nothing while either one
 * is showing. Both consent buttons write a dismissal timestamp to a system setting and finish;
 * allow first records the query and agreement settings.
 */
package com.vivo.jalsavel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.about.ClickableSpanTextView;
import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import com.torviria.widget.dialog.DialogBuilder;

import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

import utils.DeviceUtils;

public class NumberTagFocusModeOnlineActivity extends Activity implements CommShareManager.CommShareListener{

    private static final String TAG = "NumberTagFocusModeOnlineActivity";

    /**
     * The consent dialog; a fresh instance replaces it each time showFocusModeDialog builds one.
     */
    private f_2 focusModeDialog = null;
    /**
     * The permission-detail dialog; its dismiss listener reopens the consent dialog, and onDestroy
     * clears that listener before dismissing it.
     */
    private f_2 detailDialog = null;

    @Override
    public void setTheme(int resid) {
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.JalsaVelActivityActionBarTranslucent);
        }
    }

    /**
     * Does nothing unless the consent dialog is showing, so the timestamp write and finish happen
     * only when a visible dialog was closed. Passing false just hides the dialog, as the
     * permission-detail link does, and leaves the activity open. Any exception, including one from
     * the settings write, is logged and swallowed.
     */
    private void dismissFocusModeDialog(boolean toFinish) {
        LogUtils.logDebug(TAG, "dismissFocusModeDialog shouldFinish: " + toFinish);
        try {
            if (focusModeDialog != null && focusModeDialog.isShowing()) {
                focusModeDialog.dismiss();
                if(toFinish) {
                    //send notify to focus mode
                    Settings.System.putLong(getContentResolver(), "focus_mode_number_mark_dialog_dismiss_notify", System.currentTimeMillis());
                    finish();
                }
            }
        } catch (Exception ex) {
            LogUtils.logError(TAG,"dismissFocusModeDialog exception "+ex);
        }
    }

    private void setupClickableText(TextView textview){
        try {
            String mode_dialog_content = getString(R.string.JalsaVelFocusModeNotification_message);
            String mode_dialog_content2 = getString(R.string.mode_dialog_message2);
            String third_agreement = getString(R.string.permission_spec);
            String text_user = getString(R.string.title_number_mark_agreement);
            String text_privacy = getString(R.string.title_privacy_policy);
            // The three titles fill the message's format arguments in the order user agreement,
            // privacy policy, permission spec. The second message is appended after formatting, so
            // any format specifiers in it are not processed.
            mode_dialog_content = String.format(mode_dialog_content, text_user, text_privacy, third_agreement) + mode_dialog_content2;
            SpannableString spanStr = new SpannableString(mode_dialog_content);

            // Each span range is the first occurrence of its title in the final text, so a title
            // repeated earlier in the message gets the link there instead. If a title is missing,
            // indexOf gives -1, setSpan throws, and the catch below leaves the text view without
            // this text. Example: a seven-letter title found at index 40 gives the range 40 to 47.
            int mode_dialog_user = mode_dialog_content.indexOf(text_user);
            int mode_dialog_user_end = mode_dialog_content.indexOf(text_user) + text_user.length();
            int mode_dialog_privacy = mode_dialog_content.indexOf(text_privacy);
            int mode_dialog_privacy_end = mode_dialog_content.indexOf(text_privacy) + text_privacy.length();
            int mode_dialog_3th = mode_dialog_content.indexOf(third_agreement);
            int mode_dialog_3th_end = mode_dialog_content.indexOf(third_agreement) + third_agreement.length();

            // Opens the explain activity in "dialog" mode while the agreement version is 0,
            // otherwise the detail activity; the privacy span below does the same with the
            // "privacy" key.
            ClickableSpan user_agreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (JalsaVelUtils.getAgreementVersion(NumberTagFocusModeOnlineActivity.this) == 0) {
                        JalsaVelUtils.startExplainActivity(NumberTagFocusModeOnlineActivity.this, "agreement", "agreement", "dialog");
                    } else {
                        JalsaVelUtils.startExplainDetailActivity(NumberTagFocusModeOnlineActivity.this, "agreement");
                    }
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (JalsaVelUtils.isRomVersion14()) {
                        if (DeviceUtils.isSpecialDevice()) {
                            ds.setColor(getColor(R.color.md_theme_privacy_special));
                        } else {
                            ds.setColor(JalsaVelUtils.isModeTwo() ? getColor(R.color.md_theme_privacy_dark) : JalsaVelUtils.getNormalColor());
                        }
                    } else {
                        ds.setColor(JalsaVelUtils.getNormalColor());
                    }
                    ds.setUnderlineText(false);
                }
            };
            spanStr.setSpan(user_agreement, mode_dialog_user, mode_dialog_user_end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ClickableSpan privacy_agreement = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (JalsaVelUtils.getAgreementVersion(NumberTagFocusModeOnlineActivity.this) == 0) {
                        JalsaVelUtils.startExplainActivity(NumberTagFocusModeOnlineActivity.this, "privacy", "privacy", "dialog");
                    } else {
                        JalsaVelUtils.startExplainDetailActivity(NumberTagFocusModeOnlineActivity.this, "privacy");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (JalsaVelUtils.isRomVersion14()) {
                        if (DeviceUtils.isSpecialDevice()) {
                            ds.setColor(getColor(R.color.md_theme_privacy_special));
                        } else {
                            ds.setColor(JalsaVelUtils.isModeTwo() ? getColor(R.color.md_theme_privacy_dark) : JalsaVelUtils.getNormalColor());
                        }
                    } else {
                        ds.setColor(JalsaVelUtils.getNormalColor());
                    }
                    ds.setUnderlineText(false);
                }
            };
            spanStr.setSpan(privacy_agreement, mode_dialog_privacy, mode_dialog_privacy_end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            ClickableSpan third_party_explain = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Ignores taps while a detail dialog is already up, so repeated taps don't
                    // stack dialogs.
                    if ((detailDialog != null) && detailDialog.isShowing()) {
                        return;
                    }
                    View view = LayoutInflater.from(NumberTagFocusModeOnlineActivity.this).inflate(R.layout.sync_focusmode_dialog, null);
                    DialogBuilder builder = new DialogBuilder(NumberTagFocusModeOnlineActivity.this, -1);
                    builder.setPositiveButton(getString(R.string.I_know), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Hides the consent dialog without finishing or writing the timestamp, so only
                    // the detail dialog is on screen.
                    if (focusModeDialog != null && focusModeDialog.isShowing()) {
                        dismissFocusModeDialog(false);
                    }
                    detailDialog = (f_2) builder.create();
                    detailDialog.setTitle(getString(R.string.permission_spec));
                    detailDialog.i(view);
                    detailDialog.show();
                    // Set after show; whenever the detail dialog closes, by its button or
                    // otherwise, the consent dialog is rebuilt and shown again.
                    detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showFocusModeDialog();
                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    if (JalsaVelUtils.isRomVersion14()) {
                        if (DeviceUtils.isSpecialDevice()) {
                            ds.setColor(getColor(R.color.md_theme_privacy_special));
                        } else {
                            ds.setColor(JalsaVelUtils.isModeTwo() ? getColor(R.color.md_theme_privacy_dark) : JalsaVelUtils.getNormalColor());
                        }
                    } else {
                        ds.setColor(JalsaVelUtils.getNormalColor());
                    }
                    ds.setUnderlineText(false);
                }
            };
            spanStr.setSpan(third_party_explain, mode_dialog_3th, mode_dialog_3th_end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods;
            // without it the links would not respond.
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            textview.setText(spanStr);
        } catch (Exception ex) {
            LogUtils.logError(TAG,"getClickedSpan exception "+ex);
        }
    }

    private View createFocusModeView(Context mContext) {
        View modeView = LayoutInflater.from(mContext).inflate(R.layout.number_mark_focus_mode_dialog, null, false);
        ClickableSpanTextView jalsaVelContent = modeView.findViewById(R.id.focus_number_mark_content);
        setupClickableText(jalsaVelContent);
        return modeView;
    }

    /**
     * Builds a new consent dialog only when neither dialog is showing, which keeps the onResume
     * call and the detail dialog's dismiss callback from opening a second copy.
     */
    private void showFocusModeDialog() {
        if (focusModeDialog == null || !focusModeDialog.isShowing()) {
            if (detailDialog == null || !detailDialog.isShowing()){
                DialogBuilder builder = new DialogBuilder(this, -2);
                builder.setPositiveButton(getString(R.string.confirm_allow), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Allow records the query and agreement settings before the shared dismiss
                        // path writes the timestamp and finishes.
                        JalsaVelUtils.setJalsaVelQuery(NumberTagFocusModeOnlineActivity.this, true, false, "3");
                        JalsaVelUtils.setAgreementAndPrivacyVersion(NumberTagFocusModeOnlineActivity.this, 2, "");
                        dismissFocusModeDialog(true);
                    }
                }).setNegativeButton(getString(R.string.cancel_storage_settings_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissFocusModeDialog(true);
                    }
                });
                focusModeDialog = (f_2) builder.create();
                focusModeDialog.setTitle(R.string.sync_number_mark);
                focusModeDialog.i(createFocusModeView(this));
                // Not cancelable, so back presses and outside taps leave it open; only the two
                // buttons or code can close it.
                focusModeDialog.setCancelable(false);
                focusModeDialog.show();
                // This listener only logs, so a dismissal through dismissFocusModeDialog(false)
                // keeps the activity running.
                focusModeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        LogUtils.logDebug(TAG, "onDismiss- call");
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.number_mark_open, R.anim.number_mark_open);
        LogUtils.logDebug(TAG, "finish- call");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(TAG, "NumberTagFocusModeOnlineActivity--------> onCreate ");
        JalsaVelUtils.adjustOrientation(this);
        // Tablets register for share-state changes here and unregister in onDestroy;
        // onCommShareChanged then finishes the activity.
        if (JalsaVelUtils.isTablet()) CommShareManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy- call");
        // The dismiss listener is removed first so that dismissing the detail dialog here doesn't
        // reopen the consent dialog on an activity being destroyed.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.setOnDismissListener(null);
            detailDialog.dismiss();
        }
        dismissFocusModeDialog(false);
        if (JalsaVelUtils.isTablet()) CommShareManager.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "onPause- call");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so once number marking is on, returning here closes the
        // activity without showing the dialog; a null preference store falls through to showing
        // the dialog.
        SharedPreferences fbeSp = FbeUtils.getSharedPreferences(this);
        if (fbeSp != null) {
            if (fbeSp.getBoolean("number_mark", false)) {
                finish();
                return;
            }
        }
        showFocusModeDialog();
    }

    @Override
    public void onCommShareChanged() {
        finish();
    }

}
