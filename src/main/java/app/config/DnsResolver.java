/*
 * Resolves a host name to addresses through one of four HttpDNS resolvers, chosen by the current
 * DnsConfig. The chosen resolver returns address strings, which are turned into InetAddress
 * objects. A missing config, a null resolver result or any entry that fails to parse raises
 * UnknownHostException, while an unknown resolver type returns null.
 */
package app.config;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class DnsResolver {
	
	public List<InetAddress> resolve(String host, net.DnsLog log) throws UnknownHostException {
		List<InetAddress> resultEndpoints = null;
		String[] httpResult = null;

		DnsConfig config = ConfigManager.getInstance().getConfig();
		if(config == null){
			throw new UnknownHostException("config is null " + host);
		}

		// the configured type selects which HttpDNS resolver is used
		switch (config.httpDnsType) {
		case 1:
			httpResult = new httpdns.Type1DnsResolver().resolve(host, log);
			break;
		case 2:
			httpResult = new httpdns.Type2DnsResolver().resolve(host, log);
			break;
		case 3:
			httpResult = new httpdns.Type3DnsResolver().resolve(host, log);
			break;
		case 4:
			httpResult = new httpdns.Type4DnsResolver().resolve(host, log);
			break;
		default:
			// Types outside 1 to 4 return null rather than an empty list or an exception.
			return resultEndpoints;
		}

		if(httpResult == null){
			throw new UnknownHostException("httpDns unable to resolve host " +
					host);
		}

		resultEndpoints = new ArrayList<InetAddress>();
		InetAddress localInetAddress = null;
		for (int i = 0; i < httpResult.length; ++i) {
			try {
				// Empty entries are skipped, and a single entry that fails to parse discards every
				// address gathered so far.
				if (!TextUtils.isEmpty(httpResult[i])) {
					localInetAddress = InetAddress.getByName(httpResult[i]);
					resultEndpoints.add(localInetAddress);
				}
			} catch (UnknownHostException localUnknownHostException) {
				throw new UnknownHostException("httpDns unable to reslove host " +
						host);
			}
		}
		return resultEndpoints;
	}
}
