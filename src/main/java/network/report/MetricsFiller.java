/*
 * Pushes the DNS and connection details gathered for one call onto an o_2 listener. Both fill
 * methods pass the same values in the same order and finish with d() and then O(). fillMetrics
 * also forwards the IP, host and ports held in fields. Those fields are set through the setters
 * beforehand and default to "" and -1. fillMetricsLite leaves the four address values out.
 */
package network.report;

import com.vivo.network.okhttp3.d_2;
import com.vivo.network.okhttp3.o_2;

import java.net.InetAddress;
import java.util.List;

public class MetricsFiller {
    private String ip = "";
    private String host = "";
    private int localPort = -1;
    private int remotePort = -1;

    public void fillMetrics(d_2 call, o_2 listener,
                            Long dnsTimeStart, Long dnsTimeEnd,
                            String dnsServer, boolean dnsUsed, String socketCreateTs,
                            List<InetAddress> ipList, String jDnsInfo) {
        listener.s(dnsServer);
        listener.v(dnsUsed);
        listener.r(socketCreateTs);
        // Both Longs are unboxed, so a null start or end throws NullPointerException. For example,
        // a start of 1500 and an end of 1620 sends 120.
        listener.o(dnsTimeEnd - dnsTimeStart);
        listener.q(jDnsInfo);
        // Passes the negation of call.n().
        listener.z(!call.n());
        if(ipList!= null && !ipList.isEmpty()) {
            // Addresses are turned to text in list order. A null or empty list skips t() entirely.
            String[] serverIpList = new String[ipList.size()];
            int ipIndex = 0;
            for(InetAddress ipAddress : ipList) {
                serverIpList[ipIndex++] = ipAddress.getHostAddress();
            }
            listener.t(serverIpList);
        }
        // If no setter ran, these are "" and -1.
        listener.E(ip);
        listener.D(host);
        listener.C(localPort);
        listener.F(remotePort);
        // The closing pair comes after every other value has been passed.
        listener.d();
        listener.O();
    }

    /**
     * 与 fillMetrics 相同，但不写入服务器地址与端口
     */
    public void fillMetricsLite(d_2 call, o_2 listener,
                                  Long dnsTimeStart, Long dnsTimeEnd,
                                  String dnsServer, boolean dnsUsed, String socketCreateTs,
                                  List<InetAddress> ipList, String jDnsInfo) {
        listener.s(dnsServer);
        listener.v(dnsUsed);
        listener.r(socketCreateTs);
        listener.o(dnsTimeEnd - dnsTimeStart);
        listener.q(jDnsInfo);
        listener.z(!call.n());
        if(ipList!= null && !ipList.isEmpty()) {
            String[] serverIpList = new String[ipList.size()];
            int ipIndex = 0;
            for(InetAddress ipAddress : ipList) {
                serverIpList[ipIndex++] = ipAddress.getHostAddress();
            }
            listener.t(serverIpList);
        }
        // Same closing pair as fillMetrics, with no address or port values sent before it.
        listener.d();
        listener.O();
    }

    public void setLocalPort(int port) {
        localPort = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRemotePort(int port) {
        remotePort = port;
    }
}
