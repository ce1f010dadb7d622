/*
 * Keeps a local number-attribution database up to date. Each start or bind request is first
 * screened: the intent, a region property, mounted storage, the network and whether the announced
 * version is already installed. A background UpdateThread then asks an HTTP server for a newer
 * version, posts a reminder on mobile data, or downloads the file. Below API 31 the file goes
 * under the external storage root, and from API 31 into MediaStore Downloads. Quit and failure
 * codes, and any reply sent back over replyMessenger, reach the handler, which stops the service.
 * State between runs lives in the "update" SharedPreferences.
 */
package com.vivo.jalsavel.attribution;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.vivo.common.provider.NumberLocalQuery;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.jalsavel.util.IntentUtils;
import app.jalsavel.util.LogUtils;
import app.jalsavel.util.SystemPropertiesCompat;

public class AttributionUpgradeService extends Service {
    /**
     * These are codes handled by the handler below. Code 101, written as a literal, is both the
     * request code DaemonConnection sends and the code whose bundle the handler reads
     * current_version from.
     */
    private static final int MSG_DOWNLOAD_FAILED = 102;
    private static final int MSG_DOWNLOAD_QUIT = 103;
    private NumberLocalQuery numberQuery;
    /**
     * The handler is created with the service, so it runs on the thread that built it. postWhat
     * sends quit and failure codes here, and replies addressed to replyMessenger arrive here too.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // This is the success path after the daemon is bound. current_version is only
                // logged, then two broadcasts tell listeners to reload attribution data and
                // refresh location.
                case 101:
                    Bundle bundle = msg.getData();
                    String newVer = bundle.getString("current_version");
                    LogUtils.logWarning("AttributionUpgrade", "after update, current_version is " + newVer);
                    context.sendBroadcast(new Intent("refresh.attr.data"));

                    // trigger location refresh
                    context.sendBroadcast(new Intent("android.telecom.action.LOCATION_UPDATE"));
                    break;
                case 102:
                    LogUtils.logWarning("AttributionUpgrade", "download failed");
                    break;

                case 103:
                    LogUtils.logDebug("AttributionUpgrade", "download exit");
                    break;
                default:
                    break;
            }
            // This runs after every message, unknown codes included, so the first code that
            // arrives ends the service; UpdateThread's finishing paths rely on this by posting a
            // code.
            stopSelf();
        }
    };
    /**
     * The property is read once at class load. When it is exactly yes, handleStart checks every 15
     * minutes (900000 ms) instead of every 24 hours (86400000 ms).
     */
    private static final boolean debug = ("yes".equals(SystemPropertiesCompat.get("persist.sys.attribution.debug", "")));
    private Context context;
    /**
     * Replaced in each handleStart by the version NumberLocalQuery reports, and sent as oldver in
     * both server URLs.
     */
    private String currentVersion = "0.0.0";
    /**
     * A single connection is reused for every bind; once connected it sends request code 101 with
     * no query.
     */
    private final DaemonConnection connection = new DaemonConnection(101, null);
    private UpdateThread updateThread;
    private boolean isBound;
    private NotificationManager notificationManager;
    private Message pendingMessage;

    /**
     * Sends one request to the daemon per connection, carrying an optional query string and a
     * replyTo that points at this service's handler.
     */
    class DaemonConnection implements ServiceConnection {
        private int what;
        private String query;

        public DaemonConnection(int what, String query) {
            this.what = what;
            this.query = query;
        }

        /**
         * Sends only while isBound is true. bindDaemon sets that flag from bindService's result,
         * so the request goes out before onServiceConnected sets it again. Send failures are
         * logged and dropped, with no retry.
         */
        private void sendRequest(int what, String query) {
            if (AttributionUpgradeService.this.isBound) {
                Message request = Message.obtain(null, what);
                if (query != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("query", query);
                    request.setData(bundle);
                }
                request.replyTo = AttributionUpgradeService.this.replyMessenger;
                try {
                    remoteMessenger.send(request);
                } catch (RemoteException e) {
                    LogUtils.logError("AttributionUpgrade", e.toString());
                } catch (Exception e2) {
                    LogUtils.logError("AttributionUpgrade", e2.toString());
                }
            }
        }

        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Both messengers are rebuilt on each connection: one reaches the daemon, the other
            // routes its replies into handler.
            AttributionUpgradeService.this.remoteMessenger = new Messenger(iBinder);
            AttributionUpgradeService.this.replyMessenger = new Messenger(AttributionUpgradeService.this.handler);
            sendRequest(what, query);
            AttributionUpgradeService.this.isBound = true;
        }

        /**
         * With the messengers cleared and isBound false, sendRequest does nothing until the next
         * connection.
         */
        public void onServiceDisconnected(ComponentName componentName) {
            AttributionUpgradeService.this.remoteMessenger = null;
            AttributionUpgradeService.this.replyMessenger = null;
            AttributionUpgradeService.this.isBound = false;
        }
    }

    private String newVersion = null;
    private File storageDir;
    private File dbFile;
    private File dbDir;
    private String model = null;
    private String imei = null;
    /**
     * This is 10 MiB (10 × 1024 × 1024) of headroom required on top of the announced data size.
     * showUpgradeNotice uses the same number as a literal.
     */
    private final int FILE_SPACE_BUFFER = 10485760;
    private long checkInterval;
    private long remindInterval;
    private boolean isChecking = false;
    private boolean isDownloading = false;
    /**
     * Holds the size announced by the last parsed version check, and stays 0 in a new instance
     * until checkNewVersion parses a response.
     */
    private long dataSize = 0;
    private Messenger remoteMessenger = null;
    private Messenger replyMessenger = null;
    /**
     * refreshHost overwrites this before every server request.
     */
    private String serverHost = "https://comm.attribution.example";
    /**
     * Read once at class load; a non-empty value replaces the default host in refreshHost.
     */
    private static String testHost = SystemPropertiesCompat.get("persist.sys.attr.test.host", "");

    public void onCreate() {
        super.onCreate();
        context = this;
        numberQuery = NumberLocalQuery.getInstance(this);
        notificationManager = (NotificationManager) getSystemService("notification");
        // Resolves the device identifier once per service instance; it is sent as the imei
        // parameter of both server requests.
        initImei(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleStart(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding clients get no binder back, but a bind still starts the same update run as a start
     * request.
     */
    public IBinder onBind(Intent intent) {
        handleStart(intent);
        return null;
    }

    public void onDestroy() {
        // Releases any daemon binding, so the binding ends together with the service.
        unbindDaemon(connection);
        LogUtils.logInfo("AttributionUpgrade", "Service on Destroy");
        super.onDestroy();
    }

    /**
     * Takes the first non-empty identifier in the order OAID, VAID, AAID, and falls back to a
     * fixed placeholder string when all three are empty.
     */
    public void initImei(Context context) {
        String oaid = JalsaVelUtils.getOaid(context);
        String vaid = JalsaVelUtils.getVaid(context);
        String aaid = JalsaVelUtils.getAaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            imei = oaid;
        } else if (!TextUtils.isEmpty(vaid)) {
            imei = vaid;
        } else if (!TextUtils.isEmpty(aaid)) {
            imei = aaid;
        } else {
            imei = "000000000000000";
        }
    }

    /**
     * Creates a new formatter on each call, using the default locale and time zone; the result
     * only goes to log output.
     */
    static String formatTime(long timeMillis) {
        Date date = new Date(timeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Targets the daemon by explicit component. isBound records whether the system accepted the
     * bind, before onServiceConnected runs.
     */
    private void bindDaemon(DaemonConnection conn) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.daemonService", "com.vivo.daemonService.attribution.AttributionManagerService"));
        isBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        LogUtils.logInfo("AttributionUpgrade", "doBindService(), Is bind: " + isBound);
    }

    /**
     * Does nothing unless isBound is set, which lets handleStart call it at the start of every
     * run.
     */
    private void unbindDaemon(DaemonConnection conn) {
        LogUtils.logInfo("AttributionUpgrade", "doUnBindService()..." + isBound);
        if (isBound) {
            unbindService(conn);
            isBound = false;
        }
    }

    /**
     * This is the path below API 31. It streams the response into dbFile and reports success only
     * when the bytes on disk equal Content-Length. It returns false without any request when the
     * URL or dbFile is null, when creating dbDir throws, or when free space is short.
     */
    private boolean downloadFile(String serverUrl) {
        if (serverUrl == null) {
            return false;
        }
        try {
            if (!(dbDir == null || dbDir.exists())) {
                dbDir.mkdirs();
            }
        } catch (Exception e8) {
            LogUtils.logError("AttributionUpgrade", "downloadFile sdDir mkdirs error: " + e8);
            return false;
        }
        if (dbFile == null) {
            return false;
        }
        // Free space must be at least 10 MiB plus the announced size; with dataSize 5242880,
        // availableSpace must reach 15728640 bytes. A null storageDir gives 0 free space, so the
        // check always fails then.
        if (((long) FILE_SPACE_BUFFER) + dataSize > availableSpace()) {
            if (storageDir != null) {
                LogUtils.logWarning("AttributionUpgrade", "Insufficient space in " + storageDir.getAbsolutePath());
            }
            return false;
        }
        HttpURLConnection conn = null;
        FileOutputStream outSteam = null;
        InputStream fileReader = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.connect();
            // Any status other than 200 ends the method before dbFile is opened, so an earlier
            // file stays untouched.
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                conn.disconnect();
                return false;
            }
            int length = conn.getContentLength();
            fileReader = conn.getInputStream();
            // Opening the stream replaces any previous file at the same path.
            outSteam = new FileOutputStream(dbFile);
            byte[] buff = new byte[1024];
            while (true) {
                int count = fileReader.read(buff);
                if (count <= 0) {
                    break;
                }
                outSteam.write(buff, 0, count);
            }
            outSteam.flush();
            long fileLength = dbFile.length();
            boolean isComplete = false;
            // Without a Content-Length header, getContentLength returns -1, so the download counts
            // as incomplete. The written file is left in place whatever the result.
            if (fileLength == ((long) length)) {
                isComplete = true;
            }
            try {
                fileReader.close();
            } catch (Exception e) {
                LogUtils.logError("AttributionUpgrade", e.toString());
            }
            try {
                outSteam.close();
            } catch (Exception e2) {
                LogUtils.logError("AttributionUpgrade", e2.toString());
            }
            conn.disconnect();
            return isComplete;
        } catch (Exception e3) {
            LogUtils.logErrorWithThrowable("AttributionUpgrade", "", e3);
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e4) {
                    LogUtils.logError("AttributionUpgrade", e4.toString());
                }
            }
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (Exception e5) {
                    LogUtils.logError("AttributionUpgrade", e5.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            return false;
        } catch (Throwable th) {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Exception e6) {
                    LogUtils.logError("AttributionUpgrade", e6.toString());
                }
            }
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (Exception e7) {
                    LogUtils.logError("AttributionUpgrade", e7.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
    }

    /**
     * This is the path from API 31. It creates a Downloads entry named numberdb2.bin under
     * Download/ through the ContentResolver and streams the response into it. It returns false on
     * null arguments, a failed insert, a non-200 status, any exception, or a byte total that
     * differs from Content-Length.
     */
    private boolean downloadFileToDownloads(String serverUrl, Context targetContext) {
        LogUtils.logDebug("AttributionUpgrade", "downloadFileAfterAndroid31 --");
        if (serverUrl == null || targetContext == null) {
            LogUtils.logInfo("AttributionUpgrade", "downloadFileAfterAndroid31 -- null");
            return false;
        }
        HttpURLConnection conn = null;
        InputStream fileReader = null;
        OutputStream outSteam = null;
        try {
            ContentValues values = new ContentValues();
            values.put("_display_name", "numberdb2.bin");
            values.put("mime_type", "file/");
            values.put("title", "numberdb2.bin");
            values.put("relative_path", "Download/");

            // Below API 31 the URI argument is null; UpdateThread only calls this method from API
            // 31 on.
            Uri item = targetContext.getContentResolver().insert(Build.VERSION.SDK_INT >= 31 ? MediaStore.Downloads.EXTERNAL_CONTENT_URI : null, values);
            if (item != null) {
                outSteam = targetContext.getContentResolver().openOutputStream(item);
            }
            if (outSteam == null) {
                return false;
            }
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            conn.connect();
            if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
                try {
                    outSteam.close();
                } catch (Exception e) {
                    LogUtils.logError("AttributionUpgrade", e.toString());
                }
                conn.disconnect();
                return false;
            }
            int length = conn.getContentLength();
            fileReader = conn.getInputStream();
            byte[] buff = new byte[1024];
            int count = 0;
            while (true) {
                int read = fileReader.read(buff);
                // For example, 2048 bytes read in 1024-byte chunks return 1024, 1024 and then -1,
                // so count ends at 2047 and count + 1 equals a length of 2048.
                count += read;
                if (read <= 0) {
                    break;
                }
                outSteam.write(buff, 0, read);
            }
            outSteam.flush();
            LogUtils.logInfo("AttributionUpgrade", "downloadFileAfterAndroid31 -- count " + count + " length " + length);
            // count also includes the final -1 returned at end of stream
            boolean isComplete = true;
            // A missing Content-Length (-1) never matches, since count + 1 is the byte total and
            // so at least 0.
            if (count + 1 != length) {
                isComplete = false;
            }
            JalsaVelUtils.closeQuietly(fileReader);
            try {
                outSteam.close();
            } catch (Exception e) {
                LogUtils.logError("AttributionUpgrade", e.toString());
            }
            conn.disconnect();
            return isComplete;
        } catch (Exception e2) {
            LogUtils.logErrorWithThrowable("AttributionUpgrade", "downloadFileAfterAndroid31 -- ", e2);
            if (fileReader != null) {
                JalsaVelUtils.closeQuietly(fileReader);
            }
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (Exception e3) {
                    LogUtils.logError("AttributionUpgrade", e3.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            return false;
        } catch (Throwable th) {
            if (fileReader != null) {
                JalsaVelUtils.closeQuietly(fileReader);
            }
            if (outSteam != null) {
                try {
                    outSteam.close();
                } catch (Exception e4) {
                    LogUtils.logError("AttributionUpgrade", e4.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
    }

    /**
     * Screens a start request and decides what the background pass does. Each early exit calls
     * stopSelf. Otherwise it sets the storage paths and starts an UpdateThread with three flags:
     * check, download or remind.
     */
    private void handleStart(Intent intent) {
        LogUtils.logInfo("AttributionUpgrade", "comming into service");
        if (intent == null) {
            stopSelf();
            return;
        }
        // Devices whose overseas property is yes never run the update.
        String overseas = SystemPropertiesCompat.get("ro.vivo.product.overseas", "no");
        if ("yes".equals(overseas)) {
            stopSelf();
            return;
        }
        String extrenalCordSd_state = Environment.getExternalStorageState();
        // Mounted external storage is required on every API level, including the API 31 path that
        // writes through MediaStore.
        if (!"mounted".equals(extrenalCordSd_state)) {
            LogUtils.logError("AttributionUpgrade", "getExternalStorageState returns a bad state," + extrenalCordSd_state);
            stopSelf();
            return;
        }
        // The intervals are in milliseconds: check every 24 h (15 min in debug), and remind every
        // 7 days (604800000).
        if (debug) {
            checkInterval = 900000;
        } else {
            checkInterval = 86400000;
        }
        LogUtils.logDebug("AttributionUpgrade", "dayInternal=" + checkInterval);
        remindInterval = 604800000;
        // Only type 0 (mobile) or type 1 (Wi-Fi) lets the run go on; any other active type, or no
        // network, ends it.
        if (!isWifiConnected() && !isMobileConnected()) {
            stopSelf();
            return;
        }
        boolean check_now = false;
        boolean show_noti;
        // Drops a binding left over from an earlier run before the installed version is read
        // again.
        unbindDaemon(connection);
        currentVersion = queryCurrentVersion();
        model = getModel();
        // last_checked_version holds the newest version the server announced, and reads as None
        // when no check has stored one.
        String oldVer = getSharedPreferences("update", Context.MODE_PRIVATE).getString("last_checked_version", "None");
        LogUtils.logWarning("AttributionUpgrade", "oldVer is " + currentVersion + ", last_checked_version is " + oldVer);
        // When the installed data already carries the announced version, the update is complete:
        // the three pending-update keys are cleared and the run ends.
        if (currentVersion.equals(oldVer)) {
            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("last_checked_version").commit();
            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("new_verison_found_timestamp").commit();
            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("data_size").commit();
            stopSelf();
            return;
        }
        long new_ver_found_timestamp = getSharedPreferences("update", Context.MODE_PRIVATE).getLong("new_verison_found_timestamp", 0);
        if (new_ver_found_timestamp != 0) {
            LogUtils.logDebug("AttributionUpgrade", "update_found_timestamp is " + formatTime(new_ver_found_timestamp));
        }
        // The extra key is read as written. When true, it asks for a download even when not on
        // Wi-Fi.
        boolean update_now = IntentUtils.getBooleanExtra(intent, "update_opiton", false);
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        // Removes any reminder posted earlier under id 100, the id showUpgradeNotice uses, before
        // deciding again.
        notificationManager.cancel(100);
        // The first match wins. On Wi-Fi, download at once. Otherwise, if a valid version was
        // announced, remind once 7 days have passed since it was found. Otherwise, check once 24 h
        // have passed since last_check_time. Off Wi-Fi, update_now keeps the extra's value. For
        // example, oldVer None fails isVersionValid, and a missing last_check_time reads as 0, so
        // a first run off Wi-Fi sets check_now.
        if (isWifiConnected()) {
            // on WLAN the update is downloaded right away
            show_noti = false;
            update_now = true;
        } else if (isVersionValid(oldVer)) {
            // a newer version is known: remind the user once the remind interval has passed
            if (isIntervalElapsed(System.currentTimeMillis(), new_ver_found_timestamp, remindInterval)) {
                // A download request from the extra suppresses the reminder, and update_now stays
                // true, so the thread downloads instead.
                show_noti = !update_now;
            } else {
                show_noti = false;
            }
        } else if (isIntervalElapsed(System.currentTimeMillis(), getSharedPreferences("update", Context.MODE_PRIVATE).getLong("last_check_time", 0), checkInterval)) {
            show_noti = false;
            check_now = true;
        } else {
            show_noti = false;
        }

        LogUtils.logInfo("AttributionUpgrade", "check_now is " + check_now + ", update_now is " + update_now + ", show_noti is " + show_noti);
        // With nothing to do yet, the service stops until the next start request.
        if (!check_now && !update_now && !show_noti) {
            stopSelf();
            return;
        }

        try {
            // The free-space checks read storageDir on every API level; the file paths are only used
            // below API 31, where the download goes to storageDir instead of MediaStore.
            storageDir = Environment.getExternalStorageDirectory();
            if (Build.VERSION.SDK_INT < 31) {
                if (storageDir != null) {
                    // dbDir is dbFile's parent directory, which downloadFile creates when missing.
                    dbFile = new File(storageDir.getAbsolutePath() + File.separator + "attribution/numberdb2.bin");
                    dbDir = new File(storageDir.getAbsolutePath() + File.separator + "attribution");
                }
            }
        } catch (Exception e) {
            LogUtils.logError("AttributionUpgrade", " new File sdFile or sdDir error: " + e);
            stopSelf();
            return;
        }
        // A thread still running from an earlier start keeps its own flags, and this request is
        // dropped without calling stopSelf.
        if (updateThread != null && updateThread.isAlive()) {
            return;
        }

        updateThread = new UpdateThread(check_now, update_now, show_noti);
        updateThread.start();
    }

    /**
     * Runs one update pass off the main thread using flags fixed at construction. The service-wide
     * isChecking and isDownloading flags make a new pass quit at once while another pass is
     * checking or downloading.
     */
    private class UpdateThread extends Thread {
        private boolean checkNow;
        private boolean downloadNow;
        private boolean showNotice;
        private boolean pending = false;

        public UpdateThread(boolean checkNow2, boolean downloadNow2, boolean showNotice2) {
            checkNow = checkNow2;
            downloadNow = downloadNow2;
            showNotice = showNotice2;
        }

        public void run() {
            if (isChecking) {
                LogUtils.logDebug("AttributionUpgrade", "in checking progress");
                postWhat(MSG_DOWNLOAD_QUIT);
                return;
            }
            if (isDownloading) {
                LogUtils.logDebug("AttributionUpgrade", "in downloading progress");
                postWhat(MSG_DOWNLOAD_QUIT);
                return;
            }
            // A reminder pass never checks or downloads; showUpgradeNotice posts the quit code
            // only on its early exits.
            if (showNotice) {
                // Notice user by notification
                showUpgradeNotice();
                return;
            }

            if (checkNow) {
                if (isWifiConnected() || isMobileConnected()) {
                    LogUtils.logInfo("AttributionUpgrade", "begin to checking update");
                    // The check time is stored before the request, so a failed check still waits a
                    // full check interval before the next try.
                    getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("last_check_time", System.currentTimeMillis()).commit();
                    isChecking = true;
                    newVersion = checkNewVersion();
                    LogUtils.logWarning("AttributionUpgrade", "newVersion is " + newVersion);
                    // Sentinels such as no_data and no_newer_version fail this test. So the found
                    // timestamp, which starts the 7-day reminder interval, is only stored for a
                    // real version string.
                    if (isVersionValid(newVersion)) {
                        long timestamp = System.currentTimeMillis();
                        LogUtils.logInfo("AttributionUpgrade", "found valid new version, currentTime=" + formatTime(timestamp));
                        getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("new_verison_found_timestamp", timestamp).commit();
                    }
                    isChecking = false;
                }
                // Set even without a network, so a check-only pass still ends with the quit code
                // below.
                pending = true;
            }

            // When no download follows, the check pass ends the service here.
            if (pending && !downloadNow) {
                pending = false;
                postWhat(MSG_DOWNLOAD_QUIT);
            }

            if (downloadNow) {
                boolean downloadResult;
                isDownloading = true;
                // The download pass checks the version again itself. This also refreshes dataSize
                // for downloadFile's space check and newVersion for the download URL.
                if (isWifiConnected() || isMobileConnected()) {
                    isChecking = true;
                    newVersion = checkNewVersion();
                    isChecking = false;
                    if (isVersionValid(newVersion)) {
                        LogUtils.logInfo("AttributionUpgrade", "begin to download");
                        String downloadUrl = getDownloadUrl();
                        // Below API 31 the file goes to dbFile; from 31 it goes into MediaStore
                        // Downloads.
                        if (Build.VERSION.SDK_INT < 31) {
                            downloadResult = downloadFile(downloadUrl);
                        } else {
                            downloadResult = downloadFileToDownloads(downloadUrl, context);
                        }
                        // After a complete download, the pending-update keys are cleared and the
                        // daemon is bound. No code is posted here, so the service stops on the
                        // next message handler receives, such as one sent to replyMessenger.
                        if (downloadResult) {
                            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("last_checked_version").commit();
                            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("new_verison_found_timestamp").commit();
                            getSharedPreferences("update", Context.MODE_PRIVATE).edit().remove("data_size").commit();
                            LogUtils.logInfo("AttributionUpgrade", "download successfully.");
                            bindDaemon(connection);
                            downloadResult = false;
                        } else {
                            downloadResult = true;
                        }
                        isDownloading = false;
                    } else {
                        isDownloading = false;
                        downloadResult = true;
                    }
                } else {
                    LogUtils.logError("AttributionUpgrade", "No network available!");
                    downloadResult = true;
                    isDownloading = false;
                }
                // downloadResult is true only on the failure branches above: a failed download, an
                // invalid version or no network. It therefore posts the failure code in exactly
                // those cases.
                if (downloadResult) {
                    postWhat(AttributionUpgradeService.MSG_DOWNLOAD_FAILED);
                }
            }
        }
    }

    /**
     * Returns the free bytes on storageDir's volume, computed as block size times available
     * blocks, or 0 when storageDir is unset.
     */
    private long availableSpace() {
        if (storageDir == null) {
            return 0;
        }
        StatFs sf = new StatFs(storageDir.getAbsolutePath());
        return sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
    }

    /**
     * Falls back to 0.0.0 when the local database reports no version. That value passes
     * isVersionValid and is sent to the server as oldver.
     */
    private String queryCurrentVersion() {
        String currentVer = numberQuery.getVersion();
        LogUtils.logDebug("AttributionUpgrade", "query current version is " + currentVer);
        if (TextUtils.isEmpty(currentVer)) {
            return "0.0.0";
        }
        return currentVer;
    }

    /**
     * Asks the server for the file URL of newVersion, which comes back as the trimmed body. A body
     * of 0 or an empty body gives null, and a failed request passes httpGet's null through; the
     * download methods return false for null.
     */
    private String getDownloadUrl() {
        refreshHost();
        String checkUrl = serverHost + "/smartPhoneUpgrade/smartPhoneUpgrade/phoneUpgrade?oldver=" + currentVersion + "&imei=" + imei + "&newver=" + newVersion + "&model=" + model + "&type=download";
        LogUtils.logDebug("AttributionUpgrade", "getUrl -> " + checkUrl);
        String result = httpGet(checkUrl);
        LogUtils.logDebug("AttributionUpgrade", "getResult -> " + result);
        if ("0".equals(result) || "".equals(result)) {
            return null;
        }
        return result;
    }

    /**
     * Returns the active network's legacy type constant (ConnectivityManager uses 0 for mobile and
     * 1 for Wi-Fi), or -1 when there is no manager or no active network.
     */
    private int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService("connectivity");
        if (cm != null) {
            NetworkInfo infor = cm.getActiveNetworkInfo();
            if (infor != null) {
                return infor.getType();
            }
        }
        return -1;
    }

    /**
     * Drops everything up to the first space and percent-encodes + and spaces for the query
     * string. For example, "Brand Model A+" becomes "Model A+", then "Model A%2B", then
     * "Model%20A%2B".
     */
    private String getModel() {
        String modelName = Build.MODEL;
        int index = modelName.indexOf(" ");
        if (-1 != index) {
            modelName = modelName.substring(index + 1);
        }
        if (modelName.contains("+")) {
            modelName = modelName.replace("+", "%2B");
        }
        return modelName.contains(" ") ? modelName.replace(" ", "%20") : modelName;
    }

    private boolean isMobileConnected() {
        if (getNetworkType() == 0) {
            LogUtils.logDebug("AttributionUpgrade", "Mobile is connected");
            return true;
        }
        return false;
    }

    /**
     * True when at least interval ms have passed since oldTimeMillis. With oldTimeMillis 0,
     * meaning the key was never written, and interval 86400000, any current time qualifies. With a
     * timestamp 3600000 ms old, the log shows 0 days 23 hours 0 mins 0 secs to wait and the result
     * is false.
     */
    private boolean isIntervalElapsed(long currentTimeMillis, long oldTimeMillis, long interval) {
        long elapse = currentTimeMillis - oldTimeMillis;
        if (elapse < interval) {
            LogUtils.logDebug("AttributionUpgrade", "need wait for " + formatDuration(Math.abs(interval - elapse)));
        } else {
            LogUtils.logDebug("AttributionUpgrade", "has overceed  " + formatDuration(elapse - interval));
        }
        return elapse == interval || elapse > interval;
    }

    /**
     * Accepts a version only if each dot-separated part parses as an integer from 0 to 9. So 2.3.1
     * passes and 2.10.1 fails on 10. None, no_data and the empty string fail because a part does
     * not parse.
     */
    private boolean isVersionValid(String v) {
        int newV;
        LogUtils.logDebug("AttributionUpgrade", "version ? " + v);
        if (v == null) {
            return false;
        }

        // every part of the version must be a single digit
        boolean ifValid = true;
        // Dots become @ first because split takes a regular expression, in which a bare dot
        // matches any character.
        for (String splitVersion : v.replace(".", "@").split("@")) {
            try {
                newV = Integer.parseInt(splitVersion);
            } catch (Exception e) {
                ifValid = false;
                break;
            }
            if (newV < 0 || newV > 9) {
                ifValid = false;
                break;
            }
        }
        LogUtils.logDebug("AttributionUpgrade", "is version available ? " + ifValid);
        return ifValid;
    }

    private boolean isWifiConnected() {
        if (1 == getNetworkType()) {
            LogUtils.logDebug("AttributionUpgrade", "WLAN is connected");
            return true;
        }
        return false;
    }

    /**
     * Posts a reminder offering the announced download on mobile data. It shows the size in MB and
     * has start and stop actions that broadcast back to this app. It posts the quit code instead
     * on Wi-Fi, when no size is stored, or when free space is below that size plus 10 MiB.
     */
    private void showUpgradeNotice() {
        if (isWifiConnected()) {
            postWhat(MSG_DOWNLOAD_QUIT);
            return;
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService("notification");
        }
        String channelId = "AttributionUpgrade";
        int importance = 3; // NotificationManager.IMPORTANCE_DEFAULT
        NotificationChannel channel = new NotificationChannel(channelId, context.getResources().getString(R.string.vivo_attribution_update_channel_name), importance);
        // Creating a channel whose id already exists only updates it, so this can run on every
        // reminder.
        notificationManager.createNotificationChannel(channel);

        // The size is read from preferences, written by the last parsed check, rather than from
        // dataSize, which is 0 in a fresh service instance.
        long data_size = context.getSharedPreferences("update", Context.MODE_PRIVATE).getLong("data_size", 0);
        if (data_size == 0) {
            postWhat(MSG_DOWNLOAD_QUIT);
            return;
        }
        LogUtils.logDebug("AttributionUpgrade", "data_size is " + data_size + " " + availableSpace());
        if (data_size + 10485760 > availableSpace()) {
            if (storageDir != null) {
                LogUtils.logWarning("AttributionUpgrade", "Insufficient space in " + storageDir.getAbsolutePath());
            }
            postWhat(MSG_DOWNLOAD_QUIT);
            return;
        }
        // Converts bytes to megabytes with two decimals, so 5242880 bytes shows as 5.00.
        String fileSize = String.format("%.2f", new Object[]{Double.valueOf(((double) data_size) / 1024.0d / 1024.0d)});
        String networkTips = String.format(getResources().getString(R.string.attribution_update_network_tips), new Object[]{fileSize});

        Intent start = new Intent("com.vivo.settings.attribution.UPGRADE");
        start.setPackage(context.getPackageName());
        start.putExtra("update_noti_option", 1);
        Intent delete = new Intent("com.vivo.settings.attribution.UPGRADE");
        delete.setPackage(context.getPackageName());
        delete.putExtra("update_noti_option", 2);
        // Request codes 1 and 2 keep two separate PendingIntents. The two intents differ only in
        // their extra, which intent matching ignores, so with the same code they would collapse
        // into one.
        PendingIntent pendingStart = PendingIntent.getBroadcast(context, 1, start, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingDelete = PendingIntent.getBroadcast(context, 2, delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Bundle bundle = new Bundle();
        bundle.putInt("vivo.summaryIconRes", R.drawable.vivo_attribution_update);
        Notification.Builder builder = new Notification.Builder(context, channelId);
        // The delete intent is the stop action's intent, so swiping the reminder away sends option
        // 2 as well.
        builder.setSmallIcon(R.drawable.vivo_attribution_notification_small_icon)
                .setExtras(bundle)
                .setContentTitle(getResources().getString(R.string.attribution_update_notice))
                .setContentText(networkTips)
                .setWhen(System.currentTimeMillis())
                .setStyle(new Notification.BigTextStyle().bigText(networkTips))
                .setAutoCancel(false)
                .setDeleteIntent(pendingDelete);
        Notification.Action startAction = new Notification.Action.Builder(0, colorText(context.getString(R.string.attribution_update_start), JalsaVelUtils.getAccentColor()), pendingStart).build();
        builder.addAction(startAction);
        Notification.Action deleteAction = new Notification.Action.Builder(0, colorText(context.getString(R.string.attribution_update_stop), JalsaVelUtils.getAccentColor()), pendingDelete).build();
        builder.addAction(deleteAction);
        Notification notification = builder.build();
        // Id 100 is the id handleStart cancels at the start of each run.
        notificationManager.notify(100, notification);
    }

    /**
     * A single span colors the whole text.
     */
    private CharSequence colorText(CharSequence text, int color) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, text.length(), 33);
        return spannable;
    }

    /**
     * Splits a duration into days, hours, minutes and seconds for logs; for example, 90061000 ms
     * gives 1 days 1 hours 1 mins 1 secs.
     */
    private String formatDuration(long mills) {
        long days = mills / 86400000;
        long hours = (mills / 3600000) - (24 * days);
        long mins = (mills % 3600000) / 60000;
        long secs = (mills % 60000) / 1000;
        return String.format("%d days %d hours %d mins %d secs", new Object[]{Long.valueOf(days), Long.valueOf(hours), Long.valueOf(mins), Long.valueOf(secs)});
    }

    /**
     * Returns the trimmed response body, or null when connecting or reading throws. HTTP error
     * statuses also give null, because getInputStream throws for them. Only a 5-second connect
     * timeout is set.
     */
    private String httpGet(String url) {
        HttpURLConnection conn = null;
        String result = null;
        InputStream fis = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            fis = new BufferedInputStream(conn.getInputStream());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int count;
            while ((count = fis.read(buffer)) > 0) {
                body.write(buffer, 0, count);
            }
            // The body is decoded with the platform default charset and trimmed, so short answers
            // such as 0 or 1 compare exactly.
            result = body.toString().trim();
            try {
                fis.close();
            } catch (Exception e) {
                LogUtils.logError("AttributionUpgrade", e.toString());
            }
            conn.disconnect();
        } catch (Exception e2) {
            LogUtils.logError("AttributionUpgrade", e2.toString());
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e3) {
                    LogUtils.logError("AttributionUpgrade", e3.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e4) {
                    LogUtils.logError("AttributionUpgrade", e4.toString());
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        LogUtils.logDebug("AttributionUpgrade", "here result is " + result);
        return result;
    }

    /**
     * Sends the code to handler, whose handleMessage then stops the service; pendingMessage keeps
     * the last message sent.
     */
    private void postWhat(int what) {
        Message msg = handler.obtainMessage();
        pendingMessage = msg;
        msg.what = what;
        msg.sendToTarget();
    }

    /**
     * Runs before each request so the test host, when set, is used trimmed; an empty value
     * restores the default host.
     */
    private void refreshHost() {
        serverHost = TextUtils.isEmpty(testHost) ? "https://comm.attribution.example" : testHost.trim();
    }

    /**
     * Asks the server whether a version newer than currentVersion exists and maps its answer. An
     * empty or failed answer gives no_data, 0 gives invalid_phone, 1 gives no_newer_version, and
     * version@size@third gives the version. None of these sentinels passes isVersionValid.
     */
    private String checkNewVersion() {
        refreshHost();
        String checkUrl = serverHost + "/smartPhoneUpgrade/smartPhoneUpgrade/phoneUpgrade?oldver=" + currentVersion + "&imei=" + imei + "&model=" + model + "&type=update";
        LogUtils.logDebug("AttributionUpgrade", "checkUrl -> " + checkUrl);
        String result = httpGet(checkUrl);
        LogUtils.logDebug("AttributionUpgrade", "result = " + result);
        if (result == null || "".equals(result)) {
            return "no_data";
        }
        if ("0".equals(result)) {
            return "invalid_phone";
        }
        if ("1".equals(result)) {
            return "no_newer_version";
        }
        try {
            // For example, 2.3.1@5242880@x returns 2.3.1, sets dataSize to 5242880 and stores both
            // values; the third part is ignored. A size that does not parse throws before anything
            // is stored and gives no_data, as does any other number of parts.
            String[] results = result.split("@");
            if (3 == results.length) {
                dataSize = Long.valueOf(results[1]);
                getSharedPreferences("update", Context.MODE_PRIVATE).edit().putString("last_checked_version", results[0]).commit();
                getSharedPreferences("update", Context.MODE_PRIVATE).edit().putLong("data_size", dataSize).commit();
                return results[0];
            }
        } catch (Exception e) {
            LogUtils.logWarning("AttributionUpgrade", "Exception during cut result String -> " + e);
        }
        return "no_data";
    }
}
