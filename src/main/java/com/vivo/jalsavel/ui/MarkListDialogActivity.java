/*
 * Shows a dialog that lets the user put a category mark on one phone number, passed in the
 * launching intent. A background HandlerThread reads the number's existing mark and the
 * harassment-block switch from content providers. It hands them to a main-looper handler, which
 * builds and shows the list. The user's choice goes back to the worker thread, which inserts,
 * updates or deletes the mark row, adjusts the block list through a provider call, optionally
 * uploads the mark, and posts a result toast to the main thread. When the list dialog closes, a
 * guide dialog toward the call-block settings may be shown once, tracked by a preference flag;
 * otherwise the activity finishes.
 */
package com.vivo.jalsavel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.torviria.widget.about.ClickableSpanTextView;
import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.province_list_update.H3pLog;

import app.netmodel.callback.MarkNumberCallback;
import com.torviria.widget.dialog.DialogBuilder;
import app.netmodel.JalsaVelRequester;
import app.tracking.EventReporter;
import app.jalsavel.util.BroadcastUtils;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 标记弹窗
 */
public class MarkListDialogActivity extends Activity implements ListAndInputDialog.Callback ,
        CommShareManager.CommShareListener {

    /**
     * Provider table holding one mark row per number; deleteMark deletes from it and then notifies
     * observers through this same URI.
     */
    public static final Uri customerUri = Uri.parse("content://jalsavel/customer");
    /**
     * Provider reached only through ContentResolver.call with the methods "remove_from_black_list"
     * and "add_black_list"; each reply Bundle carries an int under "result".
     */
    private static final Uri blockListUri = Uri.parse("content://com.android.incallui.numberblock");
    /**
     * Normalized in onCreate, which finishes the activity when the result is empty, so the later
     * worker steps run with a non-empty number.
     */
    private String number = null;
    private ListAndInputDialog listDialog;
    private String[] flagItems;
    /**
     * True when the number already had a stored mark; it makes buildFlagItems add a "remove" row
     * at index 0 and makes markAndUpload update the row instead of inserting one.
     */
    private boolean isModify = false;
    /**
     * Display name of the existing mark, or empty when the number has none.
     */
    private String customText = null;
    /**
     * Code from getFlagCode, -1 when there is no existing mark; markAndUpload and deleteMark use
     * it as the "from" type for reporting and to decide on block-list removal (codes 1 and 2).
     */
    private int checkedItem = -1;
    /**
     * Read once in onCreate; when false, markAndUpload returns before uploading or reporting, and
     * the guide dialog gets agreement links.
     */
    private boolean mannersMode = false;
    /**
     * Runs all provider I/O on the "markNumber" thread, one message at a time, so a mark and a
     * delete never run concurrently.
     */
    private WorkerHandler workerHandler;
    private HandlerThread handlerThread;
    /**
     * Main-looper handler for the auto-finish timer and for showing the list once the worker's
     * query is done.
     */
    private UiHandler uiHandler;

    private SystemDialogReceiver systemDialogReceiver;
    /**
     * Slot extra from the intent; onDismiss considers the guide dialog only when this is
     * non-empty.
     */
    private String simInfo;
    private f_2 guidDialog;

    private View guidView;
    /**
     * Set only when a built-in category is picked; the remove and custom rows leave it unchanged,
     * so onDismiss sees the last built-in choice or null.
     */
    private String lastFlagType;

    /**
     * Set when an agreement link in the guide dialog is tapped, so onPause keeps the guide dialog
     * open while the explain screen covers this activity.
     */
    private boolean linkClicked = false;
    /**
     * Harassment-block switch state read by the worker query; a true value stops onDismiss from
     * offering the guide dialog.
     */
    private boolean isCallBlockSettingOn = false;
    boolean customTextSet = false;

    /**
     * Every finish path, including the 2000 ms timer and the guide dialog's dismiss listener, ends
     * with this slide-out exit animation and no enter animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.out_of_the_screen_slide);
    }


    @Override
    public void onCommShareChanged() {
        // Only reachable on tablets, where onCreate registers this activity as a listener.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and orientation are applied before any check that may finish early.
        JalsaVelUtils.adjustOrientation(this);
        if (JalsaVelUtils.isTablet()) {
            CommShareManager.addListener(this);
        }
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Theme value 1 maps to color 1; any other value, including an unknown one, maps to color
        // 2.
        int curTheme = JalsaVelUtils.getCurThemeColor(intent);
        JalsaVelUtils.setMode(curTheme);
        if (curTheme == 1) {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 1);
        } else {
            JalsaVelUtils.setThemeColor(getApplicationContext(), 2);
        }
        mannersMode = JalsaVelUtils.isJalsaVelEnabled(this);
        number = IntentUtils.getStringExtra(intent, "com.android.icontacts.manners_number", "");
        // Normalization runs before the emptiness check, so a number that normalizes to empty also
        // finishes the activity.
        number = JalsaVelUtils.normalizeNumber(number, true,this);
        simInfo = IntentUtils.getStringExtra(intent, "sim_info", "");
        LogUtils.logInfo( "MarkListDialogActivity", "getStringExtra sim_info " + simInfo);
        if (TextUtils.isEmpty(number)) {
            finish();
            return;
        }

        // onDestroy also runs after the early returns above, when no receiver was registered yet;
        // its unregister call sits in a try block.
        systemDialogReceiver = new SystemDialogReceiver();
        BroadcastUtils.registerReceiver(this, systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // Both handlers hold only a weak reference and drop their message when it is cleared, so
        // queued work does not keep a finished activity alive.
        uiHandler = new UiHandler(Looper.getMainLooper(), new WeakReference<>(this));
        handlerThread = new HandlerThread("markNumber");
        handlerThread.start();
        workerHandler = new WorkerHandler(handlerThread.getLooper(), new WeakReference<>(this));

        // Starts the lookup; its outcome comes back as UiHandler.MSG_SHOW_MARK_LIST carrying a
        // Bundle.
        workerHandler.obtainMessage(WorkerHandler.MSG_QUERY_CUSTOM_DATA,number).sendToTarget();

        // Safety timer: if the list has not been shown within 2000 ms, the activity finishes;
        // showMarkList removes this message once the dialog is about to show.
        uiHandler.sendEmptyMessageDelayed(UiHandler.MSG_FINISH, 2000L);
    }

    @Override
    protected void onDestroy() {
        // handlerThread stays null when onCreate finished early, so this block is skipped then.
        // Pending worker messages are dropped before quitSafely, so no queued mark or delete runs
        // after destruction.
        if (handlerThread != null && handlerThread.isAlive()) {
            workerHandler.removeCallbacksAndMessages(null);
            handlerThread.quitSafely();
        }
        if (JalsaVelUtils.isTablet()) {
            CommShareManager.removeListener(this);
        }
        try {
            BroadcastUtils.unregisterReceiver(this,systemDialogReceiver);
        } catch (Exception e) {
            LogUtils.logError( "MarkListDialogActivity", e.toString());
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss() {
        // Called when the list dialog closes; it either shows the guide dialog toward call-block
        // settings or finishes.
        LogUtils.logInfo( "MarkListDialogActivity", "showGuid2CallBlockSettingDialog isNeed "
                + isGuidToCallBlockSet(this)
                + " IsCallBlockSettingOn " + isCallBlockSettingOn);

        // The guide is offered at most once, since showGuidDialog sets this flag, and only when
        // the intent carried a slot.
        if (!isGuidToCallBlockSet(this) && !TextUtils.isEmpty(simInfo)) {
            // Models where isSupportedModel is false offer it for spam, fraud or advertising;
            // supported models offer it only for advertising. For example, spam picked on a
            // supported model falls through to finish().
            if (!JalsaVelUtils.isSupportedModel()?
                    TextUtils.equals(getString(R.string.call_block_setting_type_spam), lastFlagType) ||
                            TextUtils.equals(getString(R.string.call_block_setting_type_fraud), lastFlagType) ||
                            TextUtils.equals(getString(R.string.call_block_setting_type_advertising), lastFlagType)
            :
                    TextUtils.equals(getString(R.string.call_block_setting_type_advertising), lastFlagType)) {
                // Only when the block switch read at start was off and harass optimization is on;
                // tablets finish instead of showing the guide.
                if (!isCallBlockSettingOn && JalsaVelUtils.isHarassOptimize(this)) {
                    if (JalsaVelUtils.isTablet()) {
                        finish();
                        return;
                    }
                    // The return keeps the activity open; the guide dialog's dismiss listener
                    // finishes it later.
                    showGuidDialog(this, lastFlagType);
                    return;
                }
            }
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Leaving the screen closes the list dialog. It also closes the guide dialog, unless an
        // agreement link just opened another screen.
        super.onPause();

        if (listDialog != null) {
            listDialog.dismiss2();
        }

        if (guidDialog != null && !linkClicked) {
            guidDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Runs after the pause that opened the explain screen, so clearing the flag here lets a
        // later pause dismiss the guide dialog again.
        super.onSaveInstanceState(outState);
        if (linkClicked) {
            linkClicked = false;
        }
    }

    /**
     * Main-thread side: MSG_FINISH comes from the onCreate timer, and MSG_SHOW_MARK_LIST carries
     * the worker's query results.
     */
    private static class UiHandler extends Handler {

        public static final int  MSG_FINISH = 1;
        public static final int  MSG_SHOW_MARK_LIST = 2;

        private WeakReference<MarkListDialogActivity> activityRef;

        UiHandler(Looper looper, WeakReference<MarkListDialogActivity> activityRef) {
            super(looper);
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {
            MarkListDialogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_FINISH:
                    activity.finish();
                    break;
                case MSG_SHOW_MARK_LIST:
                    Bundle data = msg.getData();
                    // The query may finish after the timer or the user closed the activity;
                    // showing a dialog then would attach to a dead window.
                    if (data != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        // The fields are copied before showMarkList because buildFlagItems and the
                        // dialog constructor read them.
                        activity.isModify = (data.getInt("isModify") == 1);
                        activity.checkedItem = data.getInt("checkItem");
                        activity.customText = data.getString("customText");
                        activity.isCallBlockSettingOn = data.getBoolean("isCallBlockSettingOn");
                        activity.showMarkList();
                    }
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Background side of the activity; every provider read and write happens here, and results go
     * back through uiHandler posts or messages.
     */
    private static class WorkerHandler extends Handler {

        private WeakReference<MarkListDialogActivity> activityRef;
        public static final int MSG_DELETE_MARK_RECORD = 1;
        public static final int MSG_MARK_RECORD = 2;
        public static final int MSG_CUSTOM_RECORD = 3;
        public static final int MSG_QUERY_CUSTOM_DATA = 4;
        public static final int MSG_DELETE_UNREAD_MARK_RECORD = 5;

        /**
         * Update target used to flag this number's notice as read.
         */
        private static final Uri smartAnswerUri = Uri.parse("content://smart_answer/update_number_mark_is_read");
        /**
         * Single-row provider whose "harassment_block_key" column holds the switch state as text.
         */
        public static final Uri  harassmentBlockUri = Uri.parse("content://call_block_setting/harassment_block_key");

        WorkerHandler(Looper looper, WeakReference<MarkListDialogActivity> activityRef) {
            super(looper);
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(Message msg) {

            MarkListDialogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // An empty number skips the update; any provider failure is only logged, and the
                // flow goes on.
                case MSG_DELETE_UNREAD_MARK_RECORD:
                    String strnumber = (String) msg.obj;
                    if (TextUtils.isEmpty(strnumber)) {
                        break;
                    }
                    try {
                        ContentValues values = new ContentValues();
                        values.put("is_jalsavel_notice_read", 1);
                        Context context = JalsaVelUtils.getNonNullContext(null).getApplicationContext();
                        int updatenum = context.getContentResolver().update(smartAnswerUri,values,"number= ?",new String[] {strnumber});
                        LogUtils.logDebug("MarkListDialogActivity", "handleMessage: :" + updatenum);
                    } catch (Exception e) {
                        LogUtils.logError("MarkListDialogActivity", "handleMessage:" + e);
                    }
                    break;
                case MSG_DELETE_MARK_RECORD:
                    // deleteMark runs here on the worker thread; postMarkResult moves the toast
                    // and dismissal to the main thread.
                    int deleteResult = activity.deleteMark();
                    activity.postMarkResult(deleteResult);
                    break;
                // Built-in and custom marks share one path; msg.obj is the item's display text or
                // the user's typed text, used as the flag type.
                case MSG_MARK_RECORD:
                case MSG_CUSTOM_RECORD:
                    String flagType = (String) msg.obj;
                    int markResult = activity.markAndUpload(activity.number, flagType);
                    activity.showMarkResultToast(markResult);
                    break;
                case MSG_QUERY_CUSTOM_DATA:
                    Cursor cursor = null;
                    Cursor cursorharass= null;
                    String queryNumber = (String) msg.obj;
                    // A null number becomes "" so the length check below cannot throw.
                    if (queryNumber == null) {
                        queryNumber = "";
                    }
                    String customText = "";
                    boolean isModify = false;
                    try {
                        // Numbers of 7 or more characters use the PHONE_NUMBERS_EQUAL SQL
                        // function, so formatting differences still match; shorter ones need exact
                        // equality. For example, "12345" (5 chars) uses " number = ? ".
                        int markNumberLength = 7;
                        String queryNumberCol = queryNumber.length() >=  markNumberLength
                                ? " PHONE_NUMBERS_EQUAL(number, ?) " : " number = ? ";
                        cursor = activity.getContentResolver().query(Uri.parse("content://jalsavel/customer/"),
                                new String[]{"number",
                                        "flag_type"},
                                queryNumberCol,
                                new String[]{queryNumber}, null);
                        // Only the first matching row counts. On a query exception, customText
                        // stays "" and isModify stays false, so the list opens as if the number
                        // were unmarked.
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            customText = JalsaVelUtils.getFlagTypeName(cursor.getString(cursor.getColumnIndex("flag_type")),
                                    activity);
                            isModify = true;
                        } else {
                            customText = "";
                            isModify = false;
                        }
                    } catch (Exception e) {
                        LogUtils.logError( "MarkListDialogActivity", e.toString());
                    } finally {
                        JalsaVelUtils.closeQuietly(cursor);
                    }

                    // Stays false when the provider is missing, the query fails or the cursor is
                    // empty; only the exact string "true" turns it on.
                    boolean isCallBlockSettingOn = false;
                    //查询骚扰拦截开关状态
                    try {
                        cursorharass = activity.getContentResolver().query(harassmentBlockUri,
                                null, null, null);
                        if (cursorharass != null && cursorharass.moveToFirst()) {
                            String shouldBlock = cursorharass.getString(cursorharass.getColumnIndexOrThrow(
                                    "harassment_block_key"));
                            isCallBlockSettingOn = TextUtils.equals("true", shouldBlock);
                        }
                        LogUtils.logDebug("MarkListDialogActivity", "handleMessage isCallBlockSettingOn " + isCallBlockSettingOn);
                    } catch(Exception e) {
                        LogUtils.logErrorWithThrowable("MarkListDialogActivity", " catch queryHarassmentSetting exception ", e);
                    } finally {
                        JalsaVelUtils.closeQuietly(cursorharass);
                    }
                    // checkItem is computed here from the looked-up name; getFlagCode reads only
                    // string resources, so it is usable off the main thread.
                    Message m = activity.uiHandler.obtainMessage(UiHandler.MSG_SHOW_MARK_LIST);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isModify", isModify ? 1 : 0);
                    bundle.putString("customText", customText);
                    bundle.putInt("checkItem", activity.getFlagCode(customText, isModify));
                    bundle.putBoolean("isCallBlockSettingOn", isCallBlockSettingOn);
                    m.setData(bundle);
                    m.sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 处理二级弹窗点击事件
     * @param isList true 表示列表，false表示自定义输入界面
     * @param isPositive true 表示点击确认按钮
     */
    @Override
    public void onResult(boolean isList, boolean isPositive) {
        // Button callback from ListAndInputDialog; does nothing before showMarkList has created
        // the dialog.
        if (listDialog == null) {
            return;
        }
        LogUtils.logInfo("MarkListDialogActivity", "onButtonClick()" + " called with: "
                + "isList = [" + isList + "], "
                + "isPositive = [" + isPositive + "]");
        if (isList) {
            //列表界面
            if (!isPositive) {
                // The list's positive button has no action here; only cancel closes the dialog.
                listDialog.dismiss2();
            }
        } else {
            //输入界面
            if (isPositive) {
                String inputText = listDialog.getInputText();
                // Empty input sends nothing, and the input view stays open.
                if (!TextUtils.isEmpty(inputText)) {
                    workerHandler.obtainMessage(WorkerHandler.MSG_CUSTOM_RECORD, inputText).sendToTarget();
                }
            } else {
                // Cancelling custom input goes back to the list instead of closing the dialog.
                listDialog.switchToList2();
            }
        }

    }

    /**
     * 处理列表项点击回调
     */
    @Override
    public void onItemSelected(int index) {
        // Row indexes follow buildFlagItems: with a mark, there are 8 rows (0 = remove, 1–6 =
        // categories, 7 = custom); without one, there are 7 rows (0–5 = categories, 6 = custom).
        if (listDialog == null || flagItems == null) {
            return;
        }
        LogUtils.logDebug("MarkListDialogActivity", "onItemClick() called with: i = [" + index + "]");
        // Index 0 means "remove" only when isModify is set; otherwise index 0 is the first
        // category and falls through to the marking branch.
        if (isModify && index == 0) {
            //取消标记
            workerHandler.obtainMessage(WorkerHandler.MSG_DELETE_MARK_RECORD)
                    .sendToTarget();
        } else if (index == flagItems.length - 1) {
            //自定义标记
            listDialog.switchToInput2();
        } else {
            // lastFlagType is recorded for onDismiss's guide decision, while the message is
            // processed asynchronously.
            workerHandler.obtainMessage(WorkerHandler.MSG_MARK_RECORD, flagItems[index])
                    .sendToTarget();
            lastFlagType = flagItems[index];
        }
    }


    @Override
    public void onTextSubmitted(String text) {
        // Text is sent without an emptiness check; markAndUpload returns -1 for empty text, which
        // shows the failure toast.
        customTextSet = true;
        workerHandler.obtainMessage(WorkerHandler.MSG_CUSTOM_RECORD, text).sendToTarget();
    }


    private void postMarkResult(final int result) {
        // Called on the worker thread; the toast and dialog dismissal must run on the main thread.
        uiHandler.post(() -> onMarkResult(result));
    }

    private void onMarkResult(int result) {
        // Results come from deleteMark: 0 means deleted, 2 means deleted and removed from the
        // block list. For -1, no toast is shown, but the dialog still closes.
        if (result == 0) {
            Toast.makeText(this, R.string.unset_number_mark, Toast.LENGTH_SHORT).show();
        } else if (result == 2) {
            Toast.makeText(this,
                    R.string.unset_number_mark_and_sync_black_list, Toast.LENGTH_SHORT)
                    .show();
        }
        if (listDialog != null) {
            listDialog.dismiss2();
        }
    }

    private void showGuidDialog(Context context, String flagType) {
        // Title and message follow the flag type; any type other than spam, fraud or advertising
        // returns before building a dialog.
        String title;
        String message;
        if (TextUtils.equals(flagType, getString(R.string.call_block_setting_type_spam))) {
            title = getString(R.string.guid_harass_title);
            message = getString(R.string.guid_harass_message);
        } else if (TextUtils.equals(flagType, getString(R.string.call_block_setting_type_fraud))) {
            title = getString(R.string.guid_fraud_title);
            message = getString(R.string.guid_fraud_message);
        } else if (TextUtils.equals(flagType, getString(R.string.call_block_setting_type_advertising))) {
            title = getString(R.string.guid_advertising_title);
            message = getString(R.string.guid_advertising_message);
        } else {
            return;
        }

        guidDialog = (f_2) new DialogBuilder(this, -2)
                .setPositiveButton(getString(R.string.open_setting), (dialog, which) -> {
                    // Outside manners mode, the setting that enables the service's query is
                    // switched on before the settings screen opens.
                    if (!mannersMode) {
                        JalsaVelUtils.setJalsaVelQuery(context, true, false, "guid_dialog");
                    }
                    try {
                        Intent intent = new Intent("android.incallui.action.SHOW_CALL_BLOCK_SETTINGS");
                        // 若未取到卡槽信息，传默认卡槽
                        if (TextUtils.isEmpty(simInfo)) {
                            intent.putExtra("sim_info", "0");
                        } else {
                            intent.putExtra("sim_info", simInfo);
                        }
                        intent.putExtra("flag_type", flagType);
                        JalsaVelUtils.putThemeExtras(
                                intent, JalsaVelUtils.isModeTwo() ? 2 : 1);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.logErrorWithThrowable("MarkListDialogActivity", "setPositiveButton -- error ", e);
                    }

                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create();

        guidDialog.setTitle(title);
        // Every dismissal of the guide dialog, from either button or from onPause, finishes this
        // activity.
        guidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        if (!mannersMode) {
            // Outside manners mode, the message gets a second line naming the user agreement and
            // the privacy policy, each made clickable below.
            StringBuilder spannableStringBase = new StringBuilder(message);

            String userAgreement = getString(R.string.call_assistant_user_agreement_title);
            String privacyPolicy =  getString(R.string.call_assistant_privacy_agreement_title);
            spannableStringBase.append(System.lineSeparator());
            spannableStringBase.append(getString(R.string.guid_dialog_harass_local_click_message, userAgreement, privacyPolicy));
            // 选择文字范围：用户协议
            int spanStart1 = spannableStringBase.indexOf(userAgreement);
            int spanEnd1 = spannableStringBase.indexOf(userAgreement) + userAgreement.length();
            // 选择文字范围：个人信息保护政策
            int spanStart2 = spannableStringBase.indexOf(privacyPolicy);
            int spanEnd2 = spannableStringBase.indexOf(privacyPolicy) + privacyPolicy.length();
            new ClickableSpanTextView(this);
            SpannableString spannableString = new SpannableString(spannableStringBase);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Set before launching so the pause caused by the new screen keeps the guide
                    // dialog open.
                    linkClicked = true;
                    int version = JalsaVelUtils.getAgreementVersion(context);
                    // Agreement version 0 opens the general explain screen with a source tag; any
                    // other version opens the detail screen directly.
                    if (version == 0) {
                        JalsaVelUtils.startExplainActivity(context, "agreement", "agreement", "call_block_setting_guid_dialog");
                    } else {
                        JalsaVelUtils.startExplainDetailActivity(context, "agreement");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link color depends on the ROM: foldable ROM 14 uses the light theme
                    // color, other ROM 14 builds use it by mode, and older ROMs use the default
                    // link color. Underlines are always removed.
                    if (JalsaVelUtils.isRomVersion14()) {
                        if (JalsaVelUtils.isFoldableRom()) {
                            ds.setColor(getColor(R.color.vigour_main_theme_color_light));
                        } else {
                            ds.setColor(JalsaVelUtils.isModeTwo() ? getColor(R.color.fold_thin_screen_color_theme) : JalsaVelUtils.getDefaultLinkColor());
                        }
                    } else {
                        ds.setColor(JalsaVelUtils.getDefaultLinkColor());
                    }
                    ds.setUnderlineText(false);
                }
            }, spanStart1, spanEnd1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    int version = JalsaVelUtils.getAgreementVersion(context);
                    linkClicked = true;
                    LogUtils.logInfo("MarkListDialogActivity",  "spannabledesc " + " -- click");
                    if (version == 0) {
                        JalsaVelUtils.startExplainActivity(context, "privacy", "privacy", "call_block_setting_guid_dialog");
                    } else {
                        JalsaVelUtils.startExplainDetailActivity(context, "privacy");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(JalsaVelUtils.getDefaultLinkColor());
                    ds.setUnderlineText(false);
                }
            }, spanStart2, spanEnd2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // ROM 14 uses its own content layout; both layouts are expected to contain
            // vigour_message_view.
            if (JalsaVelUtils.isRomVersion14()) {
                guidView = View.inflate(this, R.layout.guid_dialog_harass_content_local_new, null);
            } else {
                guidView = View.inflate(this, R.layout.guid_dialog_harass_content_local, null);
            }

            if (guidView != null) {
                ClickableSpanTextView messageTv = guidView.findViewById(R.id.vigour_message_view);
                // ClickableSpan taps are delivered only when the TextView has LinkMovementMethod.
                messageTv.setMovementMethod(LinkMovementMethod.getInstance());
                messageTv.setText(spannableString);
            }
            guidDialog.i(guidView);
        } else {
            guidDialog.h(message);
        }
        EventReporter.reportExpressAgreement(flagType, mannersMode);
        // Touching outside or pressing back does not close the guide dialog; only its buttons or
        // onPause do.
        guidDialog.setCanceledOnTouchOutside(false);
        guidDialog.setCancelable(false);
        guidDialog.show();
        // The flag is set as soon as the guide is shown, so onDismiss never offers it again on
        // this device.
        setNeedGuidToCallBlockSetting(this, true);
    }
    /**
     * Called from the worker thread. Codes come from markAndUpload: 0 = marked, 1 = marked and
     * added to the block list, 2 = marked and removed from it. Any other code shows a failure
     * toast and leaves the dialog open for another try.
     */
    private void showMarkResultToast(final int markResult) {
        final Context context = JalsaVelUtils.getNonNullContext(this);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (markResult == 0) {
                    Toast.makeText(context, R.string.set_number_mark, Toast.LENGTH_SHORT).show();
                    if (listDialog != null) {
                        // The dismissal waits 300 ms when isDelayDismiss is true, and 0 ms
                        // otherwise.
                        listDialog.dismissDelayed(!JalsaVelUtils.isDelayDismiss()? 0L : 300L);
                    }
                } else if (markResult == 1) {
                    Toast.makeText(context, R.string.set_number_mark_and_add_black_list, Toast.LENGTH_SHORT).show();
                    if (listDialog != null) {
                        listDialog.dismissDelayed(!JalsaVelUtils.isDelayDismiss()? 0L : 300L);
                    }
                } else if (markResult == 2) {
                    Toast.makeText(context, R.string.set_number_mark_and_sync_black_list, Toast.LENGTH_SHORT).show();
                    if (listDialog != null) {
                        listDialog.dismissDelayed(!JalsaVelUtils.isDelayDismiss()? 0L : 300L);
                    }
                } else {
                    Toast.makeText(context, R.string.set_number_mark_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns -1 on empty input or a failed write, 0 when the row was stored, 1 when the number
     * was also added to the block list, and 2 when it was also removed from it. For example, with
     * existing code 2, picking a category whose masked name is neither "1xxx" nor "4xxx" updates
     * the row, and a removal result of 1 turns 0 into 2.
     */
    private int markAndUpload(String number, String flagType) {
        LogUtils.logDebug("MarkListDialogActivity", "markAndUpload: number = " +
                JalsaVelUtils.maskNumber(number) + ", flagType = " + flagType
                + " mLastCheckedItem " + checkedItem);
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(flagType)) {
            return -1;
        }
        Context context = JalsaVelUtils.getNonNullContext(this);

        // The pre-change code is captured before anything is written; it is the "from" side of the
        // report.
        int fromNumberType = checkedItem;
        String flagTypeString = JalsaVelUtils.getFlagTypeMaskedName(flagType, this);


        int result = -1;
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("flag_type", flagTypeString);
        LogUtils.logDebug("MarkListDialogActivity", "markAndUpload: flagTypeString " +
                flagTypeString + " mIsModify " + isModify);
        try {
            // A new mark is inserted. An existing one is updated by exact number equality, unlike
            // the loose query used to find it.
            if (!isModify) {
                Uri uri = getContentResolver().insert(JalsaVelUtils.customerUri, values);
                if (uri != null) {
                    result = 0;
                }
            } else {
                int updateRet = getContentResolver().update(JalsaVelUtils.customerUri,
                        values,
                        "number=?",
                        new String[]{number});
                if (updateRet > 0) {
                    result = 0;
                    // Removal is tried only when the old code was 1 or 2 and the new masked name
                    // is neither "1xxx" nor "4xxx"; any removal result other than 1 keeps 0.
                    if (fromNumberType == 1 || fromNumberType == 2) {
                        if (!TextUtils.equals("1xxx", flagTypeString) &&
                                !TextUtils.equals("4xxx", flagTypeString)) {
                            result = removeFromBlackList(context, number) == 1 ? 2 : result;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError("MarkListDialogActivity", e.toString());
        }
        LogUtils.logDebug("MarkListDialogActivity", "markAndUpload: result  " + result);

        // Only a successful write leading to 0 goes on to the add step; "1xxx" or "4xxx" with
        // harass optimization on adds the number, and result 1 replaces 0.
        if (result == 0) {
            try {
                if (TextUtils.equals("1xxx", flagTypeString) ||
                        TextUtils.equals("4xxx", flagTypeString)) {
                    boolean isHarassbolean = JalsaVelUtils.isHarassOptimize(this);
                    if (isHarassbolean) {
                        LogUtils.logDebug("MarkListDialogActivity", "markAndUpload add black start");
                        // The number is also passed as the entry's name.
                        result = addToBlackList(context, number, number) == 1 ? 1 : result;
                        LogUtils.logDebug("MarkListDialogActivity", "markAndUpload ADD black start" + result);
                    }
                }
            } catch (Exception e) {
                LogUtils.logError("MarkListDialogActivity", e.toString());
            }
        }
        // Outside manners mode, the method stops here: no upload and no type report.
        if (!mannersMode) {
            return result;
        }

        String callLog[] = JalsaVelUtils.queryLastCallInfo(context, number);
        int markName = JalsaVelUtils.getFlagTypeCode(flagType, this);
        // The upload runs regardless of the local result. Its callback toasts through the
        // application instance on the main thread, so it does not depend on this activity still
        // existing.
        JalsaVelRequester.getInstance().markNumber(context, number, String.valueOf(markName), flagType, callLog, new MarkNumberCallback() {
            @Override
            public void onResult(final boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            Toast.makeText(JalsaVelApp.getInstance(), JalsaVelApp.getInstance().getString(R.string.mark_number_upload_succ, number), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(JalsaVelApp.getInstance(), JalsaVelApp.getInstance().getString(R.string.mark_number_upload_fail, number), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // The type change is reported only while the result is still 0; results 1 and 2 skip the
        // report.
        if (result == 0) {

            // Without a prior mark from the list query, the "from" level is looked up again from
            // the provider and stays -1 when that finds nothing.
            if (fromNumberType == -1) {
                String queriedFlagType = JalsaVelUtils.queryFlagType(this, number);
                if (!TextUtils.isEmpty(queriedFlagType)) {
                    fromNumberType = JalsaVelUtils.getFlagTypeLevel(queriedFlagType);
                }
            }
            int toNumberType =  JalsaVelUtils.getFlagTypeRank(flagType, context);
            EventReporter.reportNumberType(String.valueOf(fromNumberType),String.valueOf(toNumberType));
        }

        return result;
    }

    /**
     * Returns -1 when no row was deleted or an exception occurred, 0 when the mark was deleted,
     * and 2 when the number was also removed from the block list (old code 1 or 2 with removal
     * result 1).
     */
    private int deleteMark() {
        int result = -1;
        try {
            if (getContentResolver().delete(customerUri, "number=?", new String[]{number}) > 0) {
                // Observers of the customer table are told the row is gone, without a sync
                // request.
                getContentResolver().notifyChange(customerUri, null, false);
                Context context = JalsaVelUtils.getNonNullContext(this);
                int fromNumberType = checkedItem;
                result = 0;
                if (fromNumberType == 1 || fromNumberType == 2) {
                    if (removeFromBlackList(context, number) == 1) {
                        result = 2;
                    }
                }
                // The "to" level is taken from whatever flag type the provider reports after the
                // delete.
                String flagType = JalsaVelUtils.queryFlagType(this, number);
                int toNumberType = JalsaVelUtils.getFlagTypeLevel(flagType);
                EventReporter.reportNumberType(String.valueOf(fromNumberType),String.valueOf(toNumberType));
            }
        } catch (Exception e) {
            LogUtils.logError("MarkListDialogActivity", e.toString());
        }
        return result;
    }
    /**
     * Returns the provider's "result" int, or -1 when the key is absent. A null reply Bundle
     * throws a NullPointerException here, which is caught, logged and leaves -1.
     */
    private int removeFromBlackList(Context context, String number) {
        context = JalsaVelUtils.getNonNullContext(context);
        int result = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            Bundle extras = new Bundle();
            extras.putString("number", number);
            Bundle outBundle = resolver.call(blockListUri, "remove_from_black_list", null, extras);
            result = outBundle.getInt("result", -1);
        } catch (Exception e) {
            H3pLog.error("MarkListDialogActivity","deleteFromBlackList: " + e.toString());
        }
        return result;
    }
    /**
     * Same contract as removeFromBlackList: the provider's "result" int, or -1 on a missing key, a
     * null reply or an exception.
     */
    private int  addToBlackList(Context context, String number, String name) {

        context = JalsaVelUtils.getNonNullContext(context);
        int result = -1;
        try {
            ContentResolver resolver = context.getContentResolver();
            Bundle extras = new Bundle();
            extras.putString("number", number);
            extras.putString("name", name);
            Bundle outBundle = resolver.call(blockListUri, "add_black_list", null, extras);
            result = outBundle.getInt("result", -1);
        } catch (Exception e) {
            H3pLog.error("MarkListDialogActivity","addBlackList: " + e.toString());
        }
        return result;
    }

    /**
     * Runs on the main thread after the worker query. The notice-read update is queued to the
     * worker, and the finish timer is cancelled before the dialog shows so the activity stays open
     * while the user chooses.
     */
    private void showMarkList() {
        LogUtils.logDebug("MarkListDialogActivity", "showMarkList: isModify = "
                + isModify + ", checkedItem = " + checkedItem);
        workerHandler.obtainMessage(WorkerHandler.MSG_DELETE_UNREAD_MARK_RECORD,number).sendToTarget();
        uiHandler.removeMessages(UiHandler.MSG_FINISH);
        //更新flagItems
        buildFlagItems();
        listDialog = new ListAndInputDialog(this,
                flagItems, checkedItem, mannersMode, isModify, customText, this);
        listDialog.show2();
    }

    /**
     * Maps a mark's display name to a code: spam 1, fraud 2, advertising 3, scare 4, shoplist 5,
     * trusting 6, and 7 for any other text such as a custom mark. It returns -1 when there is no
     * existing mark or the name is empty.
     */
    private int getFlagCode(String flagType, boolean isModify) {
        if (TextUtils.isEmpty(flagType) || !isModify) {
            return -1;
        }
        if (getString(R.string.call_block_setting_type_advertising).equals(flagType)) {
            return 3;
        } else if (getString(R.string.call_block_setting_type_scare).equals(flagType)) {
            return 4;
        } else if (getString(R.string.call_block_setting_type_fraud).equals(flagType)) {
            return 2;
        } else if (getString(R.string.call_block_setting_type_shoplist).equals(flagType)) {
            return 5;
        } else if (getString(R.string.call_block_setting_type_spam).equals(flagType)) {
            return 1;
        } else if (getString(R.string.call_block_setting_type_trusting).equals(flagType)) {
            return 6;
        } else {
            return 7;
        }
    }

    /**
     * Fills 8 rows when a mark exists and 7 otherwise; the custom row is always last, which
     * onItemSelected relies on.
     */
    private void buildFlagItems() {
        flagItems = new String[isModify ? 8 : 7];
        int index = 0;
        if (isModify) {
            flagItems[index++] = getString(R.string.call_block_setting_remove);
        }
        flagItems[index++] = getString(R.string.call_block_setting_type_spam);
        flagItems[index++] = getString(R.string.call_block_setting_type_fraud);
        flagItems[index++] = getString(R.string.call_block_setting_type_advertising);
        flagItems[index++] = getString(R.string.call_block_setting_type_scare);
        flagItems[index++] = getString(R.string.call_block_setting_type_shoplist);
        flagItems[index++] = getString(R.string.call_block_setting_type_trusting);
        flagItems[index] = getString(R.string.dialog_item_custom);
    }

    /**
     * Closes the list dialog when the Home key or the recent-apps view triggers a close of system
     * dialogs; other reasons, and broadcasts arriving before the dialog exists, are ignored.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsValue = "recentapps";
        final String homeKeyValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listDialog == null) {
                return;
            }
            String action = intent.getAction();
            if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(action)) {
                String reason = IntentUtils.getStringExtra(intent, "reason", "");
                if (reason != null) {
                    if (reason.equals(homeKeyValue)) {
                        listDialog.dismiss2();
                    } else if (reason.equals(recentAppsValue)) {
                        listDialog.dismiss2();
                    }
                }
            }
        }
    }

    /**
     * Returns false when preferences are unavailable, so the guide can still be offered in that
     * state.
     */
    private boolean isGuidToCallBlockSet(Context context) {
        SharedPreferences pref = FbeUtils.getSharedPreferences(context);
        if (pref == null) {
            return false;
        }
        return pref.getBoolean("guid_to_call_block_setting", false);
    }

    /**
     * Does nothing when preferences are unavailable; apply() writes asynchronously, while later
     * reads in this process see the new value at once.
     */
    private void setNeedGuidToCallBlockSetting(Context context, boolean needGuide) {
        SharedPreferences pref = FbeUtils.getSharedPreferences(context);
        if (pref == null) {
            return;
        }
        LogUtils.logInfo("MarkListDialogActivity", "isNeedGuid2CallBlockSetting setNeedGuid2CallBlockSetting" + needGuide);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("guid_to_call_block_setting", needGuide);
        editor.apply();
    }

}
