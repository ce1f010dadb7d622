/*
 * Prompts the user to turn on number marking online and, on acceptance, sends them to the number
 * tag settings screen. For an accepted action, onResume unregisters the app's online-dialog
 * receiver, shows the prompt and reports a funnel-end event carrying the sum of two stored prompt
 * counters. On every resume it also queues a config update on a background thread. The allow
 * button saves the query and agreement settings, starts NumberTagSettingActivity with a source id
 * built from that sum and reports a funnel-start event. Any dismissal of the prompt finishes the
 * activity, and onPause dismisses it, so leaving the screen ends the flow.
 */
package com.vivo.jalsavel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torviria.widget.dialog.f_2;
import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.ThreadManager;

import com.torviria.widget.dialog.DialogBuilder;

import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;

import app.tracking.EventReporter;

import jalsavel.update.ConfigUpdateUtil;

import utils.ViewUtils;

/**
 * Launched with number_tag_online_action. Actions 5 (phone) and 10 (dialer) show the online
 * dialog; any other value, including a missing extra (0), finishes at once.
 */
public class NumberTagOnlineActivity extends Activity implements CommShareManager.CommShareListener {

    private static final String TAG = "NumberTagOnlineActivity";
    /**
     * Read from the intent on each resume; reported to EventReporter as "1" for 5 and "0" for 10.
     */
    private int action;
    /**
     * Sum of the dialer and phone prompt counters. It keeps its previous value, 0 at first, when
     * the FBE preferences are unavailable, and it feeds both events and the source id.
     */
    private int settingDialogCount;
    AlertDialog alertDialog = null;
    AlertDialog backupDialog = null;
    private f_2 onlineDialog = null;

    /**
     * Dismissing triggers the onDismiss listener set in showOnlineDialog, which finishes the
     * activity, so a pause ends it.
     */
    private void dismissAlertDialog() {
        if(onlineDialog !=null && onlineDialog.isShowing()) {
            onlineDialog.dismiss();
            onlineDialog = null;
        }
    }

    @Override
    public void setTheme(int resid) {
        if (JalsaVelUtils.isRomVersion4()) {
            super.setTheme(resid);
        } else {
            super.setTheme(R.style.JalsaVelActivityActionBarTranslucent);
        }
    }

    /**
     * The tablet check comes first, so a tablet on ROM 13 still gets the tablet layout, with its
     * tab_view made visible.
     */
    private View createDialogView(Context mContext) {
        View view = null;
        if (JalsaVelUtils.isTablet()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.online_dialog_tablet, null, false);
            if (view != null) {
                ViewUtils.setViewVisibility(view.findViewById(R.id.tab_view), View.VISIBLE);
            }
        } else if (JalsaVelUtils.isRomVersion13()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.online_dialog_vos13, null, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.online_dialog, null, false);
        }
        return view;
    }

    /**
     * 系统设置点击次数统计
     */
    private void reportSettingDialogCount() {
        ((JalsaVelApp) getApplication()).unregisterOnlineDialogReceiver();
        // The dialog is shown before the counter is computed. This works because the allow button
        // reads settingDialogCount only when tapped, after this method has finished.
        showOnlineDialog();
        SharedPreferences sharedPreferences;
        sharedPreferences = FbeUtils.getSharedPreferences(this);
        if (sharedPreferences == null) {
            return;
        }
        // Example: 2 stored dialer prompts and 1 phone prompt give 3, reported as "3".
        settingDialogCount = sharedPreferences.getInt("pre_key_show_setting_dialog_dialer", 0)
                + sharedPreferences.getInt("pre_key_show_setting_dialog_phone", 0);
        if (action == 5) {
            EventReporter.reportFlEnd(String.valueOf(settingDialogCount), "1");
        } else if (action == 10) {
            EventReporter.reportFlEnd(String.valueOf(settingDialogCount), "0");
        }
    }

    private void showOnlineDialog() {
        DialogBuilder builder = new DialogBuilder(this, -2);
        builder.setPositiveButton(getString(R.string.online_dialog_setting_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                JalsaVelUtils.setJalsaVelQuery(NumberTagOnlineActivity.this, true,
                        false, "3");
                JalsaVelUtils.setAgreementAndPrivacyVersion(NumberTagOnlineActivity.this, 2, "");
                JalsaVelUtils.setImproveJalsaVelQuery(NumberTagOnlineActivity.this, true);
                Intent intent = new Intent(NumberTagOnlineActivity.this, NumberTagSettingActivity.class);
                intent.putExtra("from", "NumberTagOnlineActivity");
                intent.putExtra("come_from", "jalsavel");
                // String concatenation, not addition: a count of 3 gives "103" and a count of 12
                // gives "1012".
                intent.putExtra("source_id", "10" + settingDialogCount);
                intent.putExtra("update_config", true);
                JalsaVelUtils.putThemeExtras(intent, 2);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed launch is only logged; the funnel-start event below is still reported.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
                if (action == 5) {
                    EventReporter.reportFlStart(String.valueOf(settingDialogCount), "1");
                } else if (action == 10) {
                    EventReporter.reportFlStart(String.valueOf(settingDialogCount), "0");
                }
            }
        }).setNegativeButton(getString(R.string.cancel_storage_settings_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing here fires the dismiss listener, which finishes the activity.
                dialog.dismiss();
            }
        });
        onlineDialog = (f_2) builder.create();
        onlineDialog.setTitle(R.string.sync_number_mark);
        onlineDialog.i(createDialogView(this));
        // Taps outside the dialog do not close the prompt.
        onlineDialog.setCanceledOnTouchOutside(false);
        onlineDialog.f(false);
        onlineDialog.show();
        onlineDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.logDebug(TAG, "onDismiss- call");
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The custom transition is skipped on ROM 4, the only version whose requested theme
        // setTheme keeps.
        if (!JalsaVelUtils.isRomVersion4()) {
            overridePendingTransition(R.anim.number_mark_open, R.anim.number_mark_open);
        }
        LogUtils.logDebug(TAG, "finish- call");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug(TAG, "NumberTagOnlineActivity--------> onCreate ");
        JalsaVelUtils.adjustOrientation(this);
        if (JalsaVelUtils.isTablet()) CommShareManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "onDestroy- call");
        if (JalsaVelUtils.isTablet()) CommShareManager.removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "onPause- call");
        dismissAlertDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent baseIntent = getIntent();
        // A missing extra yields 0, which takes the finish branch below.
        action = IntentUtils.getIntExtra(baseIntent, "number_tag_online_action", 0);
        LogUtils.logDebug(TAG, "NumberTagOnlineActivity-------->  Action =  " + action);
        if (action == 5 || action == 10) {
            reportSettingDialogCount();
        } else {
            finish();
        }
        // The config update runs on a background thread on every resume, even when the activity is
        // finishing because the action is neither 5 nor 10.
        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("updateJalsaVelConfig") {
            @Override
            public void run() {
                ConfigUpdateUtil.updateConfig(true);
            }
        });
    }

    @Override
    public void onCommShareChanged() {
        finish();
    }

}
