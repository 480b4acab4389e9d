/*
 * Wraps the JDK's SASL GSSAPI client for the service "hive" at the configured server, or localhost
 * when none is set, and forwards challenge, wrap and unwrap calls to it. The client is created
 * lazily on first use, so qop must be set before then. When setUseSubject(true) is set, each
 * challenge runs inside Subject.doAs. The Subject comes from the calling access-control context
 * or, failing that, from a Krb5LoginModule login that uses the ticket cache, and it is kept after
 * the first challenge.
 */
package MelriRo;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL GSSAPI (Kerberos) through the JDK's client, for the service principal hive/server with the quality
 * of protection qop (SaslTransport.setQop). With a Subject, the credentials come from the caller's Subject or,
 * without one, from a Kerberos login with the ticket cache.
 */
public class GssapiMechanism implements SaslClient {

	private ConnectionConfig config;
	private boolean useSubject;
	String qop = "auth";
	private Subject subject;
	private SaslClient client;

	public GssapiMechanism(ConnectionConfig config) {
		this.config = config;
	}

	/** Authenticate as the Subject of the calling context (or of a Kerberos login). */
	public void setUseSubject(boolean useSubject) {
		this.useSubject = useSubject;
	}

	/**
	 * Created once and reused, so the QOP and server name in effect at that moment stay fixed for
	 * this mechanism.
	 */
	private SaslClient client() throws SaslException {
		if (client == null) {
			String server = DriverUtil.defaultIfEmpty(config.getProperty("server"), "localhost");
			Map<String, String> properties = new HashMap<String, String>();
			properties.put(Sasl.QOP, qop);
			// SERVER_AUTH true asks for mutual authentication, so the server must also prove its
			// identity.
			properties.put(Sasl.SERVER_AUTH, "true");
			client = Sasl.createSaslClient(new String[] { "GSSAPI" }, null, "hive", server, properties, null);
		}
		return client;
	}

	private Subject login() throws Exception {
		// A Subject already attached to the caller's context is used as is, and no login is made.
		Subject caller = Subject.getSubject(AccessController.getContext());
		if (caller != null)
			return caller;
		Map<String, String> options = new HashMap<String, String>();
		// With doNotPrompt and no callback handler, the login fails rather than asking for a
		// password when the cache holds no usable ticket.
		options.put("doNotPrompt", "true");
		options.put("useTicketCache", "true");
		LoginContext login = new LoginContext("MelriRo", null, null, new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		});
		login.login();
		return login.getSubject();
	}

	@Override
	public String getMechanismName() {
		return "GSSAPI";
	}

	@Override
	public boolean hasInitialResponse() {
		return true;
	}

	@Override
	public byte[] evaluateChallenge(byte[] challenge) throws SaslException {
		if (!useSubject)
			return client().evaluateChallenge(challenge);
		try {
			if (subject == null)
				subject = login();
			// Running the call inside doAs lets the GSSAPI client find its Kerberos credentials in
			// the Subject. The client itself may first be created here, inside the doAs.
			return Subject.doAs(subject, (PrivilegedExceptionAction<byte[]>) () -> client().evaluateChallenge(challenge));
		} catch (PrivilegedActionException error) {
			// The action can only throw SaslException as a checked exception, so this cast holds.
			throw (SaslException) error.getException();
		} catch (Exception error) {
			// Login failures and any other exception become a SaslException that keeps the
			// original as its cause.
			throw new SaslException("Kerberos login failed: " + DriverUtil.getErrorMessage(error), error);
		}
	}

	@Override
	public boolean isComplete() {
		// False until a client exists; this check never creates one.
		return client != null && client.isComplete();
	}

	@Override
	public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
		return client().unwrap(incoming, offset, len);
	}

	@Override
	public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
		return client().wrap(outgoing, offset, len);
	}

	@Override
	public Object getNegotiatedProperty(String propName) {
		return client == null ? null : client.getNegotiatedProperty(propName);
	}

	@Override
	public void dispose() throws SaslException {
		if (client != null)
			client.dispose();
	}
}
