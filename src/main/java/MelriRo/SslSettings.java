package MelriRo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * TLS settings of a connection: the client certificate to present, if any; the server's certificate and host name
 * are checked against the JDK's trust store (javax.net.ssl.trustStore).
 */
public class SslSettings {

	private String server;
	private int port;
	private SSLContext context;

	public SslSettings(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public void configure(ConnectionConfig config) throws Exception {
		configure(config::getProperty);
	}

	public void configure(ConnectionProperties properties) throws Exception {
		configure(properties::getSetting);
	}

	/**
	 * SSLClientCert is a key store file of SSLClientCertType (JKSFILE, else PKCS12) opened with SSLClientCertPassword;
	 * SSLClientCertSubject picks the entry by alias or subject (* or empty: any).
	 */
	private void configure(Function<String, String> setting) throws Exception {
		KeyManagerFactory keyManagers = null;
		String certificate = setting.apply("SSLClientCert");
		if (!DriverUtil.isEmpty(certificate)) {
			String type = DriverUtil.defaultIfEmpty(setting.apply("SSLClientCertType"), "PKCS12").toUpperCase();
			char[] password = DriverUtil.defaultIfEmpty(setting.apply("SSLClientCertPassword"), "").toCharArray();
			String subject = setting.apply("SSLClientCertSubject");
			// Any type starting with JKS, such as JKSFILE, opens a JKS store; every other value,
			// including the default, opens PKCS12.
			KeyStore keys = KeyStore.getInstance(type.startsWith("JKS") ? "JKS" : "PKCS12");
			try (InputStream in = new FileInputStream(certificate)) {
				keys.load(in, password);
			}
			if (!DriverUtil.isEmpty(subject) && !subject.equals("*")) {
				// Collections.list copies the aliases first, so deleting entries inside the loop
				// does not disturb the enumeration.
				for (String alias : Collections.list(keys.aliases())) {
					X509Certificate entry = (X509Certificate) keys.getCertificate(alias);
					// An entry stays when its alias equals the subject ignoring case, or when its
					// certificate's subject name contains the subject case-sensitively; the key
					// manager sees only the kept entries.
					if (!alias.equalsIgnoreCase(subject) && (entry == null || !entry.getSubjectX500Principal().getName().contains(subject)))
						keys.deleteEntry(alias);
				}
			}
			keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
		}
		context = SSLContext.getInstance("TLS");
		// Null trust managers make the JDK use its default trust store; without a client
		// certificate no key is presented.
		context.init(keyManagers == null ? null : keyManagers.getKeyManagers(), null, null);
	}

	/** Starts TLS over the connected socket; a certificate the trust store or host name does not vouch for fails here. */
	public SSLSocket connect(Socket socket) throws IOException {
		// The server and port name the peer for the host check; autoClose true makes closing the
		// TLS socket close the plain one too.
		SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(socket, server, port, true);
		SSLParameters parameters = secure.getSSLParameters();
		// Without HTTPS endpoint identification, any certificate the trust store accepts would
		// pass, whatever host it names.
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		secure.setSSLParameters(parameters);
		secure.startHandshake();
		return secure;
	}
}
