package app.jalsavel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.provider.SearchIndexableResource;

import androidx.preference.PreferenceFragmentCompat;

import com.vivo.jalsavel.search.Indexable;
import com.vivo.jalsavel.ui.NumberTagSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings search data the system Settings app reads from the provider lead to the main screen's action,
 * and every key it indexes is a preference of that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class JalsaVelSearchIndexTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void searchDataLeadToMainScreen() throws Exception {
        Indexable.SearchIndexProvider provider = JalsaVelSearchIndex.searchIndexProvider;
        assertTrue(provider.getRawDataToIndex(app, true).isEmpty());
        List<? extends SearchIndexableResource> resources = provider.getXmlResourcesToIndex(app, true);
        assertEquals(1, resources.size());
        SearchIndexableResource entry = resources.get(0);
        assertEquals("com.vivo.jalsavel.NumberTagSettingActivity", entry.intentAction);

        List<String> keys = preferenceKeys(entry.xmlResId);
        List<String> hidden = provider.getNonIndexableKeys(app);
        // A ROM 14 phone shows the os4 switch, not the older one.
        assertTrue(hidden.contains("number_mark_key"));
        assertFalse(hidden.contains("number_mark_os4_key"));
        keys.removeAll(hidden);

        Intent hit = new Intent(entry.intentAction).setPackage(entry.intentTargetPackage)
                .putExtra(":settings:fragment_args_key", "improve_number_mark_accuracy");
        ResolveInfo target = app.getPackageManager().resolveActivity(hit, 0);
        assertEquals(entry.intentTargetClass, target.activityInfo.name);
        NumberTagSettingActivity screen = Robolectric.buildActivity(NumberTagSettingActivity.class, hit).setup().get();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat)
                screen.getSupportFragmentManager().findFragmentByTag("PrefsFragment");
        // Rows the screen shows only on some phones: the vendor module (when a vendor must be chosen) and the
        // incoming guide (when the call apps support it).
        keys.remove("install_third_jalsavel");
        keys.remove("number_mark_incoming_guide");
        for (String key : keys) {
            assertNotNull(key, list.findPreference(key));
        }
    }

    /** The keys of the Preference rows in the indexed XML (the screen's own key is not a row). */
    private List<String> preferenceKeys(int xmlResId) throws Exception {
        List<String> keys = new ArrayList<>();
        XmlResourceParser parser = app.getResources().getXml(xmlResId);
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "Preference".equals(parser.getName())) {
                keys.add(parser.getAttributeValue("http://schemas.android.com/apk/res/android", "key"));
            }
        }
        return keys;
    }
}
