/*
 * Pull-parses province.xml in one pass into a map of Province objects, each holding Prefecture and
 * Area objects, plus a sorted set of distinct values. Nesting is not tracked: each prefecture
 * attaches to the last province seen, and each other element to the last prefecture seen. The
 * first attribute becomes the name and map key, and the second becomes the value. An empty value
 * inherits the last remembered value, and a parser instance keeps its state, so it serves one
 * parse.
 */
package app.location;

import android.text.TextUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.jalsavel.util.LogUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProvinceXmlParser {

    private final Map<String, Province> provinces;

    private Province currentProvince;

    private Prefecture currentPrefecture;

    /**
     * Set by every province element, even to an empty value, but by a prefecture only when its
     * value is non-empty.
     */
    private String lastName;

    /**
     * A TreeSet, so getNames returns the values sorted and without duplicates.
     */
    private final Set<String> names;

    public ProvinceXmlParser() {
        provinces = new HashMap<String, Province>();
        names = new TreeSet<String>();
    }

    /**
     * Example: a prefecture with value "X", then an area with no second attribute, gives that area
     * the value "X".
     */
    private String valueOrLast(String value) {
        return TextUtils.isEmpty(value) ? lastName : value;
    }

    public List<String> getNames() {
        return new ArrayList<String>(names);
    }

    public Map<String, Province> getProvinces() {
        return provinces;
    }

    public boolean parse(InputStream istream) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(istream, "UTF-8"));
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                switch (type) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // The root element carries no attributes and creates nothing.
                        if (name.equals("country")) {
                            break;
                        }
                        // An element without attributes makes this throw, which ends the parse
                        // with false; a missing second attribute only leaves value empty.
                        String id = parser.getAttributeValue(0);
                        String value = "";
                        try {
                            value = parser.getAttributeValue(1);
                        } catch (Exception e) {
                        }
                        // The id becomes the province's name and the value becomes its code.
                        if (name.equals("province")) {
                            Province province = new Province(id, value);
                            provinces.put(id, province);
                            currentProvince = province;
                            lastName = value;
                            if (!TextUtils.isEmpty(value)) {
                                names.add(value);
                            }
                        } else if (name.equals("prefecture")) {
                            if (!TextUtils.isEmpty(value)) {
                                lastName = value;
                                names.add(value);
                            }
                            // Runs after lastName is updated, so an empty value inherits the
                            // enclosing province's value.
                            Prefecture prefecture = new Prefecture(id, valueOrLast(value));

                            if (currentProvince != null) {
                                currentProvince.addPrefecture(id, prefecture);
                            }

                            currentPrefecture = prefecture;
                        } else {
                            // Every element other than country, province or prefecture is treated
                            // as an area.
                            Area area = new Area(id, valueOrLast(value));

                            if (currentPrefecture != null) {
                                currentPrefecture.addArea(id, area);
                            }

                            // Adds the area's own value, not the inherited one, and never an
                            // empty one.
                            if (!TextUtils.isEmpty(value)) {
                                names.add(value);
                            }
                        }
                        break;
                    // End tags do not clear currentProvince or currentPrefecture.
                    case XmlPullParser.END_TAG:

                        break;
                }
                type = parser.next();
            }
        } catch (Exception e) {
            LogUtils.logError("ProvinceParserUtil", e.toString());
            return false;
        }
        return true;
    }
}
