/*
 * Keeps one process-wide manager that works out which vendor id (1001 to 1004, or -1 while
 * unresolved) is active, and drives update and install work through a bound update service and the
 * app store. The id comes from VendorUtils, which combines the SIM check, the system APK check and
 * the server id saved in preferences. It is worked out again whenever ThirdJalsaVelReceiver
 * reports the companion package being added or removed. Binder work runs on a HandlerThread whose
 * WorkHandler dispatches message codes 1 to 8, while results, toasts and the install timeout go
 * through a main-looper handler. Update calls made before the service is bound queue a Runnable
 * that UpdateServiceConnection runs once the bind completes, and an app store install binds,
 * installs, reports and unbinds in that order.
 */
package com.vivo.third.jalsavel;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.update.JalsaVelUpdateUtil;

import java.io.File;

import appstore.AssistAidlInterface;
import sim.SimStateChecker;
import jalsavel.update.ConfigUpdateUtil;
import jalsavel.update.FileUpdateUtil;
import jalsavel.update.FocusModeUtil;
import app.jalsavel.util.BroadcastUtils;
import app.jalsavel.util.LogUtils;

public class ThirdJalsaVelManager implements ThirdJalsaVelReceiver.PackageChangeListener {
    @SuppressLint({"StaticFieldLeak"})
    private static volatile ThirdJalsaVelManager instance;
    /**
     * Set as soon as an install is requested, before any connection exists, and cleared only by
     * unbindAppStore, so it also blocks a second install request while one is in flight.
     */
    private boolean appStoreBound;
    private AppStoreConnection appStoreConnection;
    private AssistAidlInterface appStoreService;
    private Context context;
    /**
     * Starts from the SIM-card check and is later overwritten with the companion package's
     * installed state by onPackageChanged; it is passed to VendorUtils as the flag that allows
     * vendor 1003.
     */
    private boolean isPreinstalled;
    private Handler mainHandler;
    private boolean systemApkPresent = false;
    /**
     * -1 means no vendor is resolved yet; 1003 selects the file-based update path in
     * startVendorUpdate.
     */
    private int vendorType;
    /**
     * True only between UpdateServiceConnection.onServiceConnected and a disconnect or
     * unbindUpdateService; checkUpdate and requestUpdate read it to choose between posting
     * straight away and binding first.
     */
    private boolean updateBound;
    private UpdateServiceConnection updateConnection;
    private UpdateService updateService;
    private HandlerThread workThread;
    private Handler workHandler;

    /**
     * Supplied by install callers: getApkPaths gives candidate files tried in order, and
     * onInstallResult receives the app store's result, or -1 on timeout, on a missing file or on
     * an error.
     */
    public interface InstallCallback {
        String[] getApkPaths();

        void onInstallResult(int result);
    }

    private ThirdJalsaVelManager(Context context) {
        this.context = context;
        this.isPreinstalled = SimStateChecker.hasSimCard(context);
        this.systemApkPresent = VendorUtils.isSystemApkPresent();
        // Needs both flags set on the lines above, because the server id 1003 is only kept when
        // both are true.
        this.vendorType = VendorUtils.resolveVendor(context, this.systemApkPresent, this.isPreinstalled);
        // The worker must exist before the receiver is registered below, since later calls post to
        // workHandler without a null check.
        ensureWorkThread();
        // Handles only what == 1, the install timeout from requestAppStoreInstall: if it is still
        // queued after 2000 ms, the callback gets -1 and the app store connection is released.
        this.mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what != 1) {
                    return false;
                }
                if (msg.obj != null) {
                    ThirdJalsaVelManager.notifyInstallResult((InstallCallback) msg.obj, -1);
                }
                ThirdJalsaVelManager.this.requestUnbindAppStore();
                return true;
            }
        });
        // The "package" data scheme is required for PACKAGE_ADDED/REMOVED to match; it also makes
        // the intent data read "package:<name>", which the receiver strips.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        BroadcastUtils.registerReceiver(context, new ThirdJalsaVelReceiver(), filter);
        // The receiver keeps listeners in a static list, so this registration lasts as long as the
        // process.
        ThirdJalsaVelReceiver.addListener(this);
    }

    /**
     * For callers that run after getInstance; it never creates the instance itself.
     */
    public static ThirdJalsaVelManager requireInstance() {
        ThirdJalsaVelManager thirdJalsaVelManager = instance;
        if (thirdJalsaVelManager != null) {
            return thirdJalsaVelManager;
        }
        throw new RuntimeException("ThirdJalsaVelManager isn't init");
    }

    /**
     * The first caller's context is kept. onAppCreate swaps it for the application context
     * later.
     */
    public static ThirdJalsaVelManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThirdJalsaVelManager.class) {
                if (instance == null) {
                    instance = new ThirdJalsaVelManager(context);
                }
            }
        }
        return instance;
    }

    public boolean isSystemApkPresentFlag() {
        return this.systemApkPresent;
    }

    /**
     * Example: system APK present, isPreinstalled false and a saved server id of 1003 gives true;
     * a server id of 1001 gives false.
     */
    public boolean needsVendorSelection() {
        int serverVendor = VendorUtils.getServerVendorId(this.context);
        return this.systemApkPresent && !this.isPreinstalled && (serverVendor == -1 || serverVendor == 1003);
    }

    /**
     * tmFrom is passed on unchanged as a string resource id for the toast; nothing happens when
     * updated is false.
     */
    public void notifyVendorChange(boolean updated, int tmFrom) {
        if (!updated) {
            return;
        }
        final int i = tmFrom;
        postToMain(new Runnable() {
            @Override
            public void run() {
                ThirdJalsaVelManager.this.showToast(i);
            }
        });
    }

    public void scheduleUnbindUpdateService() {
        Handler handler = this.workHandler;
        if (handler != null) {
            // Code 2 makes the worker call unbindUpdateService, which does nothing if the service
            // is not bound.
            handler.sendEmptyMessage(2);
        }
    }

    public void requestUpdate(Bundle params, UpdateListener listener) {
        // When the service is not bound yet, the request is wrapped and re-entered after the bind;
        // by then updateBound is true, so the retry takes this branch and posts code 4.
        if (this.updateBound && this.workHandler != null) {
            Message msg = Message.obtain(this.workHandler, 4, listener);
            msg.setData(params);
            msg.sendToTarget();
            return;
        }
        final Bundle bundle = params;
        final UpdateListener updateListener = listener;
        runAfterBind(new Runnable() {
            @Override
            public final void run() {
                ThirdJalsaVelManager.this.runUpdateRequest(bundle, updateListener);
            }
        });
    }

    /**
     * Must be called after the application context exists; until then the first caller's context
     * is used for binds and preferences.
     */
    public void onAppCreate() {
        Context appContext = this.context.getApplicationContext();
        if (appContext != null) {
            this.context = appContext;
        }
    }

    /**
     * True while no vendor is resolved, that is before the server's config has chosen one.
     */
    public boolean needsRefresh() {
        return this.vendorType == -1;
    }

    /**
     * Fetches the config on the worker thread; its vendorId reaches setVendor. done, when given,
     * then runs on the main thread.
     */
    public void refresh(final Runnable done) {
        ensureWorkThread();
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                // false is passed here, while startVendorUpdate passes true.
                ConfigUpdateUtil.updateConfig(false);
                postToMain(done);
            }
        });
    }

    /**
     * Several companies are offered when the third vendor's system APK is on the device.
     */
    public boolean isMultiCompanySupport() {
        return this.systemApkPresent;
    }

    /**
     * Example: type 1003 while isPreinstalled is false keeps 1002 in memory, yet saveVendor still
     * gets 1003 as the server id and makes the same correction for its own stored names.
     */
    public void setVendor(int type) {
        if (type == 1003 && !this.isPreinstalled) {
            this.vendorType = 1002;
        } else {
            this.vendorType = type;
        }
        VendorUtils.saveVendor(this.context, true, this.isPreinstalled, type);
    }

    public boolean isThirdVendor() {
        return this.vendorType == 1003;
    }

    /**
     * True for every id other than 1001, 1002 and 1004, including 1003 and the unresolved -1.
     */
    public boolean isCustomVendor() {
        int i = this.vendorType;
        return (i == 1002 || i == 1001 || i == 1004) ? false : true;
    }

    @Override
    public void onPackageChanged(String packageName, boolean installed) {
        LogUtils.logDebug("ThirdJalsaVelManager", "onAppChange() called with: pkg = [" + packageName + "], exist = [" + installed + "]");
        if ("com.vivo.third.jalsavel".equals(packageName)) {
            this.isPreinstalled = installed;
            this.vendorType = VendorUtils.resolveVendor(this.context, this.systemApkPresent, installed);
            VendorUtils.saveVendor(this.context, false, this.isPreinstalled, this.vendorType);
        }
    }

    /**
     * A request made while an earlier one is in flight returns without ever calling its callback.
     */
    public void requestAppStoreInstall(InstallCallback callback) {
        if (this.context == null || this.appStoreBound) {
            return;
        }
        this.appStoreBound = true;
        ensureWorkThread();
        LogUtils.logDebug("ThirdJalsaVelManager", "bindThirdService");
        // Code 6 binds the app store on the worker; the delayed message below is the timeout that
        // the connection or installApp2 cancels.
        Message.obtain(this.workHandler, 6, callback).sendToTarget();
        // Timeout marker on the main thread, removed once the app store connects
        this.mainHandler.sendMessageDelayed(Message.obtain(this.mainHandler, 1, callback), 2000L);
    }

    public void triggerUpdate() {
        ensureWorkThread();
        // Code 5 runs startVendorUpdate on the worker.
        this.workHandler.sendEmptyMessage(5);
    }

    public void checkUpdate(Bundle params, UpdateListener listener) {
        LogUtils.logDebug("ThirdJalsaVelManager", "checkUpdate: mHasThirdBound = " + this.updateBound + ", mWorkHandler is null = " + (this.workHandler == null));
        // Same flow as requestUpdate, but the deferred runnable posts code 3 itself, reading
        // workHandler when it runs rather than now.
        if (this.updateBound && this.workHandler != null) {
            Message msg = Message.obtain(this.workHandler, 3, listener);
            msg.setData(params);
            msg.sendToTarget();
            return;
        }
        LogUtils.logDebug("ThirdJalsaVelManager", "checkUpdate: rebind service");
        runAfterBind(new Runnable() {
            @Override
            public void run() {
                LogUtils.logDebug("ThirdJalsaVelManager", "checkUpdate: bind ");
                Message msg2 = Message.obtain(ThirdJalsaVelManager.this.workHandler, 3, listener);
                msg2.setData(params);
                msg2.sendToTarget();
            }
        });
    }

    /**
     * Runs on the worker for code 8, after AppStoreConnection has set appStoreService. Example:
     * paths {"/a.apk" missing, "/b.apk" present} installs "/b.apk"; if no path exists, the result
     * stays -1 and installApk is not called.
     */
    private void installApp2(Message msg) {
        int result = -1;
        final InstallCallback callback = (InstallCallback) msg.obj;
        LogUtils.logDebug("ThirdJalsaVelManager", "installApp() called with: callback = [" + callback + "]");
        try {
            String path = null;
            String[] apkPaths = callback.getApkPaths();
            int length = apkPaths.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                String s = apkPaths[i];
                if (new File(s).exists()) {
                    path = s;
                    break;
                }
                i++;
            }
            if (!TextUtils.isEmpty(path)) {
                result = this.appStoreService.installApk(path, false);
            }
        } catch (Exception e) {
            LogUtils.logError("ThirdJalsaVelManager", e.toString());
            result = -1;
        } finally {
            // Cancelling the timeout here keeps the main handler from also reporting -1 for the
            // same install.
            this.mainHandler.removeMessages(1);
            if (callback != null) {
                final int result2 = result;
                postToMain(new Runnable() {
                    @Override
                    public final void run() {
                        ThirdJalsaVelManager.notifyInstallResult(callback, result2);
                    }
                });
            }
            // The unbind is requested on every path, so appStoreBound is cleared and the next
            // install can start.
            requestUnbindAppStore();
        }
    }

    private static void notifyInstallResult(InstallCallback callback, int result) {
        callback.onInstallResult(result);
    }

    /**
     * Runs on the worker: it updates the config, asks for the lexicon update, then takes the
     * file-based path for vendor 1003 and the app's own update request for any other id.
     */
    private void startVendorUpdate() {
        ConfigUpdateUtil.updateConfig(true);
        FocusModeUtil.requestUpdateLexicon(JalsaVelApp.getInstance());
        if (isThirdVendor()) {
            FileUpdateUtil.checkUpdate(this, false);
        } else {
            JalsaVelUpdateUtil.requestUpdate(JalsaVelApp.getInstance(), true);
        }
    }

    /**
     * The connection object is reused, so each bind replaces the callback that its
     * onServiceConnected passes on to code 8.
     */
    private void bindAppStoreService(Message msg) {
        if (this.appStoreConnection == null) {
            this.appStoreConnection = new AppStoreConnection();
        }
        this.appStoreConnection.setCallback((InstallCallback) msg.obj);
        Intent intent = new Intent();
        intent.setAction("com.bbk.appstore.assist.IAssistAidlInterface");
        intent.setPackage("com.bbk.appstore");
        // The app store service is started if it is not running.
        this.context.bindService(intent, this.appStoreConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * If the service is not connected, the message is dropped and the listener is never called.
     */
    private void handleRequest(Message msg) {
        UpdateService service = this.updateService;
        if (service != null) {
            try {
                service.startUpdate(msg.getData(), (UpdateListener) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
                handleUpdateError();
            }
        }
    }

    /**
     * Runs on the worker for code 1; a failed bind is only logged and leaves any pending action
     * queued.
     */
    private void bindUpdateService(Message msg) {
        if (this.updateConnection == null) {
            this.updateConnection = new UpdateServiceConnection();
        }
        Object obj = msg.obj;
        if (obj != null) {
            // Only a non-null action is added to the pending ones, so a bind without a runnable
            // keeps earlier actions.
            this.updateConnection.setPendingAction((Runnable) obj);
        }
        Intent intent = new Intent();
        intent.setPackage("com.vivo.third.jalsavel");
        intent.setAction("com.vivo.third.jalsavel.UPDATE_SERVICE");
        try {
            this.context.bindService(intent, this.updateConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logError("ThirdJalsaVelManager", e.toString());
        }
    }

    /**
     * Holds the actions waiting for the update service and mirrors the binding state into
     * updateBound.
     */
    private class UpdateServiceConnection implements ServiceConnection {
        private Runnable pendingAction;

        private UpdateServiceConnection() {
        }

        /**
         * Chains actions so that they run in the order queued: with A pending, adding B makes one
         * runnable that runs A, then B.
         */
        void setPendingAction(final Runnable action) {
            final Runnable previous = this.pendingAction;
            this.pendingAction = previous == null ? action : new Runnable() {
                @Override
                public void run() {
                    previous.run();
                    action.run();
                }
            };
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logInfo("ThirdServiceConnection", "onServiceConnected() called with: name = [" + name + "], service = [" + service + "]");
            // Set before the pending actions run, so a requestUpdate retry posts its message
            // instead of binding again.
            ThirdJalsaVelManager.this.updateBound = true;
            ThirdJalsaVelManager.this.updateService = UpdateService.UpdateServiceStub.asInterface(service);
            Runnable runnable = this.pendingAction;
            if (runnable != null) {
                runnable.run();
                this.pendingAction = null;
            }
        }

        @Override
        public void onNullBinding(ComponentName name) {
            LogUtils.logInfo("ThirdServiceConnection", "onNullBinding() called with: name = [" + name + "]");
            // updateBound is left unchanged here; only the update state is reset.
            FileUpdateUtil.reset();
        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.logInfo("ThirdServiceConnection", "onBindingDied() called with: name = [" + name + "]");
            FileUpdateUtil.reset();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logInfo("ThirdServiceConnection", "onServiceDisconnected() called with: name = [" + name + "]");
            ThirdJalsaVelManager.this.updateBound = false;
            FileUpdateUtil.reset();
        }
    }

    /**
     * Builds a new thread and handler when none exist or the old thread has died; the old looper
     * is quit first, which drops anything still queued on it.
     */
    private void ensureWorkThread() {
        HandlerThread handlerThread = this.workThread;
        if (handlerThread == null || this.workHandler == null || !handlerThread.isAlive()) {
            try {
                if (this.workThread != null) {
                    this.workThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.workThread = new HandlerThread("ThirdJalsaVelUpdate");
            this.workThread.start();
            this.workHandler = new WorkHandler(this.workThread.getLooper());
        }
    }

    /**
     * Dispatches the message codes used throughout the manager; unknown codes are ignored.
     */
    private class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.logDebug("ThirdJalsaVelManager", "handleMessage: msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    ThirdJalsaVelManager.this.bindUpdateService(msg);
                    return;
                case 2:
                    ThirdJalsaVelManager.this.unbindUpdateService(msg);
                    return;
                case 3:
                    ThirdJalsaVelManager.this.handleCheckUpdate(msg);
                    return;
                case 4:
                    ThirdJalsaVelManager.this.handleRequest(msg);
                    return;
                case 5:
                    ThirdJalsaVelManager.this.startVendorUpdate();
                    return;
                case 6:
                    ThirdJalsaVelManager.this.bindAppStoreService(msg);
                    return;
                case 7:
                    ThirdJalsaVelManager.this.unbindAppStore();
                    return;
                case 8:
                    ThirdJalsaVelManager.this.installApp2(msg);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Only vendor 1003 uses the file update state, so only that vendor resets it when the remote
     * call fails.
     */
    private void handleUpdateError() {
        LogUtils.logError("ThirdJalsaVelManager", "handleUpdateError");
        if (isThirdVendor()) {
            FileUpdateUtil.reset();
        }
    }

    private void handleCheckUpdateError() {
        LogUtils.logError("ThirdJalsaVelManager", "handleCheckUpdateError");
        if (isThirdVendor()) {
            FileUpdateUtil.reset();
        }
    }

    private void showToast(final int tmFrom) {
        // tmFrom must be a string resource id.
        Toast.makeText(this.context, tmFrom, Toast.LENGTH_SHORT).show();
    }

    private void runUpdateRequest(final Bundle params, final UpdateListener listener) {
        requestUpdate(params, listener);
    }

    /**
     * A null runnable is ignored, which lets refresh be called with no completion action.
     */
    private void postToMain(Runnable runnable) {
        Handler handler = this.mainHandler;
        if (handler == null || runnable == null) {
            return;
        }
        handler.post(runnable);
    }

    /**
     * Cancels the install timeout on connect and hands the install to the worker as code 8.
     */
    private class AppStoreConnection implements ServiceConnection {
        private InstallCallback callback;

        private AppStoreConnection() {
        }

        void setCallback(InstallCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.logDebug("ThirdServiceConnection", "onServiceConnected() called with: name = [" + name + "], service = [" + service + "] callback = " + this.callback);
            // Removed before the install is posted, so a connection arriving within 2000 ms never
            // gets the timeout's -1 result as well.
            ThirdJalsaVelManager.this.mainHandler.removeMessages(1);
            ThirdJalsaVelManager.this.appStoreBound = true;
            ThirdJalsaVelManager.this.appStoreService = AssistAidlInterface.Stub.asInterface(service);
            Message msg = Message.obtain(ThirdJalsaVelManager.this.workHandler, 8, this.callback);
            msg.sendToTarget();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.logInfo("ThirdServiceConnection", "Service Disconnected");
        }
    }

    /**
     * Code 7 runs unbindAppStore on the worker, after any code 8 already queued, so an install in
     * progress is not cut off.
     */
    private void requestUnbindAppStore() {
        Handler handler = this.workHandler;
        if (handler != null) {
            handler.sendEmptyMessage(7);
        }
    }

    private void unbindAppStore() {
        AppStoreConnection appStoreConnection = this.appStoreConnection;
        if (appStoreConnection != null && this.appStoreBound) {
            try {
                this.context.unbindService(appStoreConnection);
            } catch (Exception e) {
                LogUtils.logError("ThirdJalsaVelManager", e.toString());
            } finally {
                // Cleared even when unbindService throws, so a failed unbind does not block later
                // install requests.
                this.appStoreBound = false;
            }
        }
    }

    private void unbindUpdateService(Message msg) {
        UpdateServiceConnection updateServiceConnection = this.updateConnection;
        if (updateServiceConnection != null && this.updateBound) {
            try {
                this.context.unbindService(updateServiceConnection);
            } catch (Exception e) {
                LogUtils.logError("ThirdJalsaVelManager", e.toString());
            } finally {
                this.updateBound = false;
            }
        }
    }

    /**
     * When the service is already bound, the runnable is neither queued nor run, so callers check
     * updateBound first.
     */
    public void runAfterBind(Runnable runnable) {
        if (this.context == null) {
            return;
        }
        ensureWorkThread();
        if (!this.updateBound) {
            LogUtils.logDebug("ThirdJalsaVelManager", "bindThirdService: runnable = " + runnable);
            Message.obtain(this.workHandler, 1, runnable).sendToTarget();
        }
    }

    /**
     * Runs on the worker for code 3; like handleRequest, it drops the message when no service is
     * connected.
     */
    private void handleCheckUpdate(Message msg) {
        UpdateService service = this.updateService;
        if (service != null) {
            try {
                service.checkUpdate(msg.getData(), (UpdateListener) msg.obj);
            } catch (Exception e) {
                e.printStackTrace();
                handleCheckUpdateError();
            }
        }
    }
}
