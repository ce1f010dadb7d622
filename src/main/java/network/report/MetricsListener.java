/*
 * Relays engine callbacks into a RequestReport.Reporter. setReporter and setEnabled must be called
 * before events arrive. Most overrides write only while enabled. markCallStart, S, p, u, T, P and
 * O reach the reporter or timing fields without that check. Paired callbacks share timestamp
 * fields. a0 stamps the start that Z subtracts, u the start that p subtracts, and T the stamp that
 * S subtracts. The listener also holds the connection, stream codec and status code that the
 * engine hands over, for later readers.
 */
package network.report;

import android.content.Context;

import com.vivo.network.okhttp3.Protocol;
import com.vivo.network.okhttp3.d_2;
import com.vivo.network.okhttp3.h_2;
import com.vivo.network.okhttp3.o_2;
import com.vivo.network.okhttp3.q_2;
import com.vivo.network.okhttp3.x_2;
import com.vivo.network.okhttp3.z_2;

import connection.RouteConnection;
import stream.StreamCodec;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import javax.annotation.Nullable;

public class MetricsListener extends o_2 {
    /**
     * No overrides, so reporter stays null and enabled stays false. Only the calls gated on
     * enabled do nothing on this instance.
     */
    public static final MetricsListener NOOP = new MetricsListener() {
        // no op
    };

    /**
     * The listener argument is not used. An empty ChildListener is returned.
     */
    public static ChildListener createChild(final MetricsListener listener) {
        return new ChildListener() {
            // no op
        };
    }

    private RequestReport.Reporter reporter;
    private boolean enabled;

    private long startTime;
    private long responseTime;

    private long dnsStartTime;
    private long connectTime;

    private long dnsEndTime;
    private long connectEndTime;
    /**
     * B() returns -2 until Y() stores a code.
     */
    private int statusCode = -2;
    private RouteConnection connection = null;
    private StreamCodec stream = null;

    @Override
    public void J(String method) {
        if (enabled) {
            reporter.setMethod(method);
        }
    }


    /**
     * Response end stamp. ReportManager calls it for bodyless responses, and ReportingResponseBody
     * calls it once a body has been read.
     */
    @Override
    public void K(long timestamp) {
        if (enabled) {
            reporter.setResponseEndTime(timestamp);
        }
    }

    /**
     * Runs whether or not reporting is enabled. The call argument is not used.
     */
    public void markCallStart(d_2 call) {
        reporter.setCallStartTime(System.currentTimeMillis());
    }

    @Override
    public void f() {
        if (enabled) {
            reporter.begin();
        }
    }

    @Override
    public void a0() {
        if (enabled) {
            // Z subtracts this stamp: a0 at 1000 and Z at 1250 gives a response time of 250.
            // Without an earlier a0, startTime is 0.
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void Z() {
        if (enabled) {
            responseTime = System.currentTimeMillis();
            reporter.getMetrics().setResponseTime(responseTime - startTime);
        }
    }

    @Override
    public void N(String requestId) {
        if (enabled) {
            reporter.getMetrics().setRequestId(requestId);
        }
    }

    @Override
    public void I(String traceInfo) {
        if (enabled) {
            reporter.getMetrics().setTraceInfo(traceInfo);
        }
    }

    /**
     * These connection and call hooks (b, c, R, j, n, i, h and g) record nothing.
     */
    @Override
    public void b(d_2 call) {
        // do nothing
    }

    @Override
    public void c(d_2 call, IOException ioe) {
        // do nothing
    }

    @Override
    public void R(d_2 call) {
        // do nothing
    }

    @Override
    public void j(d_2 call, h_2 connection) {
        // do nothing
    }

    @Override
    public void n(d_2 call, h_2 connection) {
        // do nothing
    }

    /**
     * V, H and x write into socket info. The route setters below (q, o, r, D, C, F, E, v, t, z and
     * s) write into route info.
     */
    @Override
    public void V(String[] serverIp) {
        if (enabled) {
            reporter.getMetrics().getSocketInfo().setResolvedIpList(serverIp);
        }
    }


    @Override
    public void i(d_2 call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        // do nothing
    }

    @Override
    public void h(d_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol, IOException ioe) {
        // do nothing
    }

    @Override
    public void m(long l) {
        if (enabled) {
            reporter.getMetrics().setReceiveTime(l);
        }
    }

    @Override
    public void q(String s) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setDnsInfo(s);
        }
    }

    /**
     * Three separate markers: a() marks complete, d() marks end, e() marks a stage.
     */
    @Override
    public void a() {
        if (enabled) {
            reporter.getMetrics().markComplete();
        }
    }

    @Override
    public void o(long l) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setDnsTime(l);
        }
    }

    @Override
    public void G(boolean reuseConnection) {
        if (enabled) {
            reporter.getMetrics().setReuseConnection(reuseConnection);
        }
    }

    @Override
    public void g(d_2 call, InetSocketAddress inetSocketAddress, Proxy proxy, @Nullable Protocol protocol) {

    }

    @Override
    public void r(String socketCreateTs) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setSocketCreateTs(socketCreateTs);
        }
    }

    @Override
    public void D(String serverName) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setServerName(serverName);
        }
    }

    /**
     * Not gated on enabled. The interval runs from T's dnsEndTime, which is 0 if T never ran.
     */
    @Override
    public void S(d_2 call, @Nullable q_2 handshake) {
        connectEndTime = System.currentTimeMillis();
        reporter.getMetrics().setSecureConnectTime(connectEndTime - dnsEndTime);
    }

    @Override
    public void C(int localPort) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setLocalPort(localPort);
        }
    }

    @Override
    public void F(int remotePort) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setRemotePort(remotePort);
        }
    }

    @Override
    public void E(String serverIp) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setServerIp(serverIp);
        }
    }

    @Override
    public void v(boolean dnsHit) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setDnsHit(dnsHit);
        }
    }

    @Override
    public void H(int socketFd) {
        if (enabled) {
            reporter.getMetrics().getSocketInfo().setSocketFd(socketFd);
        }
    }

    @Override
    public void t(String[] serverIp) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setServerIpList(serverIp);
        }
    }

    @Override
    public void z(boolean reuseConnection) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setConnectionReused(reuseConnection);
        }
    }


    @Override
    public void s(String s) {
        if (enabled) {
            reporter.getMetrics().getRouteInfo().setDnsServer(s);
        }
    }

    /**
     * Not gated. The DNS duration is measured from u's stamp: u at 2000 and p at 2035 gives 35.
     * connectTime holds this end stamp.
     */
    @Override
    public void p(d_2 call, String domainName, List<InetAddress> inetAddressList) {
        connectTime = System.currentTimeMillis();
        reporter.getMetrics().getSocketInfo().setDnsDuration(connectTime - dnsStartTime);
    }

    @Override
    public void u(d_2 call, String domainName) {
        // Start stamp read by p.
        dnsStartTime = System.currentTimeMillis();
    }

    @Override
    public void T(d_2 call) {
        // Stamp read by S.
        dnsEndTime = System.currentTimeMillis();
    }

    @Override
    public void k(long l) {
        if (enabled) {
            reporter.getMetrics().setSendTime(l);
        }
    }

    @Override
    public void L(long l) {
        if (enabled) {
            reporter.getMetrics().setFirstPacketTime(l);
        }
    }

    @Override
    public void l(int statusCode) {
        if (enabled) {
            reporter.getMetrics().setResponseCode(statusCode);
        }
    }

    @Override
    public void x(String errorMessage) {
        if (enabled) {
            reporter.getMetrics().getSocketInfo().setErrorMessage(errorMessage);
        }
    }

    @Override
    public void d() {
        if (enabled) {
            reporter.getMetrics().markEnd();
        }
    }

    @Override
    public void e() {
        if (enabled) {
            reporter.getMetrics().markStage();
        }
    }

    @Override
    public void U(String lastErrorMsg) {
        if (enabled) {
            reporter.getMetrics().setLastErrorMessage(lastErrorMsg);
        }
    }

    public void finishReport() {
        if (enabled) {
            reporter.finish();
        }
    }

    @Override
    public void M(String allMetrics) {
        if (enabled) {
            reporter.getMetrics().setAllMetrics(allMetrics);
        }
    }

    /**
     * Returns the reporter even when disabled, and null before setReporter. TracingInterceptor
     * reads it on every request.
     */
    @Override
    public RequestReport.Reporter A() {
        return reporter;
    }

    public void submitReport(Context context) {
        if (enabled) {
            reporter.submit(context);
        }
    }

    public void prepareReport(Context context) {
        if (enabled) {
            reporter.prepare(context);
        }
    }

    public void setEnqueueTime(long l) {
        if (enabled) {
            reporter.getMetrics().setEnqueueTime(l);
        }
    }

    public void setUrl(String s) {
        if (enabled) {
            reporter.setUrl(s);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RouteConnection getConnection() {
        return connection;
    }

    @Override
    public void W(RouteConnection conn) {
        this.connection = conn;
    }

    public StreamCodec getStreamCodec() {
        return stream;
    }

    @Override
    public void X(StreamCodec s) {
        this.stream = s;
    }


    /**
     * The code is stored locally even when disabled, so B() always reflects the last Y().
     */
    @Override
    public void Y(int statusCode) {
        this.statusCode = statusCode;
        if (enabled) {
            reporter.getMetrics().setResultCode(statusCode);
        }
    }

    @Override
    public int B() {
        return statusCode;
    }

    @Override
    public void w(int statusCode) {
        if (enabled) {
            reporter.setErrorCode(statusCode);
        }
    }

    /**
     * P and O are not gated, so the reporter must be set before either is called.
     */
    @Override
    public void P() {
        reporter.close();
    }

    @Override
    public void O() {
        // MetricsFiller calls this last, right after d().
        reporter.getMetrics().commitRouteInfo();
    }

    public void setResponseHeader(String responseHeader) {
        if (enabled) {
            reporter.getMetrics().setResponseHeader(responseHeader);
        }
    }

    public void setRetryCount(int count) {
        if (enabled) {
            reporter.getMetrics().setRetryCount(count);
        }
    }

    public void setQueueTime(long l) {
        if (enabled) {
            reporter.getMetrics().setQueueTime(l);
        }
    }

    /**
     * Call this before any event that reaches the reporter.
     */
    public void setReporter(RequestReport.Reporter reporter) {
        this.reporter = reporter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Body and header hooks that record nothing.
     */
    @Override
    public void Q(d_2 call, long byteCount) {}

    public void responseBodyEnd(d_2 call, long byteCount) {}

    public void requestHeadersEnd(d_2 call, x_2 request) {}

    public void responseHeadersStart(d_2 call) {}

    public void requestHeadersStart(d_2 call) {}

    public void responseHeadersEnd(d_2 call, z_2 response) {}

    public void responseBodyStart(d_2 call) {}

    /**
     * Marker type with no members, returned by createChild.
     */
    public interface ChildListener {

    }
}
