/*
 * Interceptor step that asks the chain's exchange for a codec and then hands the request,
 * exchange, codec and connection to the rest of the chain. Extensive health checks are requested
 * for every method except GET.
 */
package app.network2;

import com.vivo.network.okhttp3.Interceptor;
import com.vivo.network.okhttp3.OkHttpClient;
import com.vivo.network.okhttp3.Request;
import com.vivo.network.okhttp3.Response;

import http.ExchangeCodec;
import http.RealChain;

public final class ConnectInterceptor implements Interceptor {
  public final OkHttpClient client;
  public final boolean forWebSocket;

  public ConnectInterceptor(OkHttpClient client) {
    this.client = client;
    this.forWebSocket = false;
  }

  @Override public Response intercept(Chain chain) {
    RealChain realChain = (RealChain) chain;
    Request request = realChain.request();
    Exchange exchange = realChain.exchange();
    // Only GET skips the extensive checks; a POST or PUT request passes true to newCodec.
    boolean doExtensiveHealthChecks = !request.method().equals("GET");

    ExchangeCodec exchangeCodec = exchange.newCodec(client, chain, doExtensiveHealthChecks, forWebSocket);
    RealConnection connection = exchange.connection();
    if (forWebSocket) {
      // A web socket ends the stream here instead of proceeding down the chain.
      exchange.noNewStreams();
      exchange.responseBodyDone(false, exchangeCodec, -1, null);
      client.s().g();
      return null;
    } else {
      client.s().g();
      // The codec must exist before proceeding, because the next step receives it together with
      // the connection taken from the exchange.
      return realChain.proceed(request, exchange, exchangeCodec, connection);
    }
  }
}
