/*
 * Lets a single request override the client's connect, write and read timeouts. Each non-empty
 * header named by TimeoutConfig is parsed as milliseconds and applied to the chain before
 * proceeding.
 */
package app.netmodel;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.jalsavel.util.LogUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// okhttp拦截器
public class TimeoutInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String connectStr = request.header(TimeoutConfig.CONNECT_TIMEOUT_KEY);
        // One try covers all three parses. For example, with connect "500" and write "abc",
        // connect becomes 500 ms, the parse error is logged, and write and read keep their
        // defaults.
        try {
            if (!TextUtils.isEmpty(connectStr)) {
                chain = chain.withConnectTimeout(Integer.parseInt(connectStr), TimeUnit.MILLISECONDS);
            }
            String writeStr = request.header(TimeoutConfig.WRITE_TIMEOUT_KEY);
            if (!TextUtils.isEmpty(writeStr)) {
                chain = chain.withWriteTimeout(Integer.parseInt(writeStr), TimeUnit.MILLISECONDS);
            }
            String readStr = request.header(TimeoutConfig.READ_TIMEOUT_KEY);
            if (!TextUtils.isEmpty(readStr)) {
                chain = chain.withReadTimeout(Integer.parseInt(readStr), TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            LogUtils.logError("TimeoutInterceptor", e.toString());
        }
        // The request goes on unchanged, timeout headers included.
        return chain.proceed(request);
    }
}
