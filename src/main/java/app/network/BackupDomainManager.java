/*
 * Holds one process-wide map from a main domain to its backup domain. The map is filled from a
 * JSON array and read by getBackupDomain, which returns null for a domain with no entry. The map
 * is concurrent, and the instance is created lazily under double-checked locking, with the
 * volatile field making it visible to other threads.
 */
package app.network;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import app.jalsavel.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupDomainManager {

    private volatile static BackupDomainManager instance;


    private ConcurrentHashMap<String, String> domains = new ConcurrentHashMap<>();

    public static BackupDomainManager getInstance() {
        if (instance == null) {
            synchronized (BackupDomainManager.class) {
                if (instance == null) {
                    instance = new BackupDomainManager();
                }
            }
        }

        return instance;
    }



    public String getBackupDomain(String mainDomain) {
        return domains.get(mainDomain);
    }

    /**
     * Expects input such as [{"mainDomain":"a","backupDomain":"b"}]. A null argument throws
     * NullPointerException. A missing key or a non-object element ends the loop, keeping the pairs
     * already stored, and a repeated mainDomain keeps the later backup.
     */
    public void parseBackupDomains(String backDomain) {
        if (backDomain.isEmpty()) {
            return;
        }
        LogUtils.logInfo("BackupDomainManager", "parseBackDomain = " + backDomain);
        try {
            JSONArray jsonArray = new JSONArray(backDomain);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String mainDomain = jsonObject.getString("mainDomain");
                String backupDomain = jsonObject.getString("backupDomain");

                putDomain(mainDomain, backupDomain);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putDomain(String mainDomain, String backupDomain) {
        if (TextUtils.isEmpty(mainDomain) || TextUtils.isEmpty(backupDomain)) {
            return;
        }
        domains.put(mainDomain, backupDomain);
    }
}
