package app.netmodel.callback;

/**
 * Result of v3/download: 0 when URLs were mapped, -1 on failure, else the server's retry delay in seconds.
 */
public interface PkgDownloadCallback {
    void onResult(int result);
}
