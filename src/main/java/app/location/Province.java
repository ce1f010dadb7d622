/*
 * Holds one province's name, code, and prefectures, keyed by the name they were added under.
 * ProvinceXmlParser fills it while parsing. findPrefecture tries the exact key first and otherwise
 * falls back to PrefixSearch over the prefecture names.
 */
package app.location;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Province {
    private String name;
    private String code;
    // key: name, value: prefecture
    private Map<String, Prefecture> prefectures;

    public Province(String name, String code) {
        this.name = name;
        this.code = code;
        prefectures = new HashMap<String, Prefecture>();
    }

    /**
     * A second prefecture under the same key replaces the first.
     */
    public void addPrefecture(String pre, Prefecture prefecture) {

        prefectures.put(pre, prefecture);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for empty input. The fallback needs at least two matching leading characters,
     * so a one-character city name that misses the exact key finds nothing. With two prefectures
     * sharing the input's first two characters, the third character decides, and if the input runs
     * out first the result is null.
     */
    public Prefecture findPrefecture(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }

        Prefecture prefecture = prefectures.get(cityName);
        // 这里做了推测的行为，按名称前缀尽量匹配到城市
        if (prefecture == null) {
            prefecture = PrefixSearch.search(cityName, new ArrayList<Prefecture>(prefectures.values()), 2,
                    new PrefixSearch.PrefixMatcher<String, Prefecture>() {
                        @Override
                        public boolean matches(String key, Prefecture element, int prefixLen) {
                            if (key.length() < prefixLen ||
                                    element.getName().length() < prefixLen) {
                                return false;
                            }
                            return element.getName().startsWith(key.substring(0, prefixLen));
                        }
                    });
        }

        return prefecture;
    }

    public String toString() {

        return "name: " + getName() + "areaCode: " + getCode();
    }
}
