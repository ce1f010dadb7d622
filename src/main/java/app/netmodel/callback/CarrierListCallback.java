package app.netmodel.callback;

/**
 * Result of carrier/download: 0 with version and URL, 1 when one is missing, -1 on failure.
 */
public interface CarrierListCallback {
    void onResult(int result);
}
