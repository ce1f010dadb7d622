package com.vivo.network.okhttp3.vivo.utils;

import java.io.IOException;

/**
 * IOException that carries an int error code next to its message.
 */
public class CustomException extends IOException {
    private int mError;
    private String mMsg;

    public CustomException(int error, String msg) {
        this.mError = error;
        this.mMsg = msg;
    }

    @Override // java.lang.Throwable
    public String getMessage() {
        return this.mMsg;
    }

    @Override // java.lang.Throwable, java.lang.Object
    public String toString() {
        return "CustomException[error=" + this.mError + ", msg=" + this.mMsg + "]";
    }
}
