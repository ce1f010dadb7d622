/*
 * Supplies the search indexer with one static provider built on SearchIndexProviderBase. It offers
 * no raw entries, one XML resource tied to an activity and intent, and a list of preference keys
 * to hide. That list depends on isRomVersion14, isTablet and whether CommShare is enabled. The
 * three callbacks share no state, so they can be called in any order.
 */
package app.jalsavel.search;

import android.content.Context;

import com.vivo.jalsavel.JalsaVelApp;
import com.vivo.jalsavel.JalsaVelUtils;
import com.vivo.jalsavel.R;
import com.vivo.jalsavel.search.Indexable;
import com.vivo.jalsavel.ui.CommShareManager;

import java.util.ArrayList;
import java.util.List;

import app.jalsavel.util.LogUtils;

public class JalsaVelSearchIndex {
    public static final Indexable.SearchIndexProvider searchIndexProvider = new SearchIndexProviderBase() {
        @Override
        public List<IndexableSearchData> getRawDataToIndex(Context context, boolean enable){
            // The list is always empty but never null, so the indexed entries come only from the
            // XML resource below.
            List<IndexableSearchData> rawData = new ArrayList<>();
            return rawData;
        }

        @Override
        public List<PayloadIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
            if (context == null) {
                LogUtils.logError("JalsaVelSettingIndexProvider", " getXmlResourcesToIndex failed, context null");
                // A null context gives null rather than an empty list, so callers must handle
                // both.
                return null;
            }
            LogUtils.logDebug("JalsaVelSettingIndexProvider", " getXmlResourcesToIndex enable= " + enabled);
            List<PayloadIndexableResource> resources = new ArrayList<>();
            // Class name, action, package and target class all point at NumberTagSettingActivity,
            // so a search hit opens that screen; payload is left unset.
            PayloadIndexableResource dataToIndex = new PayloadIndexableResource(context);
            dataToIndex.xmlResId = R.xml.number_mark_index;
            dataToIndex.className = "com.vivo.jalsavel.ui.NumberTagSettingActivity";
            dataToIndex.intentAction = "com.vivo.jalsavel.NumberTagSettingActivity";
            dataToIndex.intentTargetPackage = "com.vivo.jalsavel";
            dataToIndex.intentTargetClass = "com.vivo.jalsavel.ui.NumberTagSettingActivity";
            resources.add(dataToIndex);
            return resources;
        }

        @Override
        public List<String> getNonIndexableKeys(Context context) {
            List<String> unIndexableKeys = new ArrayList();
            // Example: on a tablet with isRomVersion14 true and CommShare disabled, the six keys
            // below are added, then number_mark_incoming_guide and number_mark_key, giving eight
            // entries with number_mark_key twice. With CommShare enabled only those last two
            // remain. On a non-tablet only number_mark_key is hidden, and otherwise only
            // number_mark_os4_key.
            if (JalsaVelUtils.isRomVersion14()) {
                if (JalsaVelUtils.isTablet()) {
                    boolean isCommShareEnabled = CommShareManager.isCommShareEnabled(JalsaVelApp.getAppContext());
                    if (!isCommShareEnabled) {
                        unIndexableKeys.add("number_mark_os4_key");
                        unIndexableKeys.add("number_mark_key");
                        unIndexableKeys.add("improve_number_mark_accuracy");
                        unIndexableKeys.add("update_offline_data");
                        unIndexableKeys.add("install_third_jalsavel");
                        unIndexableKeys.add("main_prefrence_screen");
                    }
                    unIndexableKeys.add("number_mark_incoming_guide");
                }
                unIndexableKeys.add("number_mark_key");
            } else {
                unIndexableKeys.add("number_mark_os4_key");
            }
            return unIndexableKeys;
        }
    };
}
