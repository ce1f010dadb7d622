/*
 * Declares lookups that return ConfigData by key, by package and key, or from default JSON text.
 */
package app.config;

import org.json.JSONException;

public interface ConfigSource {
	ConfigData getConfig(String key) throws JSONException;

	
	ConfigData getAppConfig(String key) throws JSONException;

	
	ConfigData getConfigFor(String packageName, String key);

	
	ConfigData getDefaultConfig(String default_json) throws JSONException;
}
