package MelriRo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift over HTTP: each call is a POST to the URL (server, port and HTTPPath), with the user and password as
 * basic authorization. The JDK's HTTP connection is kept alive between calls (usehttpkeepalive); https URLs are
 * checked against the JDK's trust store.
 */
public class HttpTransport extends THttpClient {

	public HttpTransport(String url, ConnectionProperties properties, ConnectionConfig config) throws TTransportException {
		super(url);
		int timeout = DriverUtil.parseInt(config.getProperty("Timeout"), 60) * 1000;
		setConnectTimeout(timeout);
		setReadTimeout(timeout);
		String user = properties.getSetting("user");
		if (!DriverUtil.isEmpty(user) && !"NOSASL".equalsIgnoreCase(properties.getSetting("authscheme"))) {
			String credentials = user + ":" + DriverUtil.defaultIfEmpty(properties.getSetting("password"), "");
			setCustomHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
	}
}
