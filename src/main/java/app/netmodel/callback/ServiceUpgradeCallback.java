package app.netmodel.callback;

import org.json.JSONObject;

/**
 * Result of v3/hangPush/numberListUpdate: the data object, or null on failure.
 */
public interface ServiceUpgradeCallback {
    void onResult(JSONObject data);
}
