/*
 * Static entry point that holds one shared NumberLookup, built by init from an optional external
 * data file followed by the bundled asset. All public methods synchronize on the class, so init
 * and lookups never overlap. Before init, search returns LookupResult.EMPTY and searchAll an empty
 * map; later init calls keep the first instance and its sources.
 */
package app.telcom;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class TelcomSdk {

    private static NumberLookup instance;

    /**
     * Returns null instead of throwing when the asset cannot be opened, so NumberLookup treats it
     * as unavailable.
     */
    private static InputStream openAssetData(final Context context) {
        try {
            final String dataSrcPath = "ted/ted_telcom.data";
            InputStream is = context.getAssets().open(dataSrcPath);
            SdkLog.debug(NumberLookup.TAG, "Load resource from [assets/" + dataSrcPath + "]");
            return is;
        } catch (IOException e) {
            SdkLog.error(NumberLookup.TAG, e.toString());
            return null;
        }
    }

    /**
     * A missing file yields null, and NumberLookup then falls back to the asset.
     */
    private static InputStream openFileData(String dataSrcPath) {
        try {
            File f = new File(dataSrcPath);
            InputStream is = new FileInputStream(f);
            SdkLog.debug(NumberLookup.TAG, "Load resource from [" + dataSrcPath + "]");
            return is;
        } catch (FileNotFoundException e) {
            SdkLog.error(NumberLookup.TAG, e.toString());
            return null;
        }
    }

    /**
     * 查询归属地.
     *
     * @param telNum 待查询号码
     * @return 号码归属地信息
     */
    public synchronized static NumberLookup.LookupResult search(String telNum) {
        if (null != instance) {
            return instance.search(telNum);
        }
        return NumberLookup.LookupResult.EMPTY;
    }

    /**
     * 初始化手机通讯库号段字典表（归属地数据）.
     *
     * @param context     上下文
     * @param dataSrcPath 外置(file系统)数据文件路径（可以传null或空串）
     */
    public static synchronized void init(Context context, final String dataSrcPath) {
        // The lambdas defer opening, so nothing is read here and the logged time covers only
        // building the list; each search opens the file first and uses the asset only when the
        // file cannot be used.
        if (null == instance) {
            long beginAt = System.currentTimeMillis();

            List<NumberLookup.StreamSource> srcList = new ArrayList<>(2);
            // 添加文件数据源
            if (null != dataSrcPath && !dataSrcPath.isEmpty()) {
                // Added first so the external file takes priority; a null or empty path leaves
                // only the asset.
                srcList.add(() -> openFileData(dataSrcPath));
            }
            // 添加内置数据源
            srcList.add(() -> openAssetData(context));

            instance = new NumberLookup(srcList);

            SdkLog.debug(NumberLookup.TAG, "SDK init completed, consume "
                    + (System.currentTimeMillis() - beginAt) + "ms");
        }
    }

    public static synchronized void initWithLogging(Context context, final String dataSrcPath, boolean saveLog) {
        // Set before init so init's own log line follows it; the flag changes even when an
        // instance already exists.
        NumberLookup.logEnabled = saveLog;
        init(context, dataSrcPath);
    }

    /**
     * 批量查询归属地.
     *
     * @param numList 号码列表
     * @return 【号码 列表】对应归属地信息
     */
    public static synchronized Map<String, NumberLookup.LookupResult> searchAll(List<String> numList) {
        if (null != instance) {
            return instance.searchAll(numList);
        }
        return Collections.emptyMap();
    }
}
