package app.jalsavel.search;

import com.vivo.jalsavel.search.Indexable;

/**
 * Adds no behaviour; the anonymous provider in JalsaVelSearchIndex overrides the callbacks it
 * needs.
 */
public class SearchIndexProviderBase implements Indexable.SearchIndexProvider {
}
