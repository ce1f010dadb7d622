/*
 * Schedules update checks and the number sync through JobScheduler against JalsaVelJobService,
 * using the PushNumbersEntity singleton, which must already be initialized. Job 22 is the first
 * check after one minute, 21 a routine or next-day check, and 23 the number sync; all three are
 * cancelled when the switch is off. fetchConfigFromServer and needUpdateFromServer return whatever
 * their callbacks have stored by the time the request call returns, and otherwise null or false.
 */
package push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.vivo.jalsavel.JalsaVelJobService;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.ThreadManager;

import app.netmodel.JalsaVelRequester;

import app.jalsavel.util.LogUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import app.netmodel.callback.ServiceUpgradeCallback;
import app.netmodel.callback.UpgradeDetectCallback;

import org.json.JSONObject;

public class PushServiceUpdateUtil {

    private static final String TAG = "PushServiceUpdateUtil";

    /**
     * switchEnable -1 means unknown: the method waits three seconds and then reads the switch. 1
     * means on and any other value means off.
     */
    private static void scheduleCheckUpdateJob(Context context, boolean isFirst, int switchEnable) {
        final JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PushNumbersEntity data = PushNumbersEntity.getInstance();
        if (jobScheduler == null) {
            return;
        }
        // 未指定开关状态时，等待后读取开关状态
        boolean switchOpen;
        if (switchEnable == -1) {
            try {
                // This blocking wait is why scheduleCheckUpdateJobSafely moves calls off the main
                // thread.
                Thread.sleep(3000);
            } catch (Exception e){
            }
            switchOpen = data.isSwitchOpen();
        } else {
            switchOpen = (switchEnable == 1);
        }
        if(!switchOpen) {
            jobScheduler.cancel(21);
            jobScheduler.cancel(22);
            jobScheduler.cancel(23);
            LogUtils.logDebug(TAG, "cancelAllUpdateJob");
            return;
        }
        JobInfo jobInfo;
        if (data.isNeedCheckUpdateToday()) {
            LogUtils.logDebug(TAG, "createCheckUpdateJob today, immediately = " + isFirst);
            long latency;
            int jobID;
            // If a check is due, a first run uses job 22 after 60000 ms and any other run uses job
            // 21 after 180000 ms.
            if (isFirst) {
                latency = 60 * 1000;
                jobID = 22;
            } else {
                latency = 3 * 60 * 1000;
                jobID = 21;
            }
            jobInfo = new JobInfo.Builder(jobID,
                    new ComponentName(context, JalsaVelJobService.class))
                    .setMinimumLatency(latency)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        } else {
            LogUtils.logDebug(TAG, "createCheckUpdateJob tomorrow");
            Calendar calendar = Calendar.getInstance();
            // The lenient Calendar carries day 366 or 367 into the next year. The target is a
            // random second of tomorrow, so the latency stays above zero and under 48 hours, for
            // example about 70 minutes if called at 23:00 with a target of 00:10.
            calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);
            calendar.set(Calendar.HOUR_OF_DAY, new Random().nextInt(24));
            calendar.set(Calendar.MINUTE, new Random().nextInt(60));
            calendar.set(Calendar.SECOND, new Random().nextInt(60));

            // 延迟到明天的随机时间
            jobInfo = new JobInfo.Builder(21,
                    new ComponentName(context, JalsaVelJobService.class))
                    .setMinimumLatency(calendar.getTimeInMillis() - System.currentTimeMillis())
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build();
        }
        // Scheduling an id that is already pending replaces that job, so job 21 never runs twice
        // at once.
        jobScheduler.schedule(jobInfo);
    }

    public static void scheduleCheckUpdateJobSafely(final Context context, final boolean isFirst, final int switchEnable) {
        // Only the main thread hands the work to ThreadManager, since scheduleCheckUpdateJob may
        // sleep for three seconds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ThreadManager.getInstance().execute(new ThreadManager.NamedRunnable("createCheckUpdateJobSync") {
                @Override
                public void run() {
                    PushServiceUpdateUtil.scheduleCheckUpdateJob(context, isFirst, switchEnable);
                }
            });
        } else {
            PushServiceUpdateUtil.scheduleCheckUpdateJob(context, isFirst, switchEnable);
        }
    }

    public static void scheduleNumberSyncJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        PushNumbersEntity data = PushNumbersEntity.getInstance();
        if (jobScheduler == null) {
            return;
        }

        // Has no latency; the network constraint comes from the server networkType through
        // getNetworkType.
        jobScheduler.schedule(new JobInfo.Builder(23,
                new ComponentName(context, JalsaVelJobService.class))
                .setRequiredNetworkType(data.getNetworkType())
                .build());
    }

    public static JSONObject fetchConfigFromServer() {
        final PushNumbersEntity data = PushNumbersEntity.getInstance();

        // A one-element array lets the anonymous callback store its result in a local of this
        // method.
        final JSONObject[] result = {null};
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        Context context = JalsaVelUtils.getNonNullContext(data.getContext());
        JalsaVelRequester.getInstance().checkServiceUpgrade(context, new ServiceUpgradeCallback() {
            @Override
            public void onResult(JSONObject config) {
                result[0] = config;
            }
        });
        return result[0];
    }

    public static boolean needUpdateFromServer() {
        final PushNumbersEntity data = PushNumbersEntity.getInstance();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        Context context = JalsaVelUtils.getNonNullContext(data.getContext());
        final boolean[] result = {false};
        JalsaVelRequester.getInstance().checkUpgradeDetect(context, new UpgradeDetectCallback() {
            @Override
            public void onResult(JSONObject result1) {
                if (result1 == null) {
                    return;
                }
                // A missing latestVer gives -1, which isNeedUpdateByVersion rejects. networkType
                // is stored even when no update is needed, so the next sync job uses it.
                int version = result1.optInt("latestVer", -1);
                int networkType = result1.optInt("networkType", 0);
                data.setNetworkType(networkType);

                result[0] = data.isNeedUpdateByVersion(version);
            }
        });
        return result[0];
    }
}
