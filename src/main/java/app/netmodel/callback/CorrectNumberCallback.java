package app.netmodel.callback;

/**
 * Result of correctv2.
 */
public interface CorrectNumberCallback {
    void onResult(boolean success);
}
