/*
 * Downloads, verifies and installs the white and black number data files, and also applies the
 * harassment-intercept config and rations the setting-dialog prompts. scheduleUpdateJob queues job
 * 19 for the job service. requestUpdate fetches the entry list through requestUpdateList, enqueues
 * one DownloadManager download per entry and stores each entry as JSON under WhiteData or
 * BlackData. updateDataFile takes a finished download id, matches it to a stored entry and, under
 * the shared write lock, patches or gunzips the file into tango_w.bin or tango_b.bin. It then
 * records a per-list result that refreshUpdateStatus merges once no entry is pending. All state
 * lives in the FbeUtils SharedPreferences, apart from two static retry counters.
 */
package com.vivo.jalsavel.update;

import android.app.DownloadManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.jalsavel.JalsaVelData;
import com.vivo.jalsavel.JalsaVelJobService;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.engine.Black;
import com.vivo.jalsavel.engine.SafeNumberTango;
import com.vivo.jalsavel.engine.White;
import com.vivo.jalsavel.ui.NumberTagOnlineActivity;
import com.vivo.third.jalsavel.ThirdJalsaVelManager;

import app.jalsavel.util.FbeUtils;
import app.jalsavel.util.LogUtils;
import app.netmodel.JalsaVelRequester;
import jalsavel.update.FileUpdateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.zip.GZIPInputStream;

import encoder.NumberEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import app.jalsavel.util.SystemPropertiesCompat;
import util.ConfigXmlParser;
import util.FileCopier;

import app.netmodel.callback.DownloadNumberCallback;

public class JalsaVelUpdateUtil {
    /**
     * Count of white downloads enqueued since the last reset. Being static, it lives only as long
     * as the process; resetCounters clears it after a fully successful round, and
     * isUpdateQuotaLeft uses it to cap background requests.
     */
    public static int whiteRetryCount;
    public static int blackRetryCount;
    /**
     * Queried by updateInterceptConfig with selection arguments only, no selection string.
     */
    public static final Uri CONFIG_URI = Uri.parse("content://com.vivo.daemonservice.unifiedconfigprovider/configs");

    /**
     * Stores 1 for success or 2 for failure under download_white or download_black;
     * consumeDownloadState later reads these with a default of 1, so a missing key counts as
     * success. Does nothing when the preferences are unavailable.
     */
    public static void setDownloadState(Context context, boolean isWhite, boolean success) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(isWhite ? "download_white" : "download_black", success ? 1 : 2);
        edit.apply();
    }

    /**
     * needsDailyUpdate compares against this timestamp. The log adds 1 to Calendar.MONTH (field 2)
     * because it is zero-based; field 5 is DAY_OF_MONTH.
     */
    private static void saveLastUpdateTime(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        Calendar instance = Calendar.getInstance();
        long timeInMillis = instance.getTimeInMillis();
        logInfo(String.format("saveLastUpdateTime time: %s, month: %s, day: %s", Long.valueOf(timeInMillis), Integer.valueOf(instance.get(2) + 1), Integer.valueOf(instance.get(5))));
        edit.putLong("pre_key_last_update_time", timeInMillis);
        edit.apply();
    }

    /**
     * Writing 3 into both counters exceeds the limits in shouldShowSettingDialog (2 for phone, 1
     * for dialer), so neither prompt is offered again while these keys hold 3.
     */
    public static void markSettingDialogShown(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (sharedPreferences.getInt("pre_key_show_setting_dialog_dialer", 0) != 3) {
            edit.putInt("pre_key_show_setting_dialog_dialer", 3);
        }
        if (sharedPreferences.getInt("pre_key_show_setting_dialog_phone", 0) != 3) {
            edit.putInt("pre_key_show_setting_dialog_phone", 3);
        }
        edit.apply();
    }

    /**
     * Uses the same action-to-key mapping as shouldShowSettingDialog: 5 is phone, 10 is dialer,
     * and any other action changes nothing.
     */
    private static void incrementSettingDialogCount(Context context, int action) {
        String key;
        if (action == 5) {
            key = "pre_key_show_setting_dialog_phone";
        } else if (action != 10) {
            return;
        } else {
            key = "pre_key_show_setting_dialog_dialer";
        }
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        int count = sharedPreferences.getInt(key, 0) + 1;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, count);
        edit.apply();
    }

    /**
     * Reconciles every row of the black table with the freshly installed black file. Column 0 is
     * the row id, 1 the number, 2 the flag type, 3 the flag count and 4 the source. Errors are
     * only logged, and the cursor is closed on every exit path.
     */
    private static void syncBlackEntries(Context context) {
        Cursor cursor = null;
        try {
            try {
                cursor = context.getContentResolver().query(JalsaVelUtils.blackUri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // Placing the cursor before the first row makes the first moveToNext land on
                    // row 0.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        Black black = new Black();
                        black.num = cursor.getString(1);
                        // Only numbers for which checkBlack returns 0 are reconciled; black.type
                        // and black.cnt are read only after this call has run on the object.
                        if (SafeNumberTango.checkBlack(black) == 0) {
                            String flagType = cursor.getString(2);
                            String flagCount = cursor.getString(3);
                            String id = cursor.getString(0);
                            String flagTypeFromCode = JalsaVelUtils.getFlagTypeFromCode(black.type);
                            String source = cursor.getString(4);
                            // source holds the vendor's index, as the provider stores it.
                            int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
                            // A write happens only when the type code maps to a non-empty flag
                            // string and at least one of type, count or source differs, which
                            // avoids rewriting unchanged rows. When the mapping is empty, no
                            // update is made, but the white-table delete below still runs.
                            if (!TextUtils.isEmpty(flagTypeFromCode) && (!flagType.equals(flagTypeFromCode) || !flagCount.equals(String.valueOf(black.cnt)) || !TextUtils.equals(String.valueOf(tmIndex), source))) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("flag_type", flagTypeFromCode);
                                contentValues.put("flag_count", Long.valueOf(black.cnt));
                                // The index is written as an int, but it was compared above as its
                                // decimal string against the stored source text.
                                contentValues.put("source", tmIndex);
                                context.getContentResolver().update(JalsaVelUtils.blackUri, contentValues, "_id=?", new String[]{id});
                            }
                            // A number kept here as black is dropped from the white table, so the
                            // same number does not stay in both.
                            context.getContentResolver().delete(JalsaVelUtils.whiteUri, "number=?", new String[]{black.num});
                        }
                    }
                }
                // A null cursor returns without closing; otherwise control falls through to the
                // single close below, on the success path and on a caught exception alike.
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                logError(e.toString());
                if (cursor == null) {
                    return;
                }
            }
            cursor.close();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Reads only the first matching row, and closes the cursor before parsing. When no row exists
     * or the query throws, fileContent stays null and parseAndApplyConfig logs and returns.
     */
    public static void updateInterceptConfig(Context context) {
        String[] selectionArgs = {"HarassmentInterceptUpdate", "1", "1.0"};
        Cursor cursor = null;
        byte[] fileContent = null;
        try {
            cursor = context.getContentResolver().query(CONFIG_URI, null, null, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String fileId = cursor.getString(cursor.getColumnIndex("id"));
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                fileContent = cursor.getBlob(cursor.getColumnIndex("filecontent"));
                logInfo("updateHarassmentInterceptConfig, filedId: " + fileId + ", targetIdentitifier: " + identifier);
            }
        } catch (Exception e) {
            logError(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        parseAndApplyConfig(context, fileContent);
    }

    /**
     * Installs a binary patch in two checked stages: the downloaded patch must match patchMd5 (the
     * entity's md5), and the patched result must match completeMd5 (the entity's description). The
     * patch output goes to a _temp file, so the live tango file is touched only after both checks
     * pass. The downloaded patch file is deleted on every path, and a failure returns false with
     * the live file unchanged.
     */
    private static boolean applyDiffPatch(Context context, boolean isWhite, String fileName, String patchMd5, String completeMd5) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        String localPatchMd5 = NumberEncoder.getFileMd5(file);
        logInfo(String.format("updateDfWithDiffAfterVerify localPatchMd5: %s, patchMd5: %s", localPatchMd5, patchMd5));
        if (!localPatchMd5.equals(patchMd5)) {
            logError("updateDfWithDiffAfterVerify patch file md5 not match!!");
            file.delete();
            return false;
        }
        String absolutePath = context.getFilesDir().getAbsolutePath();
        File dataFile = new File(absolutePath, isWhite ? "tango_w.bin" : "tango_b.bin");
        File tempFile = new File(absolutePath, dataFile.getName() + "_temp");
        long oldVersion = isWhite ? SafeNumberTango.getWhiteVersion() : SafeNumberTango.getBlackVersion();
        // applyPatch reads the current data file plus the patch and writes the temp file; any
        // non-zero return is treated as failure.
        if (SafeNumberTango.applyPatch(dataFile.getAbsolutePath(), file.getPath(), tempFile.getAbsolutePath()) != 0) {
            logError("updateDfWithDiffAfterVerify apply patch failed!!");
            file.delete();
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return false;
        }
        String localFileMd5 = NumberEncoder.getFileMd5(tempFile);
        logInfo(String.format("updateDfWithDiffAfterVerify completedFileMd5: %s, localFileMd5: %s", completeMd5, localFileMd5));
        if (!localFileMd5.equals(completeMd5)) {
            logError("updateDfWithDiffAfterVerify complete file md5 not match!!");
            file.delete();
            tempFile.delete();
            return false;
        }
        // The verified temp file is copied over the live file rather than renamed, and the temp
        // copy is then removed.
        FileCopier.copyFile(tempFile, dataFile);
        file.delete();
        tempFile.delete();
        long newVersion = isWhite ? SafeNumberTango.getWhiteVersion() : SafeNumberTango.getBlackVersion();
        logInfo(String.format("updateDfWithDiffAfterVerify %s file from: %d to %d", isWhite ? "white" : "black", Long.valueOf(oldVersion), Long.valueOf(newVersion)));
        return true;
    }

    /**
     * Ignores any download id that matches neither stored entry. Otherwise it installs that
     * entry's file, clears the entry, records the outcome, resyncs the matching provider table on
     * success and, for foreground downloads, toasts the merged result once nothing is pending.
     */
    public static void updateDataFile(Context context, long downloadId) {
        DataEntity dataEntity = loadPendingEntity(context, downloadId);
        if (dataEntity != null) {
            boolean isWhiteList = dataEntity.isWhiteList();
            // The write lock is held while the data file is replaced, so code that takes the read
            // lock of the same ReentrantReadWriteLock cannot run during the swap; the finally
            // releases it even if installing throws.
            Lock writeLock = JalsaVelData.ReentrantReadWriteLockData.INSTANCE.getLock().writeLock();
            writeLock.lock();
            boolean replaceDataFile;
            try {
                JalsaVelUtils.setLocalTangoFileFlag(context, true);
                // Diff entries (white or black) are applied as binary patches over the current
                // file; all others are full gzip replacements. isWhiteList still picks which file
                // is written.
                if (dataEntity.isDiff()) {
                    replaceDataFile = applyDiffPatch(context, isWhiteList, dataEntity.type.name(), dataEntity.md5, dataEntity.description);
                } else {
                    replaceDataFile = replaceDataFile(context, isWhiteList, dataEntity.type.name(), dataEntity.md5, dataEntity.description);
                }
                JalsaVelUtils.setLocalTangoFileFlag(context, false);
            } finally {
                writeLock.unlock();
            }
            // The stored entry is removed whether or not installation succeeded, so hasLocalData
            // then reports pending work only for the other list.
            clearDataEntry(context, isWhiteList);
            setDownloadState(context, isWhiteList, replaceDataFile);
            if (replaceDataFile) {
                // Local lookups are switched off while the provider rows are rewritten and
                // switched back on afterwards.
                SafeNumberTango.get().setIsNeedContinueFindLocal(false);
                if (isWhiteList) {
                    syncWhiteEntries(context);
                } else {
                    syncBlackEntries(context);
                }
                SafeNumberTango.get().setIsNeedContinueFindLocal(true);
            }
            // Returns 0 while the other list's entry is still stored. With both lists pending, the
            // first finished download yields 0 and no toast; the second one yields 1 or 2 and, if
            // foreground, a toast.
            final int refreshUpdateStatus = refreshUpdateStatus(context);
            final Context applicationContext = context.getApplicationContext();
            if (!dataEntity.background && refreshUpdateStatus > 0) {
                // The toast is posted to the main looper because this method is not guaranteed to
                // run on a thread with a Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(applicationContext, refreshUpdateStatus == 1 ? R.string.number_note_tip_set_new_success : R.string.number_note_tip_set_new_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // Observers of this URI are notified after every matched download, successful or not.
            context.getContentResolver().notifyChange(Uri.parse("content://jalsavel/number_mark_file_download"), null);
        }
    }

    /**
     * Mirror of syncBlackEntries for white rows, with columns 1 number, 2 name, 3 descripe and
     * source by name (4 is logo). Updates go by number, so every row with that number is rewritten, and the number is
     * removed from the black table.
     */
    private static void syncWhiteEntries(Context context) {
        Cursor cursor = null;
        try {
            try {
                cursor = context.getContentResolver().query(JalsaVelUtils.whiteUri, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        White white = new White();
                        white.num = cursor.getString(1);
                        // Same filter as the black path: only numbers for which checkWhite returns
                        // 0 are reconciled, using the desc and detail it leaves on the object.
                        if (SafeNumberTango.checkWhite(white) == 0) {
                            String name = cursor.getString(2);
                            String description = cursor.getString(3);
                            // Unlike the black path, source is found by column name, not position.
                            String source = cursor.getString(cursor.getColumnIndex("source"));
                            int tmIndex = JalsaVelUtils.getTmIndex(context, JalsaVelUtils.getTm(context));
                            if (!name.equals(white.desc) || !description.equals(white.detail) || !TextUtils.equals(String.valueOf(tmIndex), source)) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("name", white.desc);
                                contentValues.put("descripe", white.detail);
                                contentValues.put("source", tmIndex);
                                context.getContentResolver().update(JalsaVelUtils.whiteUri, contentValues, "number=?", new String[]{white.num});
                            }
                            context.getContentResolver().delete(JalsaVelUtils.blackUri, "number=?", new String[]{white.num});
                        }
                    }
                }
                if (cursor == null) {
                    return;
                }
            } catch (Exception e) {
                logError(e.toString());
                if (cursor == null) {
                    return;
                }
            }
            cursor.close();
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * The limit is 3 downloads per list: with counts 0, 1 and 2 it returns true, and at 3 it
     * returns false until resetCounters runs. Only background requests consult it.
     */
    private static boolean isUpdateQuotaLeft(boolean isWhite) {
        if (isWhite) {
            return whiteRetryCount < 3;
        }
        return blackRetryCount < 3;
    }

    /**
     * Returns false when the CTS flag is set, the feature is already on, the device is a tablet,
     * the action is neither 5 nor 10, or the preferences are unavailable. Otherwise it compares
     * the shown count with the limit: phone (5) allows 2 showings, dialer (10) allows 1. For
     * example, a phone count of 1 gives true and a count of 2 gives false.
     */
    public static boolean shouldShowSettingDialog(Context context, int action) {
        String key;
        int limit;
        if (JalsaVelUtils.ctsAdbEnabled) {
            LogUtils.logInfo("NUpdateUtil", "Do not show setting dialog");
            return false;
        } else if (JalsaVelUtils.isJalsaVelEnabled(context)) {
            LogUtils.logInfo("NUpdateUtil", "JalsaVel is already on");
            return false;
        } else if (JalsaVelUtils.isTablet()) {
            LogUtils.logInfo("NUpdateUtil", "Do not show Setting Dialog on Pad");
            return false;
        } else {
            if (action == 5) {
                key = "pre_key_show_setting_dialog_phone";
                limit = 2;
            } else if (action != 10) {
                return false;
            } else {
                key = "pre_key_show_setting_dialog_dialer";
                limit = 1;
            }
            SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
            if (sharedPreferences == null) {
                return false;
            }
            return sharedPreferences.getInt(key, 0) < limit;
        }
    }

    public static void showSettingDialog(Context context, int action) {
        if (shouldShowSettingDialog(context, action)) {
            // The count is raised before launching, so a launch that throws still uses up one
            // showing.
            incrementSettingDialogCount(context, action);
            Intent intent = new Intent(context, NumberTagOnlineActivity.class);
            intent.putExtra("number_tag_online_action", action);
            // A new task is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                logError(e.toString());
            }
        }
    }

    /**
     * Always schedules job id 19, and JobScheduler replaces any pending job with the same id, so
     * there is at most one pending update job. A run is due today when the vendor check or
     * needsDailyUpdate says so; otherwise it goes to a random time tomorrow.
     */
    public static void scheduleUpdateJob(Context context) {
        JobInfo.Builder minimumLatency;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
        boolean isCustomVendor = ThirdJalsaVelManager.requireInstance().isCustomVendor();
        boolean shouldUpdateInBackground;
        int hour;
        if (isCustomVendor) {
            // Custom vendors defer to FileUpdateUtil only when isThirdVendor is true; any other
            // custom vendor always waits for tomorrow, at a random hour in 0..23.
            shouldUpdateInBackground = ThirdJalsaVelManager.requireInstance().isThirdVendor() ? FileUpdateUtil.shouldUpdateInBackground(context) : false;
            hour = new Random().nextInt(24);
        } else {
            // Non-custom builds pick an hour from 0 to 13 for tomorrow's run.
            hour = new Random().nextInt(14);
            shouldUpdateInBackground = needsDailyUpdate(context);
        }
        if (shouldUpdateInBackground) {
            LogUtils.logDebug("NUpdateUtil", "createUpdateJob today: debug = " + JalsaVelUtils.debugEnabled + ", usingThird = " + isCustomVendor);
            // A run due today waits at least 2 minutes (120000 ms) in debug builds and 30 minutes
            // (1800000 ms) otherwise.
            minimumLatency = new JobInfo.Builder(19, new ComponentName(context, JalsaVelJobService.class)).setMinimumLatency(JalsaVelUtils.debugEnabled ? 120000L : 1800000L);
        } else {
            LogUtils.logDebug("NUpdateUtil", "createUpdateJob tomorrow: usingThird = " + isCustomVendor);
            // Random time on the next day
            Calendar calendar = Calendar.getInstance();
            // Fields 6, 11, 12 and 13 are DAY_OF_YEAR, HOUR_OF_DAY, MINUTE and SECOND; the default
            // lenient Calendar rolls day 366 or 367 into the next year. Example: at 22:10 with
            // hour 3, the target is tomorrow 03:mm:ss, about a 5-hour latency.
            calendar.set(6, calendar.get(6) + 1);
            calendar.set(11, hour);
            calendar.set(12, new Random().nextInt(60));
            calendar.set(13, new Random().nextInt(60));
            minimumLatency = new JobInfo.Builder(19, new ComponentName(context, JalsaVelJobService.class)).setMinimumLatency(calendar.getTimeInMillis() - System.currentTimeMillis());
        }
        // Network type 2 is NETWORK_TYPE_UNMETERED, so the job waits for an unmetered connection.
        jobScheduler.schedule(minimumLatency.setRequiredNetworkType(2).build());
    }

    /**
     * Streams the gzip source into target in 1024-byte chunks, overwriting target. An IOException
     * reaches the caller after both file streams are closed, and errors from those closes are
     * swallowed.
     */
    private static void decompressGzip(File source, File target) throws IOException {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(source);
            fileOutputStream = new FileOutputStream(target);
            GZIPInputStream gzipInputStream = new GZIPInputStream(fileInputStream);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = gzipInputStream.read(buffer, 0, 1024);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, read);
            }
            gzipInputStream.close();
            fileOutputStream.flush();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Returns 0 while downloads are pending, 1 when all succeeded, 2 when one failed.
     */
    public static int refreshUpdateStatus(Context context) {
        int consumeDownloadState;
        // While any entry is still stored, the stored download results are left untouched so they
        // can be merged later.
        if (hasLocalData(context)) {
            consumeDownloadState = 0;
        } else {
            consumeDownloadState = consumeDownloadState(context);
            if (consumeDownloadState == 1) {
                // A fully successful round records today as the last update, clears the retry
                // counters, deletes the leftover downloaded tango_*.bin files from external
                // storage and applies the temporary tm saved by requestUpdateList.
                saveLastUpdateTime(context);
                resetCounters();
                JalsaVelUtils.deleteOutFiles("tango_", JalsaVelUtils.getNonNullContext(null).getExternalFilesDir(null), ".bin");
                JalsaVelUtils.applyTempTm(context);
            }
        }
        return consumeDownloadState;
    }

    /**
     * Merges both results and then removes them, so they are consumed once; a second call finds no
     * keys and returns 1. Example: white 1 and black 2 give 2; white absent and black 1 give 1.
     * Unavailable preferences also give 1.
     */
    private static int consumeDownloadState(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return 1;
        }
        int state = (sharedPreferences.getInt("download_white", 1) == 2 || sharedPreferences.getInt("download_black", 1) == 2) ? 2 : 1;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (sharedPreferences.contains("download_white")) {
            edit.remove("download_white");
        }
        if (sharedPreferences.contains("download_black")) {
            edit.remove("download_black");
        }
        edit.apply();
        return state;
    }

    /**
     * 0 means never recorded or preferences unavailable; as an epoch time its year differs from
     * the current one, so needsDailyUpdate then returns true.
     */
    private static long getLastUpdateTime(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences != null) {
            return sharedPreferences.getLong("pre_key_last_update_time", 0L);
        }
        return 0L;
    }

    /**
     * An entry stays stored from enqueue in requestUpdate until updateDataFile handles it or it is
     * cleared, so true means a download is outstanding.
     */
    public static boolean hasLocalData(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        return sharedPreferences != null && (sharedPreferences.contains("WhiteData") || sharedPreferences.contains("BlackData"));
    }

    /**
     * True when downloadId is the DownloadManager id of the pending white or black entry.
     */
    public static boolean isPendingDownload(Context context, long downloadId) {
        return loadPendingEntity(context, downloadId) != null;
    }

    /**
     * Tries the white entry first, then the black; an entry matches only when its stored
     * DownloadManager id equals downloadId.
     */
    private static DataEntity loadPendingEntity(Context context, long downloadId) {
        DataEntity dataEntity = loadDataEntity(context, true);
        if (dataEntity == null || dataEntity.id != downloadId) {
            dataEntity = loadDataEntity(context, false);
            if (dataEntity == null || dataEntity.id != downloadId) {
                dataEntity = null;
            }
        }
        return dataEntity;
    }

    public static boolean isPowerSaveMode() {
        // The flag defaults to false when the property is absent.
        return SystemPropertiesCompat.getBoolean("sys.super_power_save", false);
    }

    /**
     * Due when the day-of-year gap reaches the interval the server last sent (pre_key_update_file,
     * default 1) or the year has changed. Example: last update on day 100, today day 102, interval
     * 2 gives a gap of 2, so true. Unavailable preferences give false.
     */
    public static boolean needsDailyUpdate(Context context) {
        long lastUpdateTime = getLastUpdateTime(context);
        Calendar lastUpdate = Calendar.getInstance();
        lastUpdate.setTimeInMillis(lastUpdateTime);
        int lastDayOfYear = lastUpdate.get(6);
        int lastYear = lastUpdate.get(1);
        Calendar now = Calendar.getInstance();
        int dayOfYear = now.get(6);
        int year = now.get(1);
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return false;
        }
        int interval = sharedPreferences.getInt("pre_key_update_file", 1);
        LogUtils.logDebug("NUpdateUtil", "updateFileBackground  dayOfYear: " + dayOfYear + "   lastDayOfYear: " + lastDayOfYear + "  count: " + interval);
        return Math.abs(dayOfYear - lastDayOfYear) >= interval || lastYear != year;
    }

    /**
     * Every comma-separated item must parse as an integer from 0 to 12. "3,12" passes, while
     * "3,13" and "3,a" fail. split drops trailing empty strings, so "3," passes, but ",3" yields a
     * leading empty item that fails to parse.
     */
    private static boolean isValidHourList(String hourList) {
        if (TextUtils.isEmpty(hourList)) {
            return false;
        }
        for (String item : hourList.split(",")) {
            try {
                int hour = Integer.parseInt(item);
                if (hour < 0 || hour > 12) {
                    return false;
                }
            } catch (NumberFormatException ignored) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs at debug level under the same tag as logError.
     */
    private static void logInfo(String message) {
        LogUtils.logDebug("NUpdateUtil", message);
    }

    /**
     * Expects a HarassmentIntercept root with item elements in a fixed order, the first with tm
     * dhb and the second with tm teddy. Each item has 6 attributes: tm plus five hour lists. Any
     * check that fails stops the loop with valid false, and then nothing is written, so the
     * previous settings stay in force.
     */
    private static void parseAndApplyConfig(Context context, byte[] fileContent) {
        if (fileContent == null || fileContent.length <= 0) {
            logInfo("parseAndApplyData fileContent is null.");
            return;
        }
        String[] values = new String[2];
        boolean valid = false;
        try {
            String xml = new String(fileContent);
            XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
            newPullParser.setInput(new StringReader(xml));
            ConfigXmlParser.beginDocument(newPullParser, "HarassmentIntercept");
            ConfigXmlParser.nextElement(newPullParser);
            int index = 0;
            while (true) {
                // Event type 1 is END_DOCUMENT, the only way to mark the parse valid; reaching it
                // after fewer than two items leaves the unfilled slot null.
                if (newPullParser.getEventType() == 1) {
                    valid = true;
                    break;
                }
                // A third item, reached with index 2, makes the whole config invalid.
                if (index >= 2) {
                    logError("configParser invalid index: " + index);
                    break;
                }
                String name = newPullParser.getName();
                logInfo("configParser.getName: " + name);
                if (!"item".equals(name)) {
                    logError("configParser invalid name: " + name);
                    break;
                }
                int attributeCount = newPullParser.getAttributeCount();
                if (attributeCount != 6) {
                    logError("configParser invalid attributeCount: " + attributeCount);
                    break;
                }
                String tm = newPullParser.getAttributeValue(null, "tm");
                if (!((index == 0 && "dhb".equals(tm)) || (index == 1 && "teddy".equals(tm)))) {
                    logError("configParser invalid tm: " + tm);
                    break;
                }
                String harassingCall = newPullParser.getAttributeValue(null, "harassing_call");
                String advertising = newPullParser.getAttributeValue(null, "advertising");
                String estateAgent = newPullParser.getAttributeValue(null, "estate_agent");
                String voicePhishing = newPullParser.getAttributeValue(null, "voice_phishing");
                String insurance = newPullParser.getAttributeValue(null, "insurance");
                logInfo("tm " + tm + ", harassing_call: " + harassingCall + ", advertising: " + advertising + ", estate_agent: " + estateAgent + ", voice_phishing: " + voicePhishing + ", insurance: " + insurance);
                if (!isValidHourList(harassingCall) || !isValidHourList(advertising) || !isValidHourList(estateAgent) || !isValidHourList(voicePhishing) || !isValidHourList(insurance)) {
                    break;
                }
                // Each slot becomes the five lists joined by slashes in fixed order, for example
                // "1,2/3/0/12/4".
                values[index] = harassingCall + "/" + advertising + "/" + estateAgent + "/" + voicePhishing + "/" + insurance;
                ConfigXmlParser.nextElement(newPullParser);
                index++;
            }
        } catch (Exception e) {
            logError(e.toString());
            valid = false;
        }
        if (valid) {
            // Each value is both persisted and pushed into the in-memory mapping, so current
            // lookups and later restarts agree.
            JalsaVelUtils.setHarassmentIntercept(context, "dhb", values[0]);
            JalsaVelData.HarassmentInterceptMapData.INSTANCE.setMapping("dhb", values[0]);
            JalsaVelUtils.setHarassmentIntercept(context, "teddy", values[1]);
            JalsaVelData.HarassmentInterceptMapData.INSTANCE.setMapping("teddy", values[1]);
            return;
        }
        logError("parseAndApplyData error!!!");
    }

    /**
     * Removes only the stored entry for one list; the download result keys are left for
     * consumeDownloadState.
     */
    private static void clearDataEntry(Context context, boolean isWhite) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.remove(isWhite ? "WhiteData" : "BlackData");
        edit.apply();
    }

    /**
     * Drops every pending entry and download result, so the next refreshUpdateStatus sees nothing
     * pending and returns 1.
     */
    public static void clearAllDownloadState(Context context) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (sharedPreferences.contains("download_black")) {
            edit.remove("download_black");
        }
        if (sharedPreferences.contains("download_white")) {
            edit.remove("download_white");
        }
        if (sharedPreferences.contains("BlackData")) {
            edit.remove("BlackData");
        }
        if (sharedPreferences.contains("WhiteData")) {
            edit.remove("WhiteData");
        }
        edit.apply();
    }

    /**
     * Empties the black and white tables and removes third-party rows whose descripe is "100".
     * requestUpdate calls it before enqueuing, so rows are rebuilt only by the syncs after
     * install. Failures are logged and otherwise ignored.
     */
    private static void removeExpiredEntries(Context context) {
        LogUtils.logDebug("NUpdateUtil", "removeExpiredEntries before download files");
        try {
            context.getContentResolver().delete(JalsaVelUtils.blackUri, null, null);
            context.getContentResolver().delete(JalsaVelUtils.whiteUri, null, null);
            context.getContentResolver().delete(JalsaVelUtils.thirdPartyInfoOtherUri, "descripe=?", new String[]{"100"});
        } catch (Exception e) {
            LogUtils.logDebug("NUpdateUtil", "removeExpiredEntries Exception " + e.getMessage());
        }
    }

    /**
     * Installs a full replacement: the downloaded gzip must match targetMd5, and its decompressed
     * copy (named fileName plus "gzip") must match completeMd5 before it is copied over the live
     * tango file. The downloaded file is deleted on every path, and any IOException returns false.
     */
    private static boolean replaceDataFile(Context context, boolean isWhite, String fileName, String targetMd5, String completeMd5) {
        String path = context.getExternalFilesDir(null).getPath();
        File file = new File(path, fileName);
        String destMd5 = NumberEncoder.getFileMd5(file);
        logInfo(String.format("replaceDataFileAfterVerify destMd5: %s, targetMd5: %s", destMd5, targetMd5));
        if (!destMd5.equals(targetMd5)) {
            logError("replaceDataFileAfterVerify file md5 not match!!");
            file.delete();
            return false;
        }
        File unzippedFile = new File(path, fileName + "gzip");
        try {
            decompressGzip(file, unzippedFile);
            String localFileMd5 = NumberEncoder.getFileMd5(unzippedFile);
            logInfo(String.format("replaceDataFileAfterVerify completedFileMd5: %s, localFileMd5: %s", completeMd5, localFileMd5));
            if (!localFileMd5.equals(completeMd5)) {
                logError("replaceDataFileAfterVerify complete file md5 not match!!");
                unzippedFile.delete();
                file.delete();
                return false;
            }
            File filesDir = context.getFilesDir();
            FileCopier.copyFile(unzippedFile, new File(filesDir.getAbsolutePath(), isWhite ? "tango_w.bin" : "tango_b.bin"));
            file.delete();
            unzippedFile.delete();
            logInfo(String.format("replaceDataFileAfterVerify %s new ver: %s", isWhite ? "white" : "black", Long.valueOf(isWhite ? SafeNumberTango.getWhiteVersion() : SafeNumberTango.getBlackVersion())));
            return true;
        } catch (IOException e) {
            logError(e.toString());
            file.delete();
            if (unzippedFile.exists()) {
                unzippedFile.delete();
            }
            return false;
        }
    }

    /**
     * Returns 1 when no response arrived, 2 when entries were received, 0 when the response was empty.
     */
    static int requestUpdateList(Context context, final ArrayList<DataEntity> arrayList) {
        // The outcome travels through a one-element array because the callback cannot assign a
        // local. It is read right after downloadNumberData returns, so only a callback that has
        // already run by then counts; otherwise the result stays 1.
        final int[] result = {1};
        // The local versions are only logged here; the request itself sends the stored upload
        // lists.
        long[] versions = SafeNumberTango.getVersions();
        long whiteVersion = versions[0];
        long blackVersion = versions[1];
        final SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return result[0];
        }
        // Both upload lists default to an empty JSON array when nothing is stored.
        String uploadNumbers = sharedPreferences.getString("pre_key_upload_high_frequency_number", "[]");
        String uploadContents = sharedPreferences.getString("pre_key_upload_high_frequency_contents", "[]");
        LogUtils.logDebug("NUpdateUtil", "requestDownloadData   whiteVersion: " + whiteVersion + "     blackVersion: " + blackVersion + "   uploadHighFrequencyNumber: " + JalsaVelUtils.maskNumber(uploadNumbers) + "   uploadHighFrequencyContents: " + uploadContents);
        JalsaVelRequester.getInstance().downloadNumberData(context, uploadNumbers, uploadContents, new DownloadNumberCallback() {
            @Override
            public void onResult(JSONArray jsonArray, String contentsRegular, String sendNumberRegular, String avoidNumberRegular, int updateInterval, String packageTm) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        LogUtils.logErrorWithThrowable("NUpdateUtil", "result -- ", e);
                        jsonObject = null;
                    }
                    // A malformed item is skipped; the others are still used.
                    if (jsonObject != null) {
                        arrayList.add(DataEntity.fromJsonObject(jsonObject));
                    }
                }
                if (arrayList.size() > 0) {
                    // Server settings are saved only when at least one entry arrived; the stored
                    // upload lists are then cleared, so the same numbers are not sent again.
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (sharedPreferences.getInt("pre_key_update_file", 1) != updateInterval) {
                        edit.putInt("pre_key_update_file", updateInterval);
                    }
                    if (!contentsRegular.equals(sharedPreferences.getString("pre_key_download_high_frequency_contents_regular", ""))) {
                        edit.putString("pre_key_download_high_frequency_contents_regular", contentsRegular);
                    }
                    if (!sendNumberRegular.equals(sharedPreferences.getString("pre_key_download_high_frequency_send_number_regular", ""))) {
                        edit.putString("pre_key_download_high_frequency_send_number_regular", sendNumberRegular);
                    }
                    if (!avoidNumberRegular.equals(sharedPreferences.getString("pre_key_download_high_frequency_avoid_number_regular", ""))) {
                        edit.putString("pre_key_download_high_frequency_avoid_number_regular", avoidNumberRegular);
                    }
                    edit.remove("pre_key_upload_high_frequency_number");
                    edit.remove("pre_key_upload_high_frequency_contents");
                    if (!TextUtils.equals(packageTm, sharedPreferences.getString("package_tm", ""))) {
                        edit.putString("package_tm", packageTm);
                    }
                    // temp_tm is written whenever a non-empty packageTm differs from it or is
                    // missing; refreshUpdateStatus applies it after a fully successful round.
                    if (!TextUtils.isEmpty(packageTm) && (!sharedPreferences.contains("temp_tm") || !TextUtils.equals(packageTm, sharedPreferences.getString("temp_tm", "")))) {
                        edit.putString("temp_tm", packageTm);
                    }
                    edit.apply();
                }
                result[0] = 2;
            }
        });
        // A callback that ran but produced no entries turns 2 into 0.
        if (arrayList.size() == 0 && result[0] == 2) {
            result[0] = 0;
        }
        return result[0];
    }

    /**
     * Network types 3 allow mobile and Wi-Fi, and roaming is refused. Visibility 2 hides the
     * notification for background runs, while 0 shows it while running. The file lands in the
     * app's external files directory under fileName, the name applyDiffPatch and replaceDataFile
     * later look for. The returned id is what updateDataFile matches.
     */
    private static long enqueueDownload(Context context, String url, String title, String fileName, boolean isForBackground) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService("download");
        Uri parse = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(parse);
        request.setAllowedNetworkTypes(3);
        request.setAllowedOverRoaming(false);
        if (isForBackground) {
            request.setNotificationVisibility(2);
        } else {
            request.setNotificationVisibility(0);
        }
        request.setVisibleInDownloadsUi(false);
        request.setDestinationInExternalFilesDir(context, null, fileName);
        request.setTitle(title);
        return downloadManager.enqueue(request);
    }

    /**
     * Returns the requestUpdateList code, forced to 1 when there is no external directory or
     * enqueuing throws; in those cases both stored entries are cleared. Only a 0 result, an empty
     * response, records the update time here; a successful install records it later in
     * refreshUpdateStatus.
     */
    public static int requestUpdate(Context context, boolean isForBackground) {
        ArrayList<DataEntity> arrayList = new ArrayList<>();
        int requestUpdateList = requestUpdateList(context, arrayList);
        if (arrayList.size() > 0) {
            // Stale tango_*.bin downloads are deleted and the provider tables emptied before
            // anything new is enqueued.
            File externalFilesDir = JalsaVelUtils.getNonNullContext(null).getExternalFilesDir(null);
            if (externalFilesDir != null) {
                JalsaVelUtils.deleteOutFiles("tango_", externalFilesDir, ".bin");
                removeExpiredEntries(context);
                try {
                    for (int i = 0; i < arrayList.size(); i++) {
                        DataEntity dataEntity = arrayList.get(i);
                        // Background runs skip a list whose quota is used up; the skipped entity
                        // is neither enqueued nor stored.
                        if (isForBackground && !isUpdateQuotaLeft(dataEntity.isWhiteList())) {
                            LogUtils.logDebug("NUpdateUtil", "requestUpdate isForBackground and time reached");
                        } else {
                            dataEntity.background = isForBackground;
                            // The counter rises before enqueue, so a failed enqueue still uses up
                            // one attempt.
                            incrementCounter(dataEntity.isWhiteList());
                            dataEntity.id = enqueueDownload(context, dataEntity.link, dataEntity.isWhiteList() ? context.getString(R.string.update_white) : context.getString(R.string.update_black), dataEntity.type.name(), isForBackground);
                            // Stored per list kind, so a second entry of the same kind overwrites
                            // the first one's record and only the later id can be matched.
                            saveDataEntity(context, dataEntity);
                            LogUtils.logDebug("NUpdateUtil", "requestUpdate " + dataEntity);
                        }
                    }
                } catch (Exception e) {
                    clearDataEntry(context, true);
                    clearDataEntry(context, false);
                    LogUtils.logDebug("NUpdateUtil", "requestUpdate Exception: " + e.toString());
                    requestUpdateList = 1;
                }
            } else {
                clearDataEntry(context, true);
                clearDataEntry(context, false);
                requestUpdateList = 1;
            }
        }
        if (requestUpdateList == 0) {
            saveLastUpdateTime(context);
        }
        return requestUpdateList;
    }

    /**
     * Called only from refreshUpdateStatus after a fully successful round.
     */
    private static void resetCounters() {
        blackRetryCount = 0;
        whiteRetryCount = 0;
    }

    /**
     * Returns null for a missing, empty or unparseable entry; parse errors are logged.
     */
    private static DataEntity loadDataEntity(Context context, boolean isWhite) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return null;
        }
        String string = sharedPreferences.getString(isWhite ? "WhiteData" : "BlackData", null);
        if (!TextUtils.isEmpty(string)) {
            try {
                return DataEntity.fromJson(string);
            } catch (JSONException e) {
                logError(e.toString());
            }
        }
        return null;
    }

    /**
     * The key follows isWhiteList, pairing with loadDataEntity and clearDataEntry.
     */
    private static void saveDataEntity(Context context, DataEntity dataEntity) {
        SharedPreferences sharedPreferences = FbeUtils.getSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(dataEntity.isWhiteList() ? "WhiteData" : "BlackData", dataEntity.toJson());
        edit.apply();
    }

    /**
     * Only requestUpdate raises these, once per enqueued download.
     */
    private static void incrementCounter(boolean isWhite) {
        if (isWhite) {
            whiteRetryCount++;
        } else {
            blackRetryCount++;
        }
    }

    private static void logError(String message) {
        LogUtils.logError("NUpdateUtil", message);
    }
}
