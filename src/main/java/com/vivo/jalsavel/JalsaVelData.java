/*
 * Holds process-wide singletons built as single-constant enums, so each is created once, on first
 * access, under the JVM's class initialization. One keeps a Volley request queue and another a
 * shared ReentrantReadWriteLock. A third keeps two name-to-level maps, one per provider, filled at
 * construction from strings fetched through JalsaVelUtils and replaceable later with setMapping.
 * getInterceptCategory reads those maps, so a provider whose mapping string was empty or malformed
 * answers -1 for every key.
 */
package com.vivo.jalsavel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import app.jalsavel.util.LogUtils;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class JalsaVelData {

    public static final Uri THIRD_PARTY_COMPANIES_URI = Uri.parse("content://jalsavel/third_party_companies");

    /**
     * 维护一个全局的RequestQueue
     */
    public enum RequestQueueData {
        /**
         * The constructor runs once, on the first access to INSTANCE, so every caller of
         * getRequestQueue shares one queue.
         */
        INSTANCE;

        private RequestQueue mRequestQueue;

        RequestQueueData() {
            mRequestQueue = Volley.newRequestQueue(JalsaVelUtils.getNonNullContext(null));
        }

        public RequestQueue getRequestQueue() {
            return mRequestQueue;
        }
    }

    /**
     * 维护一个将产品名映射到拦截层次的HashMap
     */
    public enum HarassmentInterceptMapData {
        INSTANCE;

        private HashMap<String, Integer> mHarassmentInterceptMap_DHB = new HashMap<>();
        private HashMap<String, Integer> mHarassmentInterceptMap_TEDDY = new HashMap<>();

        HarassmentInterceptMapData() {
            String dhbMapping, teddyMapping;
            Context context = JalsaVelUtils.getNonNullContext(null);
            dhbMapping = JalsaVelUtils.getHarassmentIntercept(context, "dhb");
            LogUtils.logInfo("JalsaVelData", "HarassmentInterceptMapData dhb_mapping: " + dhbMapping);
            setMapping("dhb", dhbMapping);
            teddyMapping = JalsaVelUtils.getHarassmentIntercept(context, "teddy");
            LogUtils.logInfo("JalsaVelData", "HarassmentInterceptMapData teddy_mapping: " + teddyMapping);
            setMapping("teddy", teddyMapping);
        }

        /**
         * An unrecognized provider returns before the clear, which leaves both maps untouched.
         */
        public void setMapping(String provider, String mapping) {
            HashMap<String, Integer> targetMap;
            if ("dhb".equals(provider)) {
                targetMap = mHarassmentInterceptMap_DHB;
            } else if ("teddy".equals(provider)) {
                targetMap = mHarassmentInterceptMap_TEDDY;
            } else {
                return;
            }
            // Clearing first means an empty or malformed mapping leaves the map empty rather than
            // keeping older entries.
            targetMap.clear();
            if (!TextUtils.isEmpty(mapping)) {
                // five "/"-separated groups, each a comma-separated list mapped to its group index
                String[] blackVo = mapping.split("/");
                // split drops trailing empty strings, so "a/b/c/d/" yields four parts and is
                // rejected. "a,b/c/d/e/f" gives a and b level 0, c level 1 and so on up to f at
                // level 4. A name repeated across groups keeps the later index.
                if (blackVo.length == 5) {
                    for (int blackVoIndex = 0; blackVoIndex < 5; blackVoIndex++) {
                        String[] interceptCategoryList = blackVo[blackVoIndex].split(",");
                        for (String name : interceptCategoryList) {
                            targetMap.put(name, blackVoIndex);
                        }
                    }
                }
            }
        }

        /**
         * Returns the 0–4 group index for key, or -1 when the provider matches no branch or the
         * key is absent. Branches are tried in order, so the first match decides which map is
         * used.
         */
        public int getInterceptCategory(String provider, String key) {
            HashMap<String, Integer> targetMap;
            // The lookup names differ from the setMapping keys, and three of them share the teddy
            // map. A tm value as getTm returns it (a culture-name string) is matched by its index.
            int tmIndex = JalsaVelUtils.getTmIndex(null, provider);
            if ("\u7535\u8bdd\u90a6".equals(provider) || tmIndex == 0) {
                targetMap = mHarassmentInterceptMap_DHB;
            } else if ("\u6cf0\u8fea\u718a".equals(provider) || tmIndex == 1) {
                targetMap = mHarassmentInterceptMap_TEDDY;
            } else if ("\u817e\u8baf\u4e91".equals(provider) || tmIndex == 2) {
                targetMap = mHarassmentInterceptMap_TEDDY;
            } else if ("360".equals(provider)) {
                targetMap = mHarassmentInterceptMap_TEDDY;
            } else {
                return -1;
            }
            Integer interceptCategory = targetMap.get(key);
            return interceptCategory == null ? -1 : interceptCategory;
        }
    }

    /**
     * 全局共享的ReentrantReadWriteLock
     */
    public enum ReentrantReadWriteLockData {
        INSTANCE;

        private ReentrantReadWriteLock mLockInstance;

        ReentrantReadWriteLockData() {
            mLockInstance = new ReentrantReadWriteLock();
        }

        /**
         * Returns the same lock on every call, and callers acquire and release its read or write
         * side themselves.
         */
        public ReentrantReadWriteLock getLock() {
            return mLockInstance;
        }
    }

}
