package app.netmodel.callback;

import org.json.JSONObject;

/**
 * Result of v3/upgrade/config: the raw code and the data object, or both null on failure.
 */
public interface ConfigCallback {
    void onResult(String code, JSONObject data);
}
