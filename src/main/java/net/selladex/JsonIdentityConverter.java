/*
 * Implements JsonConverter by returning the given JSONObject itself unchanged.
 */
package net.selladex;

import org.json.JSONObject;

public class JsonIdentityConverter implements JsonConverter<JSONObject> {

    @Override
    public JSONObject convert(JSONObject jsonObject) {
        return jsonObject;
    }
}
