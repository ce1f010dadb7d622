package app.location;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * name and code come from the first and second attributes of a prefecture tag. Areas are keyed by
 * the first attribute of each area tag.
 */
public class Prefecture {
    private String name;
    private String code;
    // key: name, value: area
    private Map<String, Area> areas;

    public Prefecture(String pName, String pCode) {
        name = pName;
        code = pCode;

        areas = new HashMap<String, Area>();
    }

    public void addArea(String aName, Area area) {
        areas.put(aName, area);
    }

    /**
     *  这里获取到的是城市级别的电话归属地code码
     */
    public String getCode() {
        return code;
    }

    /**
     * Tries the exact name first. On a miss, it matches aName's leading two or more characters
     * against each area's name. Returns null for empty input, for no match, or when the
     * candidates cannot be narrowed to one.
     */
    public Area findArea(String aName) {
        if (TextUtils.isEmpty(aName)) {
            return null;
        }

        Area area = areas.get(aName);
        // 这里做了推测的行为，尽量获取到区县粒度的电话归属地
        if (area == null) {
            area = PrefixSearch.search(aName, new ArrayList<Area>(areas.values()), 2,
                    new PrefixSearch.PrefixMatcher<String, Area>() {
                        @Override
                        public boolean matches(String key, Area element, int prefixLen) {
                            if (key.length() < prefixLen ||
                                    element.getName().length() < prefixLen) {
                                return false;
                            }
                            return element.getName().startsWith(key.substring(0, prefixLen));
                        }
                    });
        }

        return area;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return "{" + name + ", " + code + "}";
    }
}
