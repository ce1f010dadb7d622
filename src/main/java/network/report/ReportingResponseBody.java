/*
 * Wraps a response body so its reads are counted and timed for ReportManager. Length and content
 * type come from the original body. The source is wrapped once. A read that finishes the body
 * stamps the response end time through the listener's K. An IOException caches the request host
 * and reports a download failure, and close reports the download. Each report carries requestId,
 * so ReportManager can find the metrics it parked earlier.
 */
package network.report;

import android.text.TextUtils;

import cache.CityCodeStore;

import com.vivo.network.okhttp3.a0_2;
import com.vivo.network.okhttp3.o_2;
import com.vivo.network.okhttp3.u_2;
import com.vivo.network.okhttp3.v_2;
import com.vivo.network.okhttp3.x_2;
import com.vivo.network.okhttp3.z_2;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import util.ConfigManager;

public class ReportingResponseBody extends a0_2 {

  public final v_2 client;
  private BufferedSource bufferedSource;
  private final String requestId;
  private x_2 request;
  private z_2 response;
  private o_2 metrics;
  private com.vivo.network.okhttp3.d_2 call;

  public ReportingResponseBody(v_2 client,com.vivo.network.okhttp3.d_2 call, String requestId,
                               x_2 request, z_2 response,
                               o_2 metrics) {
    this.client = client;
    this.requestId = requestId;
    this.request = request;
    this.response = response;
    this.metrics = metrics;
    this.call = call;
  }

  /**
   * Delegates to the original body. The read logic treats a negative value as an unknown length.
   */
  @Override
  public long b() {
    return response.a().b();
  }

    @Override
    public u_2 c() {
        return response.a().c();
    }

  @Override
  public BufferedSource f() {
    // Built lazily and then reused, so every read on this body goes through one wrapper and one
    // set of counters.
    if (bufferedSource == null) {
      bufferedSource = Okio.buffer(wrapSource(response.a().f()));
    }

    return bufferedSource;
  }

  private Source wrapSource(Source originSource) {
    return new ForwardingSource(originSource) {
      // startTime is taken when the wrapper is built, which is the first f() call.
      private long totalBytes = 0;
      private long readTime = 0;
      private long startTime = System.currentTimeMillis();

      @Override
      public long read(Buffer sink, long byteCount) throws IOException {
        long start = System.currentTimeMillis();
        long read = 0;
        // On failure, the figures gathered so far and the exception class are reported, and then
        // the exception is rethrown.
        try {
          read = super.read(sink, byteCount);
        } catch (IOException e) {
          if (call != null) {
            cacheDnsResult(call.request());
          }
          ReportManager.getInstance().reportDownloadFailure(client, call, response, requestId, totalBytes, readTime, System.currentTimeMillis() - startTime, e.getClass().toString());
          e.printStackTrace();
          throw e;
        }
        // Only time spent inside super.read is summed.
        readTime += System.currentTimeMillis() - start;

        // End of stream (-1) adds nothing to the total.
        long onceRead = read != -1 ? read : 0;
        totalBytes += onceRead;
        long contentLength = b(); // NOTE: 当 transfer-encoding-chunk 时，字段为 -1
        // Unknown length: the end stamp is set only at end of stream.
        if (contentLength < 0) {
          if (read == -1) {
            metrics.K(System.currentTimeMillis());
          }
        } else {
          // With a length of 100 and reads of 60 then 40, the second read stamps K. The later -1
          // read adds 0, keeps the total at 100 and stamps it again. A total of 80 at end of
          // stream gives a failure report instead.
          if (totalBytes == contentLength) {
            metrics.K(System.currentTimeMillis());
          } else {
            // 长度不匹配，异常上报
            if (read == -1) {
              ReportManager.getInstance().reportDownloadFailure(client, call, response, requestId, totalBytes, readTime, System.currentTimeMillis() - startTime, "Content-length dismatch");
            }
          }
        }

        return read;
      }

      @Override
      public void close() throws IOException {
        // The download is reported whether super.close succeeds or throws. A throwable is rethrown
        // after the report.
        try {
          super.close();
        } catch (Throwable t) {
          ReportManager.getInstance().reportDownload(client, call, response, requestId, totalBytes, readTime, System.currentTimeMillis() - startTime);
          throw t;
        }

        ReportManager.getInstance().reportDownload(client, call, response, requestId, totalBytes, readTime, System.currentTimeMillis() - startTime);
      }
    };
  }

  private void cacheDnsResult(x_2 request) {
    // Nothing is cached if the request, h() or h().m() is missing or empty.
    if (request == null || request.h() == null || TextUtils.isEmpty(request.h().m())) {
      return;
    }

    // h().m() is stored with the TTL from ConfigManager.
    int ttl = ConfigManager.getInstance().getTtl();
    CityCodeStore.getInstance().put(request.h().m(), ttl);
  }
}
