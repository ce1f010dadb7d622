/*
 * Resolution runs in a fixed order: the LRU cache, then the preference file, then a fresh parse of
 * the asset. Only a full parse can add to the other two tiers: it puts the found Province in the
 * cache and writes a found area value to preferences. The holder is a process-wide singleton bound
 * to the application context.
 */
package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.jalsavel.util.LogUtils;

/**
 * Maps province, city and area names to an Area. It draws on the province.xml asset, an in-memory
 * cache of provinces, and a preferences map from "province,city,area" to stored value.
 */
public class ProvinceHolder {

    private final Context context;

    private static ProvinceHolder instance;

    /**
     * Keyed by the province name exactly as callers pass it, and holds at most 20 provinces.
     */
    private final LruCache<String, Province> lruCache;

    private final SharedPreferences prefs;

    private static final String TAG = "ProvinceHolder";

    private ProvinceHolder(Context context) {
        this.context = context;
        lruCache = new LruCache<String, Province>(20);
        prefs = context.getSharedPreferences("number_mark_location_code_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Later calls ignore their argument and return the first holder. Using the application context
     * keeps the holder from holding on to an Activity; the passed context is a fallback for when
     * that is null.
     */
    public static synchronized ProvinceHolder getInstance(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                applicationContext = context;
            }
            instance = new ProvinceHolder(applicationContext);
        }
        return instance;
    }

    /**
     * Parses the asset again on every call into a new map; returns null if the file cannot be
     * opened or the parse fails.
     */
    private Map<String, Province> readProvinceMap() {
        ProvinceXmlParser provinceXMLParser = new ProvinceXmlParser();
        InputStream in = null;
        Map<String, Province> provinces = null;
        try {
            in = context.getAssets().open("province.xml");
            //通过Pull方式解析XML
            if (provinceXMLParser.parse(in)) {
                provinces = provinceXMLParser.getProvinces();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
            }
        }
        return provinces;
    }

    /**
     * 根据省份名称，城市名 获取到区县归属地信息
     */
    public Area findArea(String provinceName,
                         String cityName, String areaName) {
        // 优先从内存缓存中取 区县归属地
        if (lruCache != null) {
            // A cached province only answers if the city and area also resolve, by exact key or
            // prefix; otherwise lookup falls through to the preferences.
            Province cacheProvince = lruCache.get(provinceName);
            if (cacheProvince != null) {
                Prefecture cachePrefecture = cacheProvince.findPrefecture(cityName);
                if (cachePrefecture != null) {
                    Area cacheArea = cachePrefecture.findArea(areaName);
                    if (cacheArea != null) {
                        LogUtils.logDebug(TAG, "lruCache return data.");
                        return cacheArea;
                    }
                }
            }
        }
        // SharedPreference缓存中取 区县归属地
        // The preference key names the province, city and area, so same-named districts elsewhere
        // keep their own values.
        String key = provinceName + "," + cityName + "," + areaName;
        // A stored value comes back as a new Area named after the requested area name.
        if (prefs != null) {
            String code = prefs.getString(key, null);
            if (code != null) {
                LogUtils.logDebug(TAG, "prefs return data.");
                return new Area(areaName, code);
            }
        }
        // 省份是否存在
        Province province = findProvince(provinceName);
        if (province != null) {
            // 同省份 城市 是否存在
            Prefecture prefecture = province.findPrefecture(cityName);


            if (prefecture != null) {
                LogUtils.logDebug(TAG, "getCity");
                // 同省份 城市 区县归属地是否存在
                Area area = prefecture.findArea(areaName);
                // 区县归属地不存在时 使用城市归属地码值
                if (area == null && !TextUtils.isEmpty(prefecture.getCode())) {
                    // Example: an unknown district in a known city gets the city's code, and it is
                    // added to that prefecture, so the cached province answers the same name
                    // directly next time.
                    area = new Area(areaName, prefecture.getCode());
                    // 这里没有限制数量
                    prefecture.addArea(areaName, area);
                }
                // Cached even when no area value was found, so the next call with this province
                // name skips the parse.
                lruCache.put(provinceName, province);

                // 这里存储的是 区县名称 -> 区县归属地; a miss is not stored
                if (area != null) {
                    // commit() writes synchronously on the calling thread.
                    prefs.edit().putString(key, area.getValue()).commit();
                }
                // Null here means the area was not found and the city has no code.
                return area;
            }
        }

        // Unknown province or city: nothing is cached or stored.
        return null;
    }

    /**
     * Parses the asset again and returns its distinct values in sorted order, or null on failure.
     */
    public List<String> listNames() {
        ProvinceXmlParser provinceXMLParser = new ProvinceXmlParser();
        InputStream in = null;
        List<String> provinces = null;
        try {
            in = context.getAssets().open("province.xml");
            if (provinceXMLParser.parse(in)) {
                provinces = provinceXMLParser.getNames();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtils.logError(TAG, e.toString());
                }
            }
        }
        return provinces;
    }

    /**
     * Exact lookup by the map key, which is the province element's first attribute. The prefix
     * fallback starts at one character, so a single matching leading character is enough when only
     * one province has it.
     */
    public Province findProvince(String provinceName) {
        LogUtils.logDebug(TAG, "getProvince");
        Map<String, Province> provinces = readProvinceMap();
        if (provinces == null) {
            LogUtils.logDebug(TAG, "maybe getProvince: null ");
            return null;
        }
        Province province = provinces.get(provinceName);
        if (province == null) {
            province = PrefixSearch.search(provinceName, new ArrayList<Province>(provinces.values()), 1,
                    new PrefixSearch.PrefixMatcher<String, Province>() {
                @Override
                public boolean matches(String key, Province element, int prefixLen) {
                    if (key.length() < prefixLen ||
                            element.getName().length() < prefixLen) {
                        return false;
                    }
                    return element.getName().startsWith(key.substring(0, prefixLen));
                }
            });
        }
        return province;
    }

}
