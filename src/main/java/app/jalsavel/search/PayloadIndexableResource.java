package app.jalsavel.search;

import android.content.Context;
import android.provider.SearchIndexableResource;

import com.vivo.jalsavel.search.ResultPayload;

/**
 * Adds a payload field to the resource. JalsaVelSearchIndex leaves it null.
 */
public class PayloadIndexableResource extends SearchIndexableResource {
    public ResultPayload payload;

    public PayloadIndexableResource(Context context) {
        super(context);
    }
}
