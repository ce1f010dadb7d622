/*
 * Holds the text fields, key and ResultPayload of one search index entry as public fields on top
 * of SearchIndexableData, with getters that return them unchanged.
 */
package app.jalsavel.search;

import android.provider.SearchIndexableData;

import com.vivo.jalsavel.search.ResultPayload;

public class IndexableSearchData extends SearchIndexableData {
    public String dataKey;
    public String title;
    public String keywords;
    public String description;
    public String summary;
    public String screenTitle;
    public ResultPayload payload;

    public String getKeywords() {
        return keywords;
    }

    public String getScreenTitle() {
        return screenTitle;
    }

    public ResultPayload getPayload() {
        return payload;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The key getter reads dataKey; there is no field named key.
     */
    public String getKey() {
        return dataKey;
    }

}
