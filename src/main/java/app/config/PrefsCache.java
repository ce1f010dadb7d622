/*
 * Keeps one process-wide cache of SharedPreferences wrappers keyed by file name, so repeated
 * lookups of the same name share one PrefsStore. getStore falls back to the package name when no
 * name is given and opens files in multi-process mode.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

import common.BasePreferences;
import common.ContextHolder;

public class PrefsCache {
	private static PrefsCache instance;
	private HashMap<String, PrefsStore> cache = new HashMap<String, PrefsStore>();

	private PrefsCache() {

	}

	public synchronized static PrefsCache getInstance() {
		if (instance == null) {
			instance = new PrefsCache();
		}

		return instance;
	}

	
	public synchronized PrefsStore getStore(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			if(ContextHolder.getContext() != null){
				fileName = ContextHolder.getContext().getPackageName();
			}
		}

		PrefsStore store;
		// If there is no context and the name is not cached, nothing is stored and null is
		// returned. A later call made with a context creates the store.
		if ((store = cache.get(fileName)) == null) {
			if(ContextHolder.getContext() != null){
				SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences(
						fileName, Context.MODE_MULTI_PROCESS);
				store = new PrefsStore(prefs);
				cache.put(fileName, store);
			}
		}

		return store;
	}

	public static class PrefsStore extends BasePreferences {
		private SharedPreferences prefs;

		public PrefsStore(SharedPreferences prefs) {
			super(prefs);
			this.prefs = prefs;
		}
	}
}
