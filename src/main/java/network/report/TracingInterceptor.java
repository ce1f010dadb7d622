/*
 * Interceptor that proceeds the chain and then, for enabled calls whose body length is not zero
 * and whose record has a request_id, swaps in a ReportingResponseBody. That wrapper later reports
 * download figures keyed by the same request_id.
 */
package network.report;

import com.vivo.network.okhttp3.t_2;
import com.vivo.network.okhttp3.v_2;
import com.vivo.network.okhttp3.x_2;
import com.vivo.network.okhttp3.z_2;

import org.json.JSONObject;

public class TracingInterceptor implements t_2 {

  private final v_2 client;
  private final MetricsListener metrics;
  private final com.vivo.network.okhttp3.d_2 call;

  public TracingInterceptor(v_2 client, MetricsListener metrics, com.vivo.network.okhttp3.d_2 call) {
    this.client = client;
    this.metrics = metrics;
    this.call = call;
  }

  /**
   * A length of 0 is excluded, while -1 still qualifies.
   */
  private boolean isTraceable(x_2 request, z_2 response) {
    return request != null && metrics.isEnabled() &&
        response != null && response.a() != null && response.a().b() != 0L;
  }

  @Override
  public z_2 a(t_2.a_2 chain) {
    // chain.a(request) produces the downstream response.
    return proceedTraced(chain.request(), chain.a(chain.request()));
  }

  public z_2 proceedTraced(x_2 request, z_2 response) {
    // This is read before the traceable check, so A() must return a reporter even when reporting
    // is disabled.
    JSONObject metricsJson = metrics.A().getRecord().toJson();
    if (!isTraceable(request, response)) {
      return response;
    }

    if (metricsJson != null && metricsJson.has("request_id")) {
      try {
        String requestId = metricsJson.getString("request_id");
        // Rebuilds the response with the wrapped body. If that fails, the original response is
        // returned.
        return response.i()
            .b(new ReportingResponseBody(client, call, requestId, request, response, metrics))
            .c();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return response;
  }
}
