/*
 * Sets up process-wide state for the app in two phases. attachBaseContext stores the static
 * context and instance first, because the calls after it read them. It then sets the tracker, push
 * numbers, city code and local-file flags, and submits a config request on a worker. onCreate
 * marks the app as created, which switches getApplicationContext over to the superclass. It then
 * enqueues the online-config job once and starts the whitelist and service-line updates on
 * ThreadManager workers. Other code registers and unregisters the online-dialog receiver on its
 * own; the broadcast it receives only leads to a delayed activity launch.
 */
package com.vivo.jalsavel;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import app.location.CityCodeManager;
import app.location.ProvinceHolder;
import app.torteto.VivoLogAnrChecker;
import app.netmodel.JalsaVelRequester;
import app.jalsavel.util.BroadcastUtils;
import app.jalsavel.util.LogUtils;
import app.jalsavel.util.VersionUtils;
import app.netmodel.callback.ConfigCallback;
import jalsavel.update.FileUpdateUtil;
import jalsavel.whitelist.WhiteListUris;
import jalsavel.whitelist.WhiteListUtils;
import push.PushNumbersEntity;
import sim.SimStateChecker;
import utils.DeviceUtils;
import app.thirdparty.crypto.ThirdPartyManager;

import com.vivo.identifier.IdentifierManager;
import com.vivo.jalsavel.ui.NumberTagOnlineActivity;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;
import com.vivo.vcode.TrackerConfig;
import com.vivo.vcodeimpl.identifier.IIdentifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class JalsaVelApp extends Application {
    /**
     * The base context passed to attachBaseContext, not the application context; it is null until
     * attachBaseContext runs, and every getter and helper below that reads it depends on that
     * order.
     */
    private static Context appContext;
    private static JalsaVelApp instance;
    /**
     * Stays false until onCreate runs; while false, getApplicationContext returns this object
     * instead of asking the superclass.
     */
    private boolean appCreated;
    /**
     * Holds at most one registered receiver; it is null whenever no receiver is registered through
     * this class.
     */
    private BroadcastReceiver onlineDialogReceiver;
    /**
     * Set in attachBaseContext from isSupportWeatherNewLocation; the city-code query runs only
     * when it is true.
     */
    private boolean pendingSetup;
    /**
     * Becomes true after the first successful TrackerConfig.init and is never reset to false.
     */
    private boolean trackerInited;

    /**
     * Reacts to every broadcast it gets, whatever the intent holds, by posting a delayed launch of
     * NumberTagOnlineActivity with action extra 10. The delay is 600 ms when isRomVersion12 is
     * true, otherwise 200 ms.
     */
    public class OnlineDialogReceiver extends BroadcastReceiver {
        private final Handler handler;

        public OnlineDialogReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Handler handler = this.handler;
            // Without a handler the broadcast is dropped and no activity starts.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent activityIntent = new Intent(JalsaVelUtils.getNonNullContext(null),
                                NumberTagOnlineActivity.class);
                        // NEW_TASK is needed because the activity is started from a receiver's
                        // context, not from an activity.
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityIntent.putExtra("number_tag_online_action", 10);
                        context.startActivity(activityIntent);
                    }
                }, JalsaVelUtils.isRomVersion12() ? 600L : 200L);
            }
        }
    }

    public JalsaVelApp() {
        this.trackerInited = false;
        this.appCreated = false;
        this.pendingSetup = false;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static JalsaVelApp getInstance() {
        return instance;
    }

    /**
     * Supplies the tracker's identifiers; every getter returns null except getVaid, which reads
     * the static appContext each time it is called.
     */
    private IIdentifier createIdentifier() {
        return new IIdentifier() {
            @Override
            public String getAaid() {
                return null;
            }

            @Override
            public String getAsid() {
                return null;
            }

            @Override
            public String getDid() {
                return null;
            }

            @Override
            public String getEmmcid() {
                return null;
            }

            @Override
            public String getGaid() {
                return null;
            }

            @Override
            public String getGuid() {
                return null;
            }

            @Override
            public String getOaid() {
                return null;
            }

            @Override
            public String getSN() {
                return null;
            }

            @Override
            public String getVaid() {
                return IdentifierManager.getVAID(JalsaVelApp.appContext);
            }
        };
    }

    /**
     * Replaces the service-line whitelist rows. It deletes every row whose number ends in 95033,
     * then inserts one row per ProvinceHolder name with that suffix appended, all named with the
     * service_line string. For example, names "X" and "Y" become numbers "X95033" and "Y95033". A
     * null list gives an empty batch, which is still applied.
     */
    public static void updateServiceLineNumbers() {
        Context nonNullContext = JalsaVelUtils.getNonNullContext(null);
        nonNullContext.getContentResolver().delete(JalsaVelUtils.whiteUri, "number LIKE '%95033'", null);
        List<String> listNames = ProvinceHolder.getInstance(nonNullContext).listNames();
        ArrayList<ContentProviderOperation> arrayList = new ArrayList<>();
        int index = 0;
        try {
            while (listNames != null && index < listNames.size()) {
                arrayList.add(ContentProviderOperation.newInsert(JalsaVelUtils.whiteUri)
                        .withValue("number", listNames.get(index) + "95033")
                        .withValue("name", nonNullContext.getString(R.string.service_line)).build());
                index++;
            }
        } catch (Exception e) {
            // A failure while building the batch only stops adding rows; the finally block still
            // applies the rows collected so far.
            LogUtils.logError("JalsaVelApp", e.toString());
        } finally {
            // Whatever was collected is applied, even after a failure while building the list
            try {
                nonNullContext.getContentResolver().applyBatch("jalsavel", arrayList);
                // The stored state is true only when applyBatch returns and false when it throws,
                // so it records whether the insert went through.
                JalsaVelUtils.setServiceLineNumberState(nonNullContext, true);
            } catch (Exception e) {
                LogUtils.logError("JalsaVelApp", e.toString());
                JalsaVelUtils.setServiceLineNumberState(nonNullContext, false);
            }
            arrayList.clear();
        }
    }

    /**
     * Loads the emergency and service number files into their whitelist URIs once, on a worker
     * thread. If the in-call UI version is below 3, the first-enter flag is left set, so the check
     * runs again on the next launch.
     */
    private void updateH3WhiteList() {
        ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("updateH3WhiteList") {
            @Override
            public void run() {
                if (!WhiteListUtils.isFirstEnterNmApp(JalsaVelUtils.getAppContext())) {
                    return;
                }
                if (VersionUtils.getIncallUiVersion() < 3) {
                    return;
                }
                WhiteListUtils.insertFileData("emergency_number.json", WhiteListUris.EMERGENCY_NUMBER_URI);
                WhiteListUtils.insertFileData("service_number.json", WhiteListUris.SERVICE_NUMBER_URI);
                // The flag is cleared only after both inserts return, so an exception in either
                // insert leaves it set.
                WhiteListUtils.setFirstEnterNmApp(false);
            }
        });
    }

    /**
     * Queues updateServiceLineNumbers on a worker only when isServiceLineNumberEnabled reports
     * false.
     */
    private void startServiceLineUpdate() {
        if (!JalsaVelUtils.isServiceLineNumberEnabled(JalsaVelUtils.getAppContext())) {
            ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("updateServiceLineNumber") {
                @Override
                public void run() {
                    JalsaVelApp.updateServiceLineNumbers();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        super.attachBaseContext(context);
        // Custom colors are registered before the static fields are set and before any other setup
        // step.
        if (JalsaVelUtils.isRomVersion14()) {
            DeviceUtils.setPrimaryColor(getColor(R.color.number_mark_primary_color), true);
            HashMap hashMap = new HashMap();
            hashMap.put("torviria.moveboolbutton.bg_endColor",
                    Integer.valueOf(getApplicationContext().getColor(R.color.number_mark_accent_color)));
            hashMap.put("torviria.moveboolbutton.ring_endColor",
                    Integer.valueOf(getApplicationContext().getColor(R.color.number_mark_mint_green_color)));
            DeviceUtils.setCustomColors(hashMap, true);
        }
        // These assignments must come before initTracker(null), which reads appContext to decide
        // whether to initialise.
        appContext = context;
        instance = this;
        VivoLogAnrChecker.getInstance(context).check();
        // Null leaves the choice to isJalsaVelEnabled.
        initTracker(null);
        ThirdJalsaVelManager.getInstance(context);
        PushNumbersEntity.init(context);
        boolean supportsNewLocation = JalsaVelUtils.isSupportWeatherNewLocation(context);
        this.pendingSetup = supportsNewLocation;
        if (supportsNewLocation) {
            CityCodeManager.getInstance().queryCityCode();
        }
        // When the flag is set, the tango files and tm data are cleared and the flag is reset, so
        // the clearing happens once per time the flag is set.
        if (JalsaVelUtils.getLocalTangoFileFlag(this)) {
            JalsaVelUtils.clearTangoFiles(this);
            JalsaVelUtils.clearTm(this);
            JalsaVelUtils.setLocalTangoFileFlag(this, false);
        }
        // Any exception from the SIM check is logged so that the rest of startup still runs.
        try {
            if (!SimStateChecker.isSimReady(context)) {
                ThirdPartyManager.updateState(context, false);
            }
        } catch (Exception e) {
            LogUtils.logError("JalsaVelApp", e.toString());
        }
        requestPreviewInquire(this);
        LogUtils.logDebug("JalsaVelApp",
                "[TimeCost] attachBaseContext = " + (System.currentTimeMillis() - currentTimeMillis));
    }

    public boolean isTrackerInited() {
        return this.trackerInited;
    }

    /**
     * Null means the call follows isJalsaVelEnabled(appContext); TRUE forces init and FALSE does
     * nothing. A later true call runs TrackerConfig.init again.
     */
    public void initTracker(Boolean bool) {
        if (bool == null ? JalsaVelUtils.isJalsaVelEnabled(appContext) : bool.booleanValue()) {
            TrackerConfig.init(this, false, createIdentifier());
            this.trackerInited = true;
        }
    }

    /**
     * Before onCreate, calls made during attachBaseContext, such as the getColor lookups for the
     * custom colors, receive this application object.
     */
    @Override
    public Context getApplicationContext() {
        return this.appCreated ? super.getApplicationContext() : this;
    }

    public boolean isPendingSetup() {
        return this.pendingSetup;
    }

    /**
     * Submits the config update on a worker; the callback only logs the result. Code "0" with
     * non-null data is logged as success, and any other code, empty or not, is logged as "code
     * null".
     */
    public void requestPreviewInquire(final Context context) {
        ThreadManager.getInstance().submit(new ThreadManager.NamedRunnable("previewInquire") {
            @Override
            public void run() {
                try {
                    JalsaVelRequester.getInstance().updateConfig(context, new ConfigCallback() {
                        @Override
                        public void onResult(String code, JSONObject data) {
                            if (TextUtils.isEmpty(code) || !"0".equals(code)) {
                                LogUtils.logDebug("JalsaVelApp", "previewInquire code null");
                            } else if (data == null) {
                                LogUtils.logDebug("JalsaVelApp", "previewInquire data null");
                            } else {
                                LogUtils.logDebug("JalsaVelApp", "previewInquire success");
                            }
                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while calling updateConfig are caught here, not ones
                    // raised later inside the callback.
                    LogUtils.logError("JalsaVelApp", "previewInquire error:" + e);
                }
            }
        });
    }

    /**
     * Calling this again while a receiver is registered does nothing. new Handler() binds to the
     * calling thread's Looper, so the delayed launch runs on that thread.
     */
    public void registerOnlineDialogReceiver() {
        if (this.onlineDialogReceiver == null) {
            this.onlineDialogReceiver = new OnlineDialogReceiver(new Handler());
            BroadcastUtils.registerReceiver(appContext, this.onlineDialogReceiver,
                    new IntentFilter("com.vivo.jalsavel.OPEN_ONLINE_DIALOG"));
        }
    }

    /**
     * The field is cleared even when unregistering throws, so a later register call creates a
     * fresh receiver.
     */
    public void unregisterOnlineDialogReceiver() {
        BroadcastReceiver broadcastReceiver = this.onlineDialogReceiver;
        if (broadcastReceiver != null) {
            try {
                BroadcastUtils.unregisterReceiver(appContext, broadcastReceiver);
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable("JalsaVelApp", e.getMessage(), e);
            }
            this.onlineDialogReceiver = null;
        }
    }

    @Override
    public void onCreate() {
        long currentTimeMillis = System.currentTimeMillis();
        super.onCreate();
        LogUtils.logDebug("JalsaVelApp", "JalsaVelApp Start: " + JalsaVelUtils.productModel);
        // From this point getApplicationContext delegates to the superclass.
        this.appCreated = true;
        instance = this;
        ThirdJalsaVelManager.requireInstance().onAppCreate();
        // The flag is set right after enqueueing, not when the job finishes, so this path never
        // queues the job again even if the job fails.
        if (!JalsaVelUtils.isUpdatedOnlineConfig(this)) {
            LogUtils.logDebug("JalsaVelApp", "JalsaVelApp query online configuration");
            JalsaVelJobIntentService.enqueueUpdate(this,
                    new Intent("com.vivo.jalsavel.action.harassment_intercept_update"));
            JalsaVelUtils.setUpdatedOnlineConfig(this, true);
        }
        updateH3WhiteList();
        startServiceLineUpdate();
        // Called on every process start, so the daily download retry state is reset at each
        // launch.
        FileUpdateUtil.resetDailyDownloadRetry();
        LogUtils.logDebug("JalsaVelApp",
                "[TimeCost] onCreate = " + (System.currentTimeMillis() - currentTimeMillis));
    }
}
