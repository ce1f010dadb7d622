/*
 * Keeps a focus-mode keyword lexicon and uses it to turn dialog text into a numeric code.
 * getFocusModeCode asks getFocusModeType for a type. That type comes from the "jalsavel" content
 * provider, or from the zip bundled in assets when the provider cannot be queried. Updates run in
 * order: requestUpdateLexicon saves the server's version and MD5 to default SharedPreferences and
 * enqueues a DownloadManager download. After that, updateLexiconFileAfterDownload checks the file,
 * makes the version current and rebuilds the provider table. The static updating flag and
 * downloadId are shared by these steps.
 */
package jalsavel.update;

import android.app.DownloadManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import app.jalsavel.util.HostConfig;
import app.jalsavel.util.LogUtils;

import app.netmodel.OkHttpUtils;
import app.netmodel.SecurityKeyUtils;

import com.vivo.jalsavel.JalsaVelUtils;

import util.FileCopier;
import encoder.NumberEncoder;

import okhttp3.Call;

import org.json.JSONObject;

public class FocusModeUtil {
    private static final String TAG = "FocusModeUtil";
    public static final String baseUrl = HostConfig.getInstance().getMdUrl();
    public static final Uri focusModeUri = Uri.parse("content://jalsavel/focus_mode");
    public static long downloadId = -1L;
    /**
     * Set just before the update request is posted and cleared on every callback path, so a second
     * requestUpdateLexicon call returns early while one is in flight.
     */
    public static boolean updating = false;
    private static long lastCheckTime = 0L;

    private static void deleteLexiconFiles(Context context) {
        LogUtils.logDebug(TAG, "deleteFocusModeLexiconFileAndDatabase delete file and database");
        if (context == null) {
            return;
        }
        try {
            // getExternalFilesDir may return null, and the resulting exception is caught below, so
            // deletion is skipped rather than failing the caller.
            File downloadDirectory = new File(context.getExternalFilesDir(null).getAbsolutePath());
            // Clearing older zips keeps the fixed name focus_mode_lexicon.zip free for the new
            // download, which updateLexiconFileAfterDownload later reads by that exact path.
            JalsaVelUtils.deleteOutFiles("focus_mode_lexicon", downloadDirectory, ".zip");
        } catch (Exception e) {
            LogUtils.logError(TAG, "deleteFocusModeLexiconFileAndDatabase exception " + e);
        }
    }

    private static void downloadLexicon(Context context, String url) {
        if (TextUtils.isEmpty(url) || context == null) {
            LogUtils.logDebug(TAG, "downloadFocusModeLexiconSaveToLocal url is null or context is null");
            return;
        }
        // Old copies are removed before enqueueing, so the download is written to a cleared
        // directory.
        deleteLexiconFiles(context);
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(3);
            request.setAllowedOverRoaming(false);
            request.setNotificationVisibility(2);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, null, "focus_mode_lexicon.zip");
            // The returned id is kept in downloadId; it is reset to -1 when building or enqueueing
            // the request throws.
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            LogUtils.logError(TAG, "downloadFocusModeLexiconSaveToLocal exception " + e);
            downloadId = -1L;
        }
    }

    private static ArrayList<UpdateEntry> readEntitiesFromFile(String filePath) {
        LogUtils.logDebug(TAG, "getEntityFromLocalFile filePath: " + filePath);
        ArrayList list = new ArrayList();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        try {
            File file = new File(filePath);
            // Only the first entry of the archive is read; if the file is missing or unreadable
            // this is null and the reader constructor throws, so the method returns an empty list.
            inputStream = openLexiconZipEntry(file);
            inputStreamReader = new InputStreamReader(inputStream);
            bufReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufReader.readLine()) != null) {
                try {
                    // Each line is expected as three comma-separated fields; a line with fewer
                    // throws and is skipped by the inner catch, and extra fields are ignored.
                    String[] info = line.split(",");
                    String phone = info[0];
                    String jalsaVelUrl = info[1];
                    String type = info[2];
                    UpdateEntry updateEntity = new UpdateEntry(phone, jalsaVelUrl, type);
                    list.add(updateEntity);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getEntityFromLocalFile get entity exception " + e);
                    continue;
                }
            }
            // Closing the outer reader closes the zip entry stream, whose wrapper also closes the
            // ZipFile; the finally block closes again, and those calls are tolerated.
            bufReader.close();
            return list;
        } catch (Exception e) {
            LogUtils.logError(TAG, "getEntityFromLocalFile exception " + e);
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getEntityFromLocalFile close br exception " + e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getEntityFromLocalFile close inputStreamReader exception " + e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getEntityFromLocalFile close inputStream exception " + e);
                }
            }
        }
        return list;
    }

    /**
     * Maps the type found for dialogContent to a code that also depends on dialogType. Type 3
     * dialogs accept types "1", "2" and "3", giving 301, 302 and 303. Type 1 dialogs accept only
     * "1" and "2", and type 2 dialogs only "3". Any other pair gives -1; for example, dialogType 2
     * with type "1" gives -1.
     */
    public static int getFocusModeCode(Context context, int dialogType, String dialogContent) {
        int code = -1;
        if (TextUtils.isEmpty(dialogContent)) {
            LogUtils.logInfo(TAG, "getExpressTakeawayOrDriverValue name is empty");
            return code;
        }
        String type = getFocusModeType(context, dialogContent);
        if (dialogType == 3) {
            if ("1".equals(type)) {
                code = 301;
            } else if ("2".equals(type)) {
                code = 302;
            } else if ("3".equals(type)) {
                code = 303;
            }
        } else if (dialogType == 1) {
            if ("1".equals(type)) {
                code = 301;
            } else if ("2".equals(type)) {
                code = 302;
            }
        } else if (dialogType == 2 && "3".equals(type)) {
            code = 303;
        }
        return code;
    }

    /**
     * Returns 0 for a null context and -1 when no version has been stored yet; this value is sent
     * to the server as the current version.
     */
    private static int getLexiconVersion(Context context) {
        if (context == null) {
            LogUtils.logInfo(TAG, "getFocusModeLexiconVersion context is null");
            return 0;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int version = sp.getInt("focus-mode_version", -1);
        return version;
    }

    /**
     * Returns type when entry and dialogContent contain one another and the badcase rule allows
     * it, otherwise null. Badcase "0" accepts any containment. Badcase "1" needs an exact match,
     * or a shared text of two or more characters before the first bracket. For example, "AB(x)"
     * against entry "AB(x)y" matches, but "A(x)" against "A(x)y" does not, since prefix "A" has
     * length 1. A null dialogContent throws, and the catch yields null.
     */
    private static String matchFocusModeType(String dialogContent, String entry, String badcase, String type) {
        String returnType = null;
        try {
            if (entry != null && (dialogContent.contains(entry) || entry.contains(dialogContent))) {
                if ("0".equals(badcase)) {
                    returnType = type;
                } else if ("1".equals(badcase)) {
                    if (dialogContent.equals(entry)) {
                        returnType = type;
                    } else if (dialogContent.contains("(") && entry.contains("(")) {
                        int leftBracketIndex1 = dialogContent.indexOf("(");
                        int leftBracketIndex2 = entry.indexOf("(");
                        String prefix1 = dialogContent.substring(0, leftBracketIndex1);
                        String prefix2 = entry.substring(0, leftBracketIndex2);
                        int maxE = 1;
                        if (TextUtils.equals(prefix1, prefix2) && prefix1.length() > maxE) {
                            returnType = type;
                        }
                    } else if (dialogContent.contains("（") && entry.contains("（")) {
                        int leftBracketIndex1 = dialogContent.indexOf("（");
                        int leftBracketIndex2 = entry.indexOf("（");
                        String prefix1 = dialogContent.substring(0, leftBracketIndex1);
                        String prefix2 = entry.substring(0, leftBracketIndex2);
                        int maxE = 1;
                        if (TextUtils.equals(prefix1, prefix2) && prefix1.length() > maxE) {
                            returnType = type;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logErrorWithThrowable(TAG, "getFocusModeType exception", e);
        }
        return returnType;
    }

    private static String getFocusModeType(Context context, String dialogContent) {
        // Only the sentinel falls back to the bundled assets; a provider that answers with no
        // matching row yields null without consulting them.
        String type = getTypeFromDatabase(context, dialogContent);
        LogUtils.logDebug(TAG, "getFocusModeTypeFromDatabaseOrAssets type: " + type);
        if ("NUMBER_MARK_USE_LOCAL_LEXICON".equals(type)) {
            // The asset is read from the app package, not from the downloaded copy in the files
            // directory, even though the file name is the same.
            String assetType = getTypeFromAssets(context, "focus_mode_lexicon.zip", dialogContent);
            LogUtils.logDebug(TAG, "getFocusModeTypeFromDatabaseOrAssets assetType: " + assetType);
            return assetType;
        } else {
            return type;
        }
    }

    private static String getTypeFromAssets(Context context, String fileName, String dialogContent) {
        ZipInputStream in;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufReader = null;
        in = null;
        if (context == null || TextUtils.isEmpty(fileName)) {
            LogUtils.logInfo(TAG, "getTypeFromAssets context is null or fileName is empty");
            return null;
        }
        String type = null;
        try {
            in = openLexiconZipFromAssets(context, fileName);
            inputStreamReader = new InputStreamReader(in);
            bufReader = new BufferedReader(inputStreamReader);
            String line;
            // Lines are scanned in file order and the first one that matches wins; type is
            // overwritten each pass, so it ends null when no line matches.
            while ((line = bufReader.readLine()) != null) {
                try {
                    String[] info = line.split(",");
                    String entry = info[0];
                    String badcase = info[1];
                    String t = info[2];
                    type = matchFocusModeType(dialogContent, entry, badcase, t);
                    if (type != null) {
                        LogUtils.logDebug(TAG, "getTypeFromAssets returnType: " + type + "; entry: " + entry + "; badcase: " + badcase + "; type");
                        break;
                    }
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getEntityFromLocalFile get entity exception " + e);
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "getTypeFromAssets exception " + e);
        } finally {
            if (in != null) {
                try {
                    in.closeEntry();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getTypeFromAssets close inputStream exception " + e);
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getTypeFromAssets close bufReader exception " + e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, "getTypeFromAssets close inputStreamReader exception " + e);
                }
            }
        }
        return type;
    }

    // Returns "NUMBER_MARK_USE_LOCAL_LEXICON" when the provider cannot be used, so the bundled lexicon is consulted.
    private static String getTypeFromDatabase(Context context, String dialogContent) {
        // Clears the incoming binder caller's identity so the provider query runs as this process;
        // the finally block restores it.
        long callingIdentity = Binder.clearCallingIdentity();
        Cursor cursor = null;
        try {
            try {
                String[] projection = {"entry", "badcase", "type"};
                // SQLite INSTR returns a position above zero when one string contains the other,
                // so the provider pre-filters rows in both directions. matchFocusModeType then
                // repeats the check and applies the badcase rule.
                String selection = "INSTR(entry,?) OR INSTR(?,entry)";
                String[] selectionArgs = {dialogContent, dialogContent};
                cursor = context.getContentResolver().query(focusModeUri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String returnType = matchFocusModeType(dialogContent, cursor.getString(cursor.getColumnIndex("entry")), cursor.getString(cursor.getColumnIndex("badcase")), cursor.getString(cursor.getColumnIndex("type")));
                        if (returnType != null) {
                            return returnType;
                        }
                    }
                    // Rows exist but none pass the badcase rule, so no type is returned and the
                    // bundled lexicon is not consulted.
                    return null;
                } else if (cursor == null) {
                    LogUtils.logInfo(TAG, "getTypeFromDatabase query cursor is null");
                    return "NUMBER_MARK_USE_LOCAL_LEXICON";
                } else {
                    // An empty table also yields null, so after the table is cleared the assets
                    // are not used either.
                    LogUtils.logInfo(TAG, "getTypeFromDatabase query no data");
                    return null;
                }
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "getExpressTakeawayOrDriverValue exception ", e);
                return "NUMBER_MARK_USE_LOCAL_LEXICON";
            }
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    LogUtils.logErrorWithThrowable(TAG, "getExpressTakeawayOrDriverValue close exception ", e);
                }
            }
            if (callingIdentity != -1) {
                Binder.restoreCallingIdentity(callingIdentity);
            }
        }
    }

    public static boolean isZenModeOn(Context context) {
        if (context == null) {
            LogUtils.logInfo(TAG, "isZenModeOn context is null");
            return false;
        }
        // A missing setting reads as 0; any positive zen_mode value counts as on.
        int zenMode = Settings.Global.getInt(context.getContentResolver(), "zen_mode", 0);
        return zenMode > 0;
    }

    public static void requestUpdateLexicon(final Context context) {
        if (context == null) {
            LogUtils.logInfo(TAG, "requestUpdateFocusModeLexicon context is null");
            return;
        }
        if (updating) {
            LogUtils.logInfo(TAG, "requestUpdateFocusModeLexicon had update task");
            return;
        }
        String url = baseUrl + "focus-mode/download";
        HashMap map = new HashMap();
        map.put("version", "" + getLexiconVersion(context));
        // The flag is raised before the call, and each of onSuccess, onFailure and onTimeout
        // clears it.
        updating = true;
        OkHttpUtils.getInstance().postDataSync(url, SecurityKeyUtils.toSecurityMap(map), 15000, new OkHttpUtils.RequestCallback() {
            @Override
            public void onSuccess(Call call, String response) {
                LogUtils.logDebug(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon response -- " + response);
                // The response body is decrypted first; a null result ends the attempt without
                // touching stored state.
                String result = SecurityKeyUtils.decryptResponse(response);
                if (result == null) {
                    LogUtils.logInfo(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon response is null");
                    FocusModeUtil.updating = false;
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    LogUtils.logDebug(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon response:" + result);
                    // Only a "code" of 0 continues; any other value, or a missing code read as -1,
                    // falls through to clear the flag.
                    boolean status = jsonObject.optInt("code", -1) == 0;
                    if (status) {
                        String resultData = jsonObject.optString("data");
                        if (resultData == null) {
                            LogUtils.logInfo(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon result is null");
                            FocusModeUtil.updating = false;
                            return;
                        }
                        JSONObject jsonObjectData = new JSONObject(resultData);
                        // getInt and getString throw when a key is absent, and that is caught
                        // below, logged, and the flag cleared, with nothing saved.
                        int version = jsonObjectData.getInt("version");
                        String fileMd5 = jsonObjectData.getString("fileMd5");
                        // Equal versions mean the installed lexicon is current, so no download is
                        // started.
                        if (FocusModeUtil.getLexiconVersion(context) == version) {
                            LogUtils.logDebug(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon version is newest");
                            FocusModeUtil.updating = false;
                            return;
                        }
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        // The MD5 and the pending version are saved before the download is enqueued;
                        // updateLexiconFileAfterDownload checks the file against the MD5 and only
                        // then makes the pending version current.
                        sp.edit().putInt("focus-mode_download_version", version).apply();
                        // The key is spelled "focus-mode_fild_md5", and
                        // updateLexiconFileAfterDownload reads it by exactly that spelling.
                        sp.edit().putString("focus-mode_fild_md5", fileMd5).apply();
                        String downloadUrl = jsonObjectData.getString("url");
                        // downloadLexicon only enqueues the file; updateLexiconFileAfterDownload
                        // must run once it has finished.
                        FocusModeUtil.downloadLexicon(context, downloadUrl);
                    }
                } catch (Exception e) {
                    LogUtils.logError(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon -- " + e);
                }
                FocusModeUtil.updating = false;
            }

            @Override
            public void onFailure(Call call, String error) {
                LogUtils.logDebug(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon failed -- " + error);
                FocusModeUtil.updating = false;
            }

            @Override
            public void onTimeout(Call call, String timeOut) {
                LogUtils.logDebug(FocusModeUtil.TAG, "requestUpdateFocusModeLexicon timeOut -- " + timeOut);
                FocusModeUtil.updating = false;
            }
        });
    }

    private static ZipInputStream openLexiconZipFromAssets(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            LogUtils.logInfo(TAG, "unZipFileFromAssetsToInputStream context is null or fileName is empty");
            return null;
        }
        ZipInputStream zipInputStream;
        try {
            zipInputStream = new ZipInputStream(context.getAssets().open(fileName));
            // Advancing to the first entry positions the stream at that entry's data; an archive
            // with no entries gives null.
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (zipEntry != null) {
                return zipInputStream;
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "unZipFileFromAssetsToInputStream exception " + e);
        }
        return null;
    }

    /**
     * Opens the first entry of a zip file and returns it wrapped so that closing the stream also
     * closes the ZipFile.
     */
    private static InputStream openLexiconZipEntry(File srcFile) {
        if (srcFile == null || !srcFile.exists()) {
            LogUtils.logInfo(TAG, "unZipFile srcFile not exists");
            return null;
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(srcFile);
            Enumeration<?> entries = zipFile.entries();
            ZipEntry entry;
            if (entries != null && entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                LogUtils.logDebug(TAG, "unZipFile file name: " + entry.getName());
                final ZipFile archive = zipFile;
                // The archive cannot be closed here while its entry stream is in use, so ownership
                // passes to the caller through this wrapper's close.
                return new FilterInputStream(zipFile.getInputStream(entry)) {
                    @Override
                    public void close() throws IOException {
                        try {
                            super.close();
                        } finally {
                            archive.close();
                        }
                    }
                };
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "unZipFile exception " + e);
        }
        // Reached only for an archive with no entries or after an exception; the ZipFile is closed
        // here because no stream was handed out.
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception e) {
                LogUtils.logError(TAG, "unZipFile close exception " + e);
            }
        }
        return null;
    }

    private static void updateFocusModeDatabase(Context context, String filePath) {
        if (context == null) {
            LogUtils.logInfo(TAG, "updateFocusModeDatabase context is null");
            return;
        }
        // The file is parsed before the table is cleared; an unreadable file gives an empty list,
        // and the table then ends up empty.
        ArrayList<UpdateEntry> list = readEntitiesFromFile(filePath);
        try {
            // Every existing row is deleted before the inserts; if applyBatch later throws, the
            // table stays empty.
            context.getContentResolver().delete(focusModeUri, null, null);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (UpdateEntry updateEntity : list) {
                if (updateEntity != null) {
                    // getName, getUrl and getHash of each parsed entry supply the entry, badcase
                    // and type columns that the lookup queries read.
                    ContentProviderOperation operation = ContentProviderOperation.newInsert(focusModeUri)
                            .withValue("entry", updateEntity.getName())
                            .withValue("badcase", updateEntity.getUrl())
                            .withValue("type", updateEntity.getHash())
                            .build();
                    operations.add(operation);
                }
            }
            // The batch authority must match the authority in focusModeUri, "jalsavel", for the
            // inserts to reach the same table.
            context.getContentResolver().applyBatch("jalsavel", operations);
        } catch (Exception e) {
            LogUtils.logError(TAG, "updateFocusModeDatabase exception " + e);
        }
    }

    public static void updateLexiconFileAfterDownload(Context context) {
        LogUtils.logDebug(TAG, "updateFocusModeLexiconFileAfterDownload");
        if (context == null) {
            LogUtils.logInfo(TAG, "updateFocusModeLexiconFileAfterDownload context is null");
        } else {
            try {
                String focusModeLexiconFilePath = context.getExternalFilesDir(null).getAbsolutePath() + "/" + "focus_mode_lexicon.zip";
                File zipFile = new File(focusModeLexiconFilePath);
                String zipFileMd5 = NumberEncoder.getFileMd5(zipFile);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // A missing stored MD5 defaults to "0", which a real digest does not equal, so the
                // file is then discarded.
                String originLexiconMd5 = sp.getString("focus-mode_fild_md5", "0");
                LogUtils.logDebug(TAG, "updateFocusModeLexiconFileAfterDownload originMd5: " + originLexiconMd5 + "; destMd5: " + zipFileMd5);
                if (TextUtils.equals(zipFileMd5, originLexiconMd5)) {
                    String destFilePath = context.getFilesDir().getAbsolutePath();
                    File destFile = new File(destFilePath, "focus_mode_lexicon.zip");
                    // The checked zip is copied into internal storage, and the table is rebuilt
                    // from that copy, not from the download.
                    FileCopier.copyFile(zipFile, destFile);
                    // The pending version becomes current before the table is rebuilt, so a failed
                    // rebuild still leaves the new version recorded; it is -1 if none was saved.
                    sp.edit().putInt("focus-mode_version", sp.getInt("focus-mode_download_version", -1)).apply();
                    try {
                        zipFile.delete();
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "updateFocusModeLexiconFileAfterDownload cope file exception " + e);
                    }
                    updateFocusModeDatabase(context, destFile.getAbsolutePath());
                } else {
                    try {
                        // On mismatch the download is deleted and the stored version is left
                        // unchanged, so the next requestUpdateLexicon asks for the file again.
                        zipFile.delete();
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "updateFocusModeLexiconFileAfterDownload file delete exception " + e);
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(TAG, "updateFocusModeLexiconFileAfterDownload exception " + e);
            }
        }
    }
}
