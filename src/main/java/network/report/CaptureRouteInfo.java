/*
 * Builds the JSON object that holds route details for one capture, with keys for domain, DNS
 * resolve time, server IP list and port. newRouteInfo fills every key with a placeholder.
 * RouteInfoBuilder starts from that object and replaces a placeholder only when its setter gets a
 * usable value, so a key that is never set keeps its placeholder.
 */
package network.report;

import app.jalsavel.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CaptureRouteInfo {

    /**
     * Every key starts as "" or -1, so readers always find all four keys. If a put throws, the
     * error is logged and the partly filled object is still returned.
     */
    static JSONObject newRouteInfo() {
        JSONObject routeInfo = new JSONObject();

        try {
            routeInfo.put("domain", "");
            routeInfo.put("dns_resolve_time", -1L);
            routeInfo.put("server_ip_address_list", "");
            routeInfo.put("port", -1);
        } catch (JSONException e) {
            LogUtils.logError("CaptureRouteInfoManager", e.toString());
        }

        return routeInfo;
    }

    public static class RouteInfoBuilder {
        /**
         * Each builder owns a new placeholder object.
         */
        private JSONObject json = newRouteInfo();

        public void setDomain(String domain) {
            if (domain != null) {
                try {
                    json.put("domain", domain);
                } catch (JSONException e) {
                    LogUtils.logError("CaptureRouteInfoManager", e.toString());
                }
            }
        }

        public void setDnsResolveTime(long time) {
            // A time of zero or less leaves dns_resolve_time at -1.
            if (time > 0) {
                try {
                    json.put("dns_resolve_time", time);
                } catch (JSONException e) {
                    LogUtils.logError("CaptureRouteInfoManager", e.toString());
                }
            }
        }

        public void setServerIpList(String[] ips) {
            // Null or empty arrays leave the field as "". Each address is followed by a comma, so
            // {"x","y"} becomes "x,y,".
            if (ips != null && ips.length > 0) {
                StringBuilder builder = new StringBuilder();
                for (String ip : ips) {
                    builder.append(ip);
                    builder.append(",");
                }

                try {
                    json.put("server_ip_address_list", builder.toString());
                } catch (JSONException e) {
                    LogUtils.logError("CaptureRouteInfoManager", e.toString());
                }
            }
        }

        public void setPort(int port) {
            // A port of zero or less keeps the -1 placeholder.
            if (port > 0) {
                try {
                    json.put("port", port);
                } catch (JSONException e) {
                    LogUtils.logError("CaptureRouteInfoManager", e.toString());
                }
            }
        }

        /**
         * Returns the builder's own object, not a copy, so later setter calls still change it.
         */
        JSONObject getJson() {
            return json;
        }
    }
}
