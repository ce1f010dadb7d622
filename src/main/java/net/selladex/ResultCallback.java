/*
 * Callback that receives either a result value or an error code with its message.
 */
package net.selladex;

public interface ResultCallback<T> {
    void onResult(T result);

    void onError(int errorCode, String errorMessage);
}
