package app.netmodel.callback;

import org.json.JSONObject;

/**
 * Result of v3/hangPush/upgradeDetection: the data object, or null on failure.
 */
public interface UpgradeDetectCallback {
    void onResult(JSONObject data);
}
