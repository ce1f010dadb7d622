/*
 * Collects a correction for a phone number's tag: a description and an optional contact, sent with
 * the number, tag, type and source taken from the starting intent. Every change to the description
 * trims it to its limit and posts a message to ActivityHandler, which enables the send button only
 * while the description has text. Pressing send shows a network dialog when offline. Otherwise
 * DelayedDialogRunner gets one runnable that resolves the source and calls submitFeedback, and one
 * that reports submitSuccess and finishes. The intent extras are read in onResume, not in
 * onCreate.
 */
package com.vivo.jalsavel.ui;

import app.ui.NightModeUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torviria.widget.dialog.f_2;
import com.vivo.common.BbkTitleView;
import com.vivo.common.animation.BbkTitleViewHoldingLayout;
import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import java.lang.ref.WeakReference;

import com.torviria.widget.dialog.DialogBuilder;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;
import app.netmodel.JalsaVelRequester;
import app.tracking.EventReporter;
import app.ui.DelayedDialogRunner;

import app.netmodel.callback.CorrectNumberCallback;

/**
 * 反馈页面
 *
 */
public class JalsaVelFeedBackActivity extends PhoneVivoBaseActivity {
    private static final String TAG = "JalsaVelFeedBackActivity";

    /**
     * Description field; the send button is enabled only while it holds text.
     */
    EditText contentInput;
    EditText contactInput;
    /**
     * Written only by the CorrectNumberCallback in submitFeedback and read by the result runnable
     * of the send button; it starts false.
     */
    private boolean submitSuccess;
    private String number;
    private String tag;
    /**
     * "1" or "0", set in onResume from the harassment check on tag.
     */
    private String type;
    /**
     * Taken from the intent; when it is empty, the send handler looks it up by number before
     * submitting.
     */
    private String source;

    /**
     * Theme mode read from the intent in onCreate and reapplied on each resume; setFeedbackMode
     * maps it to one of two theme colours.
     */
    private int feedbackMode = 0;

    private TextView headerText;
    /**
     * Receives message 1 from the content watcher and refreshes the send button.
     */
    ActivityHandler handler;
    private f_2 networkDialog = null;
    private BbkTitleViewHoldingLayout titleHolder;

    /**
     * the count of characters that the feedback activity can receive. A feedback can
     * only contain 300 characters at most.
     */
    private static final int MAX_CHARACTER_TOTAL_COUNT = 300;

    /**
     * the count of characters that the contact input can receive.
     */
    private static final int MAX_CHARACTER_LINE_COUNT = 100;

    /**
     * Handles the send button. The network check comes before any work, so pressing send while
     * offline only shows the dialog and the screen stays open.
     */
    private View.OnClickListener rightButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.logDebug(TAG, "FeedNack: ---rightTitleButtonListener");
            boolean connected = JalsaVelUtils.isNetworkAvailable(JalsaVelFeedBackActivity.this);
            if (!connected) {
                showNetworkDialog();
            } else {
                DelayedDialogRunner runner = new DelayedDialogRunner(JalsaVelFeedBackActivity.this);
                runner.executeWithDialog(new Runnable() {
                    @Override
                    public void run() {
                        // An empty source is filled from the first column of the first row
                        // returned for this number by the tmInfoUri provider. A failed query is
                        // logged and leaves source as it was. Whatever value results then goes
                        // through getTmDisplayName before submitFeedback runs.
                        if (TextUtils.isEmpty(source)) {
                            Cursor cursor = null;
                            try {
                                cursor = JalsaVelApp.getInstance().getApplicationContext().getContentResolver()
                                        .query(JalsaVelUtils.tmInfoUri.buildUpon().
                                                        appendQueryParameter("number", number).build(),
                                                null, null, null,
                                                null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    source = cursor.getString(0);
                                }
                            } catch (Exception e) {
                                LogUtils.logError(TAG, "queryTm e:" + e);
                            } finally {
                                // Closes the cursor whether or not the query threw.
                                JalsaVelUtils.closeQuietly(cursor);
                            }
                        }
                        source = JalsaVelUtils.getTmDisplayName(source);
                        submitFeedback();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Both outcomes close the screen after the toast; only a success reports
                        // the click event.
                        if (submitSuccess) {
                            showToast(getString(R.string.feedback_success));
                            EventReporter.reportClickEvent("1");
                        } else {
                            showToast(getString(R.string.feedback_failed));
                        }
                        finish();
                    }
                }, R.string.feedback_submitting_prompt);
            }
        }
    };

    /**
     * Caps the contact field at MAX_CHARACTER_LINE_COUNT: pasting 130 characters keeps the first
     * 100 and shows a toast. The delete fires afterTextChanged again, which then finds 100
     * characters and does nothing. Unlike the content watcher, it does not refresh the send
     * button.
     */
    private void addContactWatcher() {
        if (contactInput == null) {
            return;
        }
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    String text = s.toString();
                    if (text.length() > MAX_CHARACTER_LINE_COUNT) {
                        Toast.makeText(JalsaVelFeedBackActivity.this,
                                getString(R.string.input_too_long, MAX_CHARACTER_LINE_COUNT), Toast.LENGTH_SHORT).show();
                        s.delete(MAX_CHARACTER_LINE_COUNT, text.length());
                    }
                }
            }
        });
    }

    /**
     * Applies the same trimming to the description at MAX_CHARACTER_TOTAL_COUNT, so 320 characters
     * become 300. Message 1 then goes to the handler on every change, including one that empties
     * the field, so the send button follows the current text. Any exception while attaching the
     * watcher is logged.
     */
    private void addContentWatcher() {
        try {
            if (contentInput == null) {
                return;
            }
            contentInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        String text = s.toString();
                        if (text.length() > MAX_CHARACTER_TOTAL_COUNT) {
                            Toast.makeText(JalsaVelFeedBackActivity.this,
                                    getString(R.string.input_too_long, MAX_CHARACTER_TOTAL_COUNT), Toast.LENGTH_SHORT).show();
                            s.delete(MAX_CHARACTER_TOTAL_COUNT, text.length());
                        }
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, "addMessageTextWatcher Error");
        }
    }

    /**
     * Reads both fields, using an empty string for empty input, and passes them with number, type,
     * tag and source to JalsaVelRequester. submitSuccess changes only when the callback runs, so
     * the logged status is whatever value it holds at that moment.
     */
    private void submitFeedback() {
        String descStr = "";
        String contactMethod = "";
        if (contentInput != null && !TextUtils.isEmpty(contentInput.getText())) {
            descStr = contentInput.getText().toString();
        }
        if (contactInput != null && !TextUtils.isEmpty(contactInput.getText())) {
            contactMethod = contactInput.getText().toString();
        }
        JalsaVelRequester.getInstance().correctNumber(this, number,
                contactMethod, descStr, type, tag, source, new CorrectNumberCallback() {
                    @Override
                    public void onResult(boolean result) {
                        submitSuccess = result;
                    }
                });

        LogUtils.logDebug(TAG, "status: " + submitSuccess);
    }

    private void onLeftButtonClicked(View view) {
        onBackPressed();
    }

    /**
     * Builds the offline dialog. Its check-network button opens the system network settings and
     * logs a failure to start them, and its cancel button dismisses it. Touches outside the dialog
     * do not close it.
     */
    private void showNetworkDialog() {
        networkDialog = (f_2) new DialogBuilder(this, -2).setPositiveButton(getString(R.string.check_network),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.NETWORK_SETTINGS");
                            JalsaVelFeedBackActivity.this.startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.logErrorWithThrowable(TAG, "open network settings failed, please check...", e);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        networkDialog.setCanceledOnTouchOutside(false);
        networkDialog.f(false);
        networkDialog.setTitle(getString(R.string.feedback_error_network_title));
        networkDialog.h(getString(R.string.feedback_error_network_message));
        networkDialog.show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getLayoutId() {
        // ROM 13 picks a phone or tablet layout; earlier ROMs share one layout.
        return JalsaVelUtils.isRomVersion13() ?
                (JalsaVelUtils.isTablet() ? R.layout.activity_feedback_rom13_pad : R.layout.activity_feedback_rom13) :
                R.layout.activity_feedback;
    }

    @Override
    public com.vivo.common.animation.BbkTitleViewHoldingLayout getTitleViewHoldingLayout() {
        // Returns null until onCreate has looked up the holding layout after super.onCreate.
        return titleHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        titleHolder = findViewById(R.id.holding_layout);
        initTitleLayout();

        // ROM 13 builds the header from two joined strings. Older ROMs keep the activity_feedback
        // content that getLayoutId returned, with the title wired above.
        if (JalsaVelUtils.isRomVersion13()) {
            headerText = findViewById(R.id.allow_thief_report);
            StringBuilder sb = new StringBuilder(getString(R.string.num_mark_feedback_desc))
                    .append(getString(R.string.name_feedback_desc1));
            headerText.setText(sb);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The theme mode applied here is applied again in onResume.
            feedbackMode = JalsaVelUtils.getCurThemeColor(intent);
            this.setFeedbackMode(feedbackMode);
        }

        // ROM 12 turns on edit mode and shows a text cancel button; other ROMs show a back icon in
        // the left title slot.
        if (JalsaVelUtils.isRomVersion12()) {
            setEditMode(true);
            showTitleLeftButton();
            setTitleLeftButtonText(getString(R.string.title_left_cancel));
            setTitleLeftButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            setTitleLeftButtonClickListener(view -> onLeftButtonClicked(view));
            NightModeUtil.setNightModeOne(getTitleLeftButton());
        } else {
            showTitleLeftButton();
            setTitleLeftButtonIcon(BbkTitleView.TITLE_BTN_BACK);
        }
        setTitle(getString(R.string.feedback_activity_label));
        // The send button gets the listener above here; whether it is enabled is decided in
        // onResume through refreshRightButtonState.
        setTitleRightButtonClickListener(rightButtonListener);
        showTitleRightButton();
        setTitleRightButtonText(getString(R.string.feedback_send));
        NightModeUtil.setNightModeOne(getTitleRightButton());

        contentInput = findViewById(R.id.content);
        contactInput = findViewById(R.id.contact);
        // The handler holds the activity only weakly, so a pending message does not keep a
        // finished activity alive.
        handler = new ActivityHandler(new WeakReference<JalsaVelFeedBackActivity>(this));
        addContentWatcher();
        addContactWatcher();
        EventReporter.reportExposure("1");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume. An empty tag or source becomes an empty string,
        // and type becomes "1" when isHarassmentFlag accepts the tag, else "0".
        Intent intent = getIntent();
        if (intent != null) {
            number = IntentUtils.getStringExtra(intent, "number", "");
            tag = IntentUtils.getStringExtra(intent, "tag", "");
            source = IntentUtils.getStringExtra(intent, "source", "");

            if (TextUtils.isEmpty(tag)) {
                tag = "";
            }

            if (TextUtils.isEmpty(source)) {
                source = "";
            }
            boolean isHarassment = JalsaVelUtils.isHarassmentFlag(tag, this);
            if (isHarassment) {
                type = "1";
            } else {
                type = "0";
            }
        }else {
            // Without an intent, the type defaults to "1" and the other values are empty.
            number = "";
            tag = "";
            type = "1";
            source = "";
        }
        // The number is masked before it is logged.
        LogUtils.logDebug(TAG, "--------onResume-------- number : " + JalsaVelUtils.maskNumber(number) + " , TAG : " + tag + " , mType: " + type + " mSource:" + source);
        refreshRightButtonState();
        // Reapplies the theme mode taken from the intent in onCreate each time the screen resumes.
        setFeedbackMode(feedbackMode);
    }

    @Override
    public void setTheme(int resid) {
        // Only ROM 4 honours the requested theme; elsewhere a fixed base style replaces resid.
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.PhoneVivoBaseActivity);
        }
    }

    /**
     * Stores darkMode through JalsaVelUtils.setMode and maps it to a theme colour: 1 gives colour
     * 1, and any other value, such as the default 0, gives colour 2.
     */
    public void setFeedbackMode(int darkMode) {
        JalsaVelUtils.setMode(darkMode);
        if (darkMode == 1) {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 1);
        } else {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 2);
        }
    }

    /**
     * Send is enabled as soon as the description holds any character; spaces count too, since only
     * emptiness is tested.
     */
    protected void refreshRightButtonState() {
        if (TextUtils.isEmpty(contentInput.getText())) {
            setTitleRightButtonEnable(false);
        } else {
            setTitleRightButtonEnable(true);
        }
    }

    /**
     * Built in onCreate with the default constructor, so it runs on the main thread's looper and
     * turns message 1 into a send-button refresh. Other message codes are ignored, and nothing
     * happens once the activity has been collected.
     */
    private static class ActivityHandler extends Handler {
        private WeakReference<JalsaVelFeedBackActivity> activityRef;

        public ActivityHandler(WeakReference<JalsaVelFeedBackActivity> ref) {
            this.activityRef = ref;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    JalsaVelFeedBackActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.refreshRightButtonState();
                    }
                    break;
            }
        }
    }
}
