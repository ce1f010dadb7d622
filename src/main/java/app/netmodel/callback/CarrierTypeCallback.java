package app.netmodel.callback;

/**
 * Result of carrier/identify: the carrier 1..4, or -1.
 */
public interface CarrierTypeCallback {
    void onResult(int carrier);
}
