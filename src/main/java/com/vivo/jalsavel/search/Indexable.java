package com.vivo.jalsavel.search;

import android.content.Context;
import android.provider.SearchIndexableData;
import android.provider.SearchIndexableResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the contract for supplying search index data.
 */
public interface Indexable {

    /**
     * An implementation returns raw entries, keys to exclude and XML resources. The enabled flag
     * is passed through to the raw-data and XML calls so a provider can vary what it returns.
     */
    interface SearchIndexProvider {

        /**
         * Returns a list of raw data objects to be indexed.
         *
         * @param context application context.
         * @param enabled provider flag.
         * @return a list of raw data objects to be indexed.
         */
        default List<? extends SearchIndexableData> getRawDataToIndex(Context context, boolean enabled) {
            return new ArrayList<>();
        }

        /**
         * Returns a list of keys that are not to be indexed.
         *
         * @param context application context.
         * @return a list of keys that will not be indexed.
         */
        default List<String> getNonIndexableKeys(Context context) {
            return new ArrayList<>();
        }

        /**
         * Returns a list of SearchIndexableResource objects describing Xml resources to index.
         *
         * @param context application context.
         * @param enabled provider flag.
         * @return List of SearchIndexableResource with information about Xml resources to index.
         */
        default List<? extends SearchIndexableResource> getXmlResourcesToIndex(Context context, boolean enabled) {
            return new ArrayList<>();
        }
    }
}
