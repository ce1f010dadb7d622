package app.netmodel.callback;

/**
 * Result of markv2.
 */
public interface MarkNumberCallback {
    void onResult(boolean success);
}
