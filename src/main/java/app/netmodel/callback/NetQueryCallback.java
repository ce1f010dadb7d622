package app.netmodel.callback;

import com.vivo.jalsavel.db.JalsaVelProvider.NetQueryResult;

/**
 * Result of identifyv2, or null when nothing usable came back.
 */
public interface NetQueryCallback {
    void onResult(NetQueryResult result);
}
