/*
 * Opens an SSH session, forwards a free loopback port to the Hive server, and hands that loopback
 * address to the base transport as the place its socket connects; TLS, when UseSSL is true, then
 * runs over the forwarded connection. The base class's open calls target with its connect timeout,
 * so the session exists only between open and close. Host keys are judged by an in-memory
 * repository built from SSHServerFingerPrint instead of a known-hosts file. close shuts the socket
 * first, then the SSH session.
 */
package MelriRo;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

/**
 * Thrift through an SSH tunnel: SSHServer:SSHPort (default 22) as SSHUser with SSHPassword or the private key file
 * SSHClientCert (SSHClientCertPassword its passphrase), SSHAuthMode Password or Public_Key; the server's host key must
 * match SSHServerFingerPrint (MD5 hex or SHA256 base64) when one is set. JSch reads the key file's format itself
 * (SSHClientCertType and SSHClientCertSubject are not needed). The tunnel forwards a loopback port to the Hive
 * server; TLS runs over it with UseSSL.
 */
public class SshTransport extends SslTransport {

	private Session session;

	public SshTransport(String server, int port, ConnectionProperties properties, ProviderLogger logger) throws Exception {
		// The settings are built in a static helper because the super call must come first; null
		// means the tunnel carries plain Thrift.
		super(server, port, properties, logger, sslSettings(server, port, properties));
	}

	private static SslSettings sslSettings(String server, int port, ConnectionProperties properties) throws Exception {
		if (!DriverUtil.parseBoolean(properties.getSetting("UseSSL"), false))
			return null;
		SslSettings settings = new SslSettings(server, port);
		settings.configure(properties);
		return settings;
	}

	@Override
	protected InetSocketAddress target(int timeout) throws Exception {
		JSch jsch = new JSch();
		String key = properties.getSetting("SSHClientCert");
		if (!DriverUtil.isEmpty(key))
			jsch.addIdentity(key, bytes(properties.getSetting("SSHClientCertPassword")));
		// The port falls back to 22 when SSHPort gives none.
		session = jsch.getSession(properties.getSetting("SSHUser"), properties.getSetting("SSHServer"), DriverUtil.parseInt(properties.getSetting("SSHPort"), 22));
		// bytes turns an empty password into null, and a key passphrase the same way.
		session.setPassword(bytes(properties.getSetting("SSHPassword")));
		String mode = properties.getSetting("SSHAuthMode");
		// Any other mode leaves JSch's default order of authentication methods.
		if ("Public_Key".equalsIgnoreCase(mode) || "Password".equalsIgnoreCase(mode))
			session.setConfig("PreferredAuthentications", mode.equalsIgnoreCase("Password") ? "password,keyboard-interactive" : "publickey");
		String fingerprint = properties.getSetting("SSHServerFingerPrint");
		session.setHostKeyRepository(new HostKeyRepository() {
			@Override
			public int check(String host, byte[] hostKey) {
				try {
					// MD5 is lowercase hex joined by colons, SHA256 is base64 without padding,
					// matching the forms the connection string may use.
					String md5 = hex(MessageDigest.getInstance("MD5").digest(hostKey));
					String sha256 = Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(hostKey));
					if (logger != null)
						logger.log(2, LogSource.CONNECTION.named("SSH"), "Server fingerprint: MD5 " + md5 + ", SHA256 " + sha256);
					if (DriverUtil.isEmpty(fingerprint))
						return OK;
					// For example, "MD5:AB:CD:…" loses its prefix and colons and matches the MD5
					// ignoring case; "SHA256:xyz=" loses its prefix and the '=' and must match the
					// SHA256 exactly.
					String expected = fingerprint.replaceFirst("(?i)^(MD5|SHA256):", "");
					return expected.replace(":", "").equalsIgnoreCase(md5.replace(":", "")) || expected.replace("=", "").equals(sha256) ? OK : CHANGED;
				} catch (Exception error) {
					// A digest failure counts as a changed key, so the connection is refused.
					return CHANGED;
				}
			}

			// The repository holds no keys, so nothing is stored or removed between connections.
			@Override
			public void add(HostKey hostkey, UserInfo ui) {
			}

			@Override
			public void remove(String host, String type) {
			}

			@Override
			public void remove(String host, String type, byte[] key) {
			}

			@Override
			public String getKnownHostsRepositoryID() {
				return "SSHServerFingerPrint";
			}

			@Override
			public HostKey[] getHostKey() {
				return new HostKey[0];
			}

			@Override
			public HostKey[] getHostKey(String host, String type) {
				return new HostKey[0];
			}
		});
		// With checking set to yes, a CHANGED result from check makes connect fail instead of the
		// key being accepted.
		session.setConfig("StrictHostKeyChecking", "yes");
		session.connect(timeout);
		// Local port 0 lets JSch pick a free port, which it returns; the server and port here are
		// reached from the SSH server's side.
		return new InetSocketAddress("127.0.0.1", session.setPortForwardingL("127.0.0.1", 0, server, port));
	}

	private static byte[] bytes(String secret) {
		return DriverUtil.isEmpty(secret) ? null : secret.getBytes(StandardCharsets.UTF_8);
	}

	private static String hex(byte[] digest) {
		StringBuilder text = new StringBuilder();
		for (byte value : digest)
			text.append(text.length() > 0 ? ":" : "").append(String.format("%02x", value));
		return text.toString();
	}

	@Override
	public void close() {
		// The forwarded socket is closed before the tunnel it runs through is torn down.
		super.close();
		if (session != null)
			session.disconnect();
		session = null;
	}
}
