/*
 * Runs a check-then-download cycle for number-mark files through ThirdJalsaVelManager and shows a
 * progress notification while it runs. checkUpdate asks the manager for an update, collects the
 * returned URLs and probes them through the requester. Depending on the result it reports failure,
 * schedules a delayed retry job or calls startDownload, which requests the download and, on
 * success, clears local list rows and signals a content URI. Static flags block a new check while
 * one is running, and a main-looper handler moves the notification forward between real reports.
 * Shared preferences hold the retry counters and timestamps that shouldUpdateInBackground and
 * resetDailyDownloadRetry read.
 */
package jalsavel.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelJobService;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;
import com.vivo.third.jalsavel.UpdateListener;

import app.netmodel.JalsaVelRequester;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

import updateresult.UpdateResultNames;

import java.util.Calendar;

import app.netmodel.callback.PkgDownloadCallback;

public class FileUpdateUtil {
    /**
     * Set while a check or a download is running; checkUpdate does nothing while either is true.
     */
    private static volatile boolean isChecking;
    private static volatile boolean isDownloading;

    /**
     * Clears the flags and pending ticks at once, but the notification itself is removed later on
     * the main looper by MSG_REMOVE_NOTIFICATION.
     */
    public static void reset() {
        LogUtils.logDebug("TencentUtil", "clear state");
        isChecking = false;
        isDownloading = false;
        handler.removeMessages(MSG_NOTIFY_UPDATE);
        handler.sendEmptyMessage(MSG_REMOVE_NOTIFICATION);
        tickCount = 0;
    }

    private static final int MSG_NOTIFY_UPDATE = 10;
    private static final int MSG_REMOVE_NOTIFICATION = 20;
    /**
     * A null builder means no notification is showing; ticks that find it null stop themselves.
     */
    private static Notification.Builder notificationBuilder;
    private static NotificationManager notificationManager;
    /**
     * Progress value last shown; both real reports and the handler's ticks advance it.
     */
    private static int tickCount;
    /**
     * Runs on the main looper. Each MSG_NOTIFY_UPDATE adds 1 to tickCount, shows it and reposts
     * itself 500 ms later, so the bar creeps forward between real reports. Example: after a real
     * report of 30, ticks show 31 up to 49, and the tick that reaches 50 stops without drawing.
     * Ticking resumes only after a later real report and stops the same way at 100.
     */
    private static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (MSG_NOTIFY_UPDATE == what) {
                tickCount++;
                if (tickCount == 50 || tickCount == 100) {
                    LogUtils.logDebug("TencentUtil", "Auto: wait in " + tickCount);
                    removeMessages(MSG_NOTIFY_UPDATE);
                    return;
                }
                updateNotification2(true, tickCount);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_NOTIFY_UPDATE), 500L);
            } else if (MSG_REMOVE_NOTIFICATION == what) {
                removeMessages(MSG_NOTIFY_UPDATE);
                removeNotification();
            }
        }
    };

    /**
     * Arranges one delayed retry of the download through JalsaVelJobService. The wait flag is -1
     * when never set and 1 once a job has been requested. Any positive value returns early, so
     * only one job is requested until something sets the flag back to 0.
     */
    private static void scheduleRetryDownloadJob(Context context, int requestAfterSeconds) {
        SharedPreferences sp = FbeUtils.getSharedPreferences(context);
        if (null == sp) {
            return;
        }
        int wait_retry_download_count = sp.getInt("tencent_key_download_wait_retry_times", -1);
        if (wait_retry_download_count > 0) {
            return;
        }
        LogUtils.logDebug("TencentUtil", "createRetryDownloadJob " +
                "requestAfterSeconds = [" + requestAfterSeconds + "]，" +
                " wait_retry_download_count = " + wait_retry_download_count);

        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // The job id is fixed at 19, so a new schedule replaces a pending job with that id.
            // Example: requestAfterSeconds of 120 gives a minimum latency of 120,000 ms, and the
            // job also needs an unmetered network.
            JobInfo jobInfo = new JobInfo.Builder(19,
                    new ComponentName(context, JalsaVelJobService.class))
                    .setMinimumLatency(requestAfterSeconds * 1000)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .build();
            jobScheduler.schedule(jobInfo);
        } catch (Exception e) {
            LogUtils.logError("TencentUtil", e.toString());
        } finally {
            // This runs in finally, so the flag is set even when scheduling threw.
            sp.edit().putInt("tencent_key_download_wait_retry_times", 1).apply();
            LogUtils.logDebug("TencentUtil", "createRetryDownloadJob, mark retry_download_count = " + 1);
        }
    }

    /**
     * Returns the code the callback reported, or -1 if there is no app instance or the callback
     * had not run by the time fetchTencentPkgUrls returned. names is passed in with null entries,
     * and checkUpdate later hands it to startDownload as the download list. checkUpdate treats -1
     * as failure, a positive value as seconds to wait, and 0 as ready.
     */
    private static int probeDownloadUrls(String[] urls, String[] names) {
        JalsaVelApp application = JalsaVelApp.getInstance();
        final int[] result = new int[]{-1};
        if (null == application) {
            return -1;
        }
        JalsaVelRequester.getInstance().fetchTencentPkgUrls(application, urls,
                names, new PkgDownloadCallback() {
                    @Override
                    public void onResult(int code) {
                        result[0] = code;
                    }
                });
        return result[0];
    }

    /**
     * Each call counts one failure. shouldUpdateInBackground stops approving once the count passes
     * 3, until a success or resetDailyDownloadRetry sets it back to zero.
     */
    public static void markDownloadFileFailed() {
        JalsaVelApp application = JalsaVelApp.getInstance();
        if (null == application) {
            return;
        }
        SharedPreferences sp = FbeUtils.getSharedPreferences(application);
        if (null == sp) {
            return;
        }
        int retryTimes = sp.getInt("tencent_key_download_retry_times", 0);
        SharedPreferences.Editor editor = sp.edit();
        retryTimes += 1;
        editor.putInt("tencent_key_download_retry_times", retryTimes);
        editor.apply();
        LogUtils.logDebug("TencentUtil", "markDownloadFileFailed, retryTimes = " + retryTimes);
    }

    /**
     * Stamps the success time that shouldUpdateInBackground compares days against, and zeroes both
     * retry counters.
     */
    public static void markDownloadFileSuccess() {
        JalsaVelApp application = JalsaVelApp.getInstance();
        if (null == application) {
            return;
        }
        SharedPreferences sp = FbeUtils.getSharedPreferences(application);
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("tencent_last_download_success_time",
                System.currentTimeMillis());
        editor.putInt("tencent_key_download_retry_times", 0);
        editor.putInt("tencent_key_download_wait_retry_times", 0);
        editor.apply();
        LogUtils.logDebug("TencentUtil", "markDownloadFileSuccess");
    }

    /**
     * Stamps the time of every check result, success or not; resetDailyDownloadRetry measures from
     * this stamp, not from the success time.
     */
    public static void markDownloadTime() {
        JalsaVelApp application = JalsaVelApp.getInstance();
        if (null == application) {
            return;
        }
        SharedPreferences sp = FbeUtils.getSharedPreferences(application);
        if (null == sp) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("tencent_last_download_time",
                System.currentTimeMillis());
        editor.apply();
        LogUtils.logDebug("TencentUtil", "markDownloadFileSuccess");
    }

    /**
     * True when the last success fell on another calendar day or year in the default time zone and
     * no more than 3 failures are counted. Example: a success on day 100 with today on day 101
     * gives a difference of 1, so an update is due. With no success stored, -1 ms falls in 1969 or
     * 1970, so the year differs. abs also counts a clock that was set back. Any exception gives
     * false.
     */
    public static boolean shouldUpdateInBackground(Context context) {
        if (null == context) {
            return false;
        }
        SharedPreferences sp = FbeUtils.getSharedPreferences(context);
        if (null == sp) {
            return false;
        }
        try {
            long fileLastCreateTime = sp.getLong("tencent_last_download_success_time", -1);
            // 已重试次数
            int retryTimes = sp.getInt("tencent_key_download_retry_times", 0);

            Calendar fileCreateCalendar = Calendar.getInstance();
            fileCreateCalendar.setTimeInMillis(fileLastCreateTime);

            int fileLastDownloadDayOfYear = fileCreateCalendar.get(Calendar.DAY_OF_YEAR);
            int fileLastDownloadYear = fileCreateCalendar.get(Calendar.YEAR);

            Calendar current = Calendar.getInstance();
            int currentDayOfYear = current.get(Calendar.DAY_OF_YEAR);
            int currentYear = current.get(Calendar.YEAR);
            LogUtils.logDebug("TencentUtil", "updateFileBackground  dayOfYear: " + currentDayOfYear + "   lastDayOfYear: " + fileLastDownloadDayOfYear + ", retryTimes = " + retryTimes);
            return ((Math.abs(currentDayOfYear - fileLastDownloadDayOfYear) >= 1)
                    || fileLastDownloadYear != currentYear) && retryTimes <= 3;
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Nulling the builder makes later ticks stop instead of redrawing; the next real progress
     * report builds a new builder.
     */
    private static void removeNotification() {
        LogUtils.logDebug("TencentUtil", "removeNotification");
        handler.removeMessages(MSG_NOTIFY_UPDATE);
        if (null != notificationManager) {
            notificationManager.cancel("NUMBER_MARK", 10001);
        }
        notificationBuilder = null;
        tickCount = 0;
    }

    /**
     * notifyUpdate decides whether tips and the progress notification are shown. isChecking is
     * cleared only in the listener's finally or by reset, so it stays set until the manager calls
     * back.
     */
    public static void checkUpdate(final ThirdJalsaVelManager manager, boolean notifyUpdate) {
        if (isChecking || isDownloading) {
            return;
        }
        LogUtils.logDebug("TencentUtil", "tencentCheckUpdate");
        isChecking = true;
        final boolean foreground = notifyUpdate;
        manager.checkUpdate(null, new UpdateListener.UpdateListenerStub() {
            @Override
            public void onResult(Bundle result) {
                try {
                    int updateCode = result.getInt("check_result", -1);
                    LogUtils.logDebug("TencentUtil", "tencentUpdate: onResult code = " +
                            UpdateResultNames.getUpdateResultName(updateCode));
                    // The stamp is set for every result, so the daily reset measures from the
                    // latest attempt.
                    markDownloadTime();
                    // Code 10 shows the fail tip without counting a failure; any code other than
                    // 10 or 11 counts one. Only 11 goes on to read URLs.
                    if (updateCode == 10) {
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_fail);
                        manager.scheduleUnbindUpdateService();
                        return;
                    }
                    if (updateCode != 11) {
                        markDownloadFileFailed();
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_retry_later);
                        manager.scheduleUnbindUpdateService();
                        return;
                    }
                    // URLs arrive under the keys url_0 to url_{count-1}. With a count of 0 both
                    // arrays are empty and the probe still runs.
                    int count = result.getInt("tencent_url_count", 0);
                    String[] urls = new String[count];
                    if (count > 0) {
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_to_update);
                    }
                    for (int i = 0; i < count; i++) {
                        String key = "url_" + i;
                        String urlItem = result.getString(key);
                        urls[i] = urlItem;
                    }
                    String[] names = new String[urls.length];
                    int probeResult = probeDownloadUrls(urls, names);

                    if (-1 == probeResult) {
                        markDownloadFileFailed();
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_url_check_fail);
                        manager.scheduleUnbindUpdateService();
                    } else if (probeResult > 0) {
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_fail);
                        scheduleRetryDownloadJob(JalsaVelApp.getInstance(), probeResult);
                        manager.scheduleUnbindUpdateService();
                    } else {
                        SharedPreferences sp = FbeUtils.getSharedPreferences(JalsaVelApp.getInstance());
                        if (null != sp) {
                            // Clearing the wait flag lets a later probe that asks for a wait
                            // schedule a new retry job.
                            sp.edit().putInt("tencent_key_download_wait_retry_times", 0).apply();
                        }
                        startDownload(manager, names, foreground);
                    }
                } catch (Exception e) {
                    LogUtils.logError("TencentUtil", "tencentCheckUpdate: " + e.toString());
                } finally {
                    isChecking = false;
                }
            }
        });
    }

    /**
     * isDownloading is set before the request, so checkUpdate stays blocked for the whole
     * download. The names are sent back under the same url_i keys the check result used.
     */
    private static void startDownload(final ThirdJalsaVelManager manager,
                                      final String[] names, final boolean foreground) {
        isDownloading = true;
        final Bundle data = new Bundle();
        for (int i = 0; i < names.length; i++) {
            String key = "url_" + i;
            LogUtils.logDebug("TencentUtil", "tencentUpdate: url = " + names[i]);
            data.putString(key, names[i]);
        }

        manager.requestUpdate(data, new UpdateListener.UpdateListenerStub() {
            @Override
            public void onResult(Bundle result) {
                try {
                    // Progress reports carry update_progress and return early; they are drawn only
                    // when foreground is true.
                    int progress = result.getInt("update_progress", -1);
                    if (progress != -1) {
                        if (foreground) {
                            updateNotification2(false, progress);
                        }
                        return;
                    }
                    // A missing status defaults to 22, which falls into the failure branch. Code
                    // 21 ends in success, and code 20 only marks the start.
                    int code = result.getInt("update_result", 22);
                    LogUtils.logDebug("TencentUtil", "tencentUpdate: onResult code = " + UpdateResultNames.getDownloadResultName(code));
                    boolean isCancel = false;
                    if (code == 21) {
                        isCancel = true;
                        markDownloadFileSuccess();
                        updateLocalDb();
                        manager.notifyVendorChange(foreground, R.string.number_mark_file_update_success);
                        // Observers of this URI are told only after the local rows have been
                        // cleared.
                        Context context = JalsaVelUtils.getNonNullContext(null);
                        if (null != context) {
                            context.getContentResolver().notifyChange(
                                    Uri.parse("content://jalsavel/number_mark_file_download"), null);
                        }
                    } else if (code == 20) {
                        if (foreground) {
                            updateNotification2(false, 0);
                        }
                        LogUtils.logDebug("TencentUtil", "start download, foreground = " + foreground);
                    } else {
                        isCancel = true;
                        markDownloadFileFailed();
                        manager.notifyVendorChange(foreground, R.string.tencent_update_tip_url_check_fail);
                    }
                    // Only the success and failure codes reach the teardown below; start and
                    // progress reports return before it.
                    if (!isCancel) {
                        return;
                    }
                } catch (Exception e) {
                    LogUtils.logDebug("TencentUtil", "tencentUpdate: " + e.toString());
                    return;
                }
                // Teardown unbinds the service, queues notification removal and unblocks
                // checkUpdate.
                manager.scheduleUnbindUpdateService();
                handler.sendEmptyMessage(MSG_REMOVE_NOTIFICATION);
                isDownloading = false;
            }
        });
    }

    /**
     * Runs after a successful download. It deletes the rows in the white list, black list and
     * third-party info providers that match the selections; the deleted counts are only logged.
     */
    private static void updateLocalDb() {
        // -1 marks that clearCallingIdentity was not reached, so finally restores only a token it
        // actually got.
        long callingIdentity = -1;
        try {
            // delete through the providers with this app's own identity
            callingIdentity = Binder.clearCallingIdentity();
            Context context = JalsaVelUtils.getNonNullContext(null);
            if (null != context) {
                int whiteCount = context.getContentResolver().delete(JalsaVelUtils.whiteUri,
                        "number!=?", new String[]{""});
                int blackCount = context.getContentResolver().delete(JalsaVelUtils.blackUri,
                        "number!=?", new String[]{""});
                int safCount = context.getContentResolver().delete(JalsaVelUtils.thirdPartyInfoOtherUri,
                        "descripe=?", new String[]{"100"});
                LogUtils.logDebug("TencentUtil", "update local db: whiteDeleteCount = " +
                        whiteCount + ", blackDeleteCount = " + blackCount
                        + " , safDeleteCount = " + safCount);
            } else {
                LogUtils.logDebug("TencentUtil", "updateLocalDb: context == null");
            }
        } catch (Exception e) {
            LogUtils.logDebug("TencentUtil", "updateLocalDb: " + e.toString());
            e.printStackTrace();
        } finally {
            if (callingIdentity != -1) {
                Binder.restoreCallingIdentity(callingIdentity);
            }
        }
    }

    /**
     * isAuto is true for handler ticks and false for real progress. Only a real report can create
     * the channel and builder; doing so zeroes tickCount and starts ticking.
     */
    private static void updateNotification2(boolean isAuto, int progress) {
        LogUtils.logDebug("TencentUtil", "updateNotification() called with: auto = [" + isAuto + "], progress = [" + progress + "]");
        Context context = JalsaVelApp.getInstance();
        if (null == context) {
            return;
        }
        if (null == notificationManager) {
            notificationManager = (NotificationManager) JalsaVelApp.getInstance().getSystemService("notification");
        }
        if (null == notificationManager) {
            return;
        }
        if (!isAuto && null == notificationBuilder) {
            tickCount = 0;
            NotificationChannel notificationChannel = new NotificationChannel(
                    "NUMBER_MARK", context.getString(R.string.number_mark_update_channel),
                    NotificationManager.IMPORTANCE_HIGH);
            // The channel has no sound, and setOnlyAlertOnce keeps later updates from alerting
            // again.
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(
                    JalsaVelApp.getInstance(), "NUMBER_MARK");
            Bundle data = new Bundle();
            data.putInt("vivo.summaryIconRes", R.drawable.status_logo);
            notificationBuilder.setExtras(data);
            notificationBuilder.setSmallIcon(R.drawable.status_icon)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(false)
                    .setContentTitle(context.getString(R.string.number_mark_file_update) + ","
                            + context.getString(R.string.number_mark_file_updating))
                    .setShowWhen(true)
                    .setProgress(100, 0, false);
            handler.sendMessageDelayed(Message.obtain(handler, MSG_NOTIFY_UPDATE), 500L);
        }
        if (null == notificationBuilder) {
            handler.removeMessages(MSG_NOTIFY_UPDATE);
            tickCount = 0;
            return;
        } else if (progress >= 0 && progress <= 100) {
            if (!isAuto) {
                // A real report below the tick value is dropped so the bar never moves back.
                // Example: ticks have reached 45; a report of 40 is ignored, while 60 sets
                // tickCount to 60 and ticking restarts from there 500 ms later.
                if (progress < tickCount) {
                    return;
                }
                tickCount = progress;
                handler.removeMessages(MSG_NOTIFY_UPDATE);
                handler.sendMessageDelayed(Message.obtain(handler, MSG_NOTIFY_UPDATE), 500L);
            }
            notificationBuilder.setProgress(100, progress, false);
        }
        // A progress value outside 0 to 100 leaves the bar as it was but still reposts the
        // notification.
        Notification notification = notificationBuilder.build();
        // Assigning flags replaces whatever build set, leaving only the ongoing flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify("NUMBER_MARK", 10001, notification);
    }

    /**
     * Lifts the failure lockout after a day has passed. Both counters are zeroed only when more
     * than 3 failures are counted and the last attempt stamped by markDownloadTime was on another
     * day or year. With no attempt stored the time is 0, which falls in another year, so the
     * counters reset.
     */
    public static void resetDailyDownloadRetry() {
        JalsaVelApp application = JalsaVelApp.getInstance();
        if (null == application) {
            return;
        }
        SharedPreferences sp = FbeUtils.getSharedPreferences(application);
        if (null == sp) {
            return;
        }
        int retryTimes = sp.getInt("tencent_key_download_retry_times", 0);
        if (retryTimes > 3) {
            long lastRequestTime = sp.getLong("tencent_last_download_time", 0);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(lastRequestTime);

            int fileLastDownloadDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int fileLastDownloadYear = calendar.get(Calendar.YEAR);

            Calendar current = Calendar.getInstance();
            int currentDayOfYear = current.get(Calendar.DAY_OF_YEAR);
            int currentYear = current.get(Calendar.YEAR);
            // 当天的记录不重置
            if ((Math.abs(currentDayOfYear - fileLastDownloadDayOfYear) >= 1)
                    || fileLastDownloadYear != currentYear) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("tencent_key_download_retry_times", 0);
                editor.putInt("tencent_key_download_wait_retry_times", 0);
                editor.apply();
            }
        }
        LogUtils.logDebug("TencentUtil", "markDownloadFileSuccess");
    }
}
