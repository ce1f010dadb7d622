package com.vivo.network.okhttp3.internal.connection;

import java.io.IOException;

import httputil.HttpUtils;

/**
 * Collects the IOExceptions from several route attempts. The first one is the cause, and each
 * later one is attached to the first as suppressed and becomes the last.
 */
public final class RouteException extends RuntimeException {
    private IOException firstException = null;
    private IOException lastException = null;

    public RouteException(IOException cause) {
        super(cause);
        this.firstException = cause;
        this.lastException = cause;
    }

    /**
     * The first exception stays the same, so getFirstException always returns the constructor's
     * cause.
     */
    public void addLastException(IOException e) {
        HttpUtils.addSuppressedIfPossible(this.firstException, e);
        this.lastException = e;
    }

    public IOException getFirstException() {
        return this.firstException;
    }

    public IOException getLastException() {
        return this.lastException;
    }
}
