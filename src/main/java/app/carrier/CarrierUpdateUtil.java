/*
 * Keeps a carrier data file up to date. scheduleCarrierJob books job 152 with the JobScheduler,
 * downloadCarrierFile queues a hidden DownloadManager download into the app's external files dir,
 * and updateCarrierFileAfterDownload checks the finished file against a CarrierData record stored
 * as JSON under "CarrierData" in the preferences from FbeUtils. The record's id must equal the
 * download id. On a match, a hash and size check decides whether the file is copied into internal
 * storage and the query time saved, or a retry is scheduled. The saved query time picks whether
 * the next job runs after one minute or about three days later.
 */
package app.carrier;

import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import encoder.NumberEncoder;
import util.FileCopier;
import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;

import com.vivo.jalsavel.JalsaVelJobService;
import com.vivo.jalsavel.JalsaVelUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class CarrierUpdateUtil {

    /**
     * Returns early for a null context or when JalsaVelUtils.isRomVersion13() is false. If job 152
     * is already pending, a normal call keeps it, while a retry call (isNeedSomeHoursDownload
     * true) cancels and replaces it. The delay is about three hours for a retry, one minute when a
     * query is due, and about three days otherwise. Every branch requires an unmetered network.
     */
    public static void scheduleCarrierJob(Context context, boolean isNeedSomeHoursDownload) {
        if (context == null) {
            return;
        }

        if (!JalsaVelUtils.isRomVersion13()) {
            LogUtils.logDebug("CarrierUpdateUtil", "createUpadteCarrierJob is old Rom version return");
            return;
        }

        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean needUpdate = shouldQueryCarrier(context);
        // Used only in the three-day branch, to spread jobs over the hours of the day.
        int randomHour = (new Random()).nextInt(24);

        // null from getPendingJob means no job 152 is waiting.
        boolean isNeedContinueCreateJob = jobScheduler.getPendingJob(152) == null;
        logInfo(String.format("createUpadteCarrierJob needUpdate:  %s, isNeedSomeHoursDownload: %s, isNeedContinueCreateJob: %s", needUpdate, isNeedSomeHoursDownload, isNeedContinueCreateJob));

        if (isNeedContinueCreateJob) {

        } else {
            if (isNeedSomeHoursDownload) {
                jobScheduler.cancel(152);
            } else {
                return;
            }
        }

        JobInfo job;
        if (isNeedSomeHoursDownload) {
            logInfo("createCarrierCheckUpadteJob three hours after");
            // From 14:20 the target is 17:00:00–17:59:59, giving a delay of 2h40m to 3h40m. From
            // 22:00 the hour becomes 25, which the lenient Calendar rolls to 01:xx the next day.
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY) + 3;
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, (new Random()).nextInt(60));
            calendar.set(Calendar.SECOND, (new Random()).nextInt(60));
            job = (new JobInfo.Builder(152, new ComponentName(context, JalsaVelJobService.class)))
                    .setMinimumLatency(calendar.getTimeInMillis() - System.currentTimeMillis())
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build();
        } else if (needUpdate) {
            logInfo(String.format("createCarrierCheckUpadteJob today"));
            job = (new JobInfo.Builder(152, new ComponentName(context, JalsaVelJobService.class)))
                    .setMinimumLatency(60 * 1000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build();
        } else {
            logInfo("createCarrierCheckUpadteJob three days after");
            Calendar calendar = Calendar.getInstance();
            // A DAY_OF_YEAR past the year end rolls into the next year. From day 100 at 15:00, the
            // target is day 103 at a random hour, so the delay is between about 2 days 9 hours and
            // 3 days 9 hours.
            int threeDayAfter = calendar.get(Calendar.DAY_OF_YEAR) + 3;
            calendar.set(Calendar.DAY_OF_YEAR, threeDayAfter);
            calendar.set(Calendar.HOUR_OF_DAY, randomHour);
            calendar.set(Calendar.MINUTE, (new Random()).nextInt(60));
            calendar.set(Calendar.SECOND, (new Random()).nextInt(60));
            job = (new JobInfo.Builder(152, new ComponentName(context, JalsaVelJobService.class)))
                    .setMinimumLatency(calendar.getTimeInMillis() - System.currentTimeMillis())
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).build();
        }
        // Scheduling with the same id replaces any job 152 still known to the scheduler.
        jobScheduler.schedule(job);
    }

    /**
     * Returns 0 when there is no context, no preferences, nothing saved, or the read fails.
     * Calendar reads 0 as a date in 1970, so shouldQueryCarrier then sees a different year and
     * reports a query as due.
     */
    private static long getLastQueryTime(Context context) {
        if (context == null) {
            return 0;
        }

        SharedPreferences sFbeSP = FbeUtils.getSharedPreferences(context);
        if (sFbeSP == null) {
            return 0;
        }

        long lastUpdateTime = 0;
        try {
            lastUpdateTime = sFbeSP.getLong("pre_key_last_query_carrier_pkg_interface_time", 0L);
        } catch (Exception localException) {
            logError(String.format("getLastQueryCarrierPkgInterfaceTime Exception:  %s", localException.toString()));
        }
        return lastUpdateTime;
    }

    public static boolean hasCarrierData(Context context) {
        SharedPreferences mSp = FbeUtils.getSharedPreferences(context);
        if (mSp == null) {
            return false;
        }
        return mSp.contains("CarrierData");
    }

    /**
     * Compares calendar days, not elapsed hours. Last query on day 10 and today day 13 gives a gap
     * of 3, so this returns true. Any change of year also returns true, so a query made on 31
     * December is due again on 1 January.
     */
    public static boolean shouldQueryCarrier(Context context) {
        if (context == null) {
            return false;
        }

        long lastQueryTime = getLastQueryTime(context);

        Calendar lastQueryTimeCalendar = Calendar.getInstance();
        lastQueryTimeCalendar.setTimeInMillis(lastQueryTime);
        int lastDayOfYear = lastQueryTimeCalendar.get(Calendar.DAY_OF_YEAR);
        int lastYear = lastQueryTimeCalendar.get(Calendar.YEAR);

        Calendar currentCalendar = Calendar.getInstance();
        int dayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR);
        int year = currentCalendar.get(Calendar.YEAR);

        logInfo(String.format("updateFileBackground lastTime: %s, lastDayOfYear: %s, dayOfYear: %s, year: %s, lastYear: %s", lastQueryTime, lastDayOfYear, dayOfYear, year,  lastYear));
        logInfo(String.format("isNeedQueryCarrierPagInterface  dayOfYear:  %s, lastDayOfYear: %s, count: %s",  dayOfYear, lastDayOfYear, 3));
        return Math.abs(dayOfYear - lastDayOfYear) >= 3 || lastYear != year;
    }

    private static void logInfo(String log) {
        LogUtils.logDebug("CarrierUpdateUtil", log);
    }

    private static void logError(String log) {
        LogUtils.logError("CarrierUpdateUtil", log);
    }

    /**
     * Compares day of year only, with no year check. Last query on day 20 and today day 24 gives a
     * gap of 4, so this returns true.
     */
    private static boolean isOverFourDaysSinceQuery(Context context) {
        if (context == null) {
            return false;
        }

        long lastQueryTime = getLastQueryTime(context);

        Calendar lastQueryTimeCalendar = Calendar.getInstance();
        lastQueryTimeCalendar.setTimeInMillis(lastQueryTime);
        int lastDayOfYear = lastQueryTimeCalendar.get(Calendar.DAY_OF_YEAR);

        Calendar currentCalendar = Calendar.getInstance();
        int dayOfYear = currentCalendar.get(Calendar.DAY_OF_YEAR);

        return Math.abs(dayOfYear - lastDayOfYear) >= 4;
    }


    /**
     * apply() writes to disk in the background; the in-memory preferences lose the key at once.
     */
    public static void removeCarrierData(Context context) {
        SharedPreferences mSp = FbeUtils.getSharedPreferences(context);
        if (mSp == null) {
            return;
        }

        try {
            SharedPreferences.Editor editor = mSp.edit();
            editor.remove("CarrierData");
            editor.apply();
        } catch (Exception localException) {
            logError(String.format("removeCarrierData Exception:  %s", localException.toString()));
        }
    }

    /**
     * Hashes carrier_info.data in the external files dir and accepts it only if both MD5 and size
     * match the record. It is then copied to carrier_info.data in getFilesDir. A failed copy
     * returns false and leaves the external file in place. A mismatch deletes the external file
     * and returns false.
     */
    public static boolean replaceCarrierFile(Context context, String fileName, String targetMd5, int fileSize) {
        File externalFile = context.getExternalFilesDir(null);
        String externalCarrierFilePath = externalFile.getAbsolutePath() + "/carrier_info.data";
        File file = new File(externalCarrierFilePath);
        String destMd5 = NumberEncoder.computeFileMd5(file);
        logInfo(String.format("replaceCarrierFile destMd5: %s, targetMd5: %s", destMd5, targetMd5));
        // TextUtils.equals treats two nulls as equal and a single null as unequal.
        if (TextUtils.equals(targetMd5, destMd5) && CarrierUtils.getFileSize(externalCarrierFilePath) == fileSize) {
            File targetFile = new File(context.getFilesDir().getAbsolutePath(), "carrier_info.data");
            if (!FileCopier.copyFile(file, targetFile)) {
                return false;
            }
            try {
                // The return value of delete is not checked; true is returned because the copy has
                // already succeeded.
                file.delete();
            } catch (Exception localException) {
                logError(String.format("Exception:  %s", localException.toString()));
            }
            return true;
        } else {
            logError("replaceCarrierFile file md5 or file size not match!!");
            try {
                file.delete();
            } catch (Exception ex) {
                logError(String.format("replaceCarrierFile Exception:  %s", ex.toString()));
            }
            return false;
        }
    }

    /**
     * First clears earlier downloads and carrier_info .data files in the external dir, then queues
     * the new request. The returned id must be kept, because updateCarrierFileAfterDownload only
     * acts when it equals the stored record's id.
     */
    public static long downloadCarrierFile(Context context, String fileUrl, String carrierFile) {
        JalsaVelUtils.deleteOutDownloadCarrierFiles(context);
        JalsaVelUtils.deleteOutFiles("carrier_info", new File(context.getExternalFilesDir(null).getAbsolutePath()), ".data");
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));
        // Wi-Fi or mobile data are allowed but roaming is not; no notification or Downloads entry
        // is shown.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalFilesDir(context, null, carrierFile);
        logInfo("requestDownloadCarrierFile");
        return downloadManager.enqueue(request);
    }

    /**
     * Returns null only when the preferences are unavailable. A missing or unparsable string
     * yields an empty CarrierData with id 0, so the id match in updateCarrierFileAfterDownload
     * fails unless the download id is 0.
     */
    private static CarrierData restoreCarrierData(Context context) {
        SharedPreferences mSp = FbeUtils.getSharedPreferences(context);
        if (mSp == null) {
            return null;
        }
        CarrierData carrierData = new CarrierData();
        try {
            String carrierDataJson = mSp.getString("CarrierData", null);
            if (!TextUtils.isEmpty(carrierDataJson)) {
                carrierData = CarrierData.fromJsonString(carrierDataJson);
            }
        } catch (Exception localException) {
            logError(String.format("restoreDataEntity Exception:  %s", localException.toString()));
        }
        return carrierData;
    }

    /**
     * The stored milliseconds are what shouldQueryCarrier and isOverFourDaysSinceQuery read back
     * through getLastQueryTime.
     */
    public static void saveLastQueryTime(Context context) {
        SharedPreferences sSp = FbeUtils.getSharedPreferences(context);
        if (sSp == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = sSp.edit();
            Calendar date = Calendar.getInstance();
            long time = date.getTimeInMillis();
            logInfo(String.format("time saveLastUpdateTime time: %s, month: %s, day: %s", time, date.get(Calendar.MONTH) + 1, date.get(Calendar.DATE)));
            editor.putLong("pre_key_last_query_carrier_pkg_interface_time", time);
            editor.apply();
        } catch (Exception localException) {
            logError(String.format("saveLastQueryCarrierPkgInterfaceTime Exception:  %s", localException.toString()));
        }
    }

    /**
     * On a matching id, a successful replace deletes the current carrier entries through
     * CarrierUtils, records the new version and saves the query time. A failed replace schedules a
     * retry. The stored record is removed afterwards whether or not the ids matched.
     */
    public static void updateCarrierFileAfterDownload(Context context, long downloadId) {
        CarrierData carrierData = restoreCarrierData(context);
        if (carrierData == null) {
            return;
        }
        logInfo(String.format("downloadId:  %s, carrierData.downloadId: %s", downloadId, carrierData.getId()));
        if (carrierData.getId() == downloadId) {
            String fileHash = carrierData.fileHash;
            int fileSize = carrierData.fileSize;
            String version = carrierData.getVersion();
            boolean replaceResult = replaceCarrierFile(context, "carrier_info.data", fileHash, fileSize);
            logInfo(String.format("updateCarrierFileAfterDownload fileSize:  %s, result: %s", fileSize, replaceResult));
            if (replaceResult) {
                CarrierUtils.deleteCarrier(context, null, null);
                CarrierUtils.setCarrierPkgVersion(context, version);
                saveLastQueryTime(context);
            } else if (!isOverFourDaysSinceQuery(context)) {
                scheduleCarrierJob(context, true);
            }
        }
        removeCarrierData(context);
    }
}
