/*
 * A SASL client for the PLAIN mechanism: it declares an initial response, and evaluateChallenge
 * builds the credentials message and marks the exchange complete. wrap and unwrap always throw,
 * since no security layer is negotiated, and no negotiated property is ever reported.
 */
package MelriRo;

import java.nio.charset.StandardCharsets;

import javax.security.sasl.SaslClient;
import javax.security.sasl.SaslException;

/**
 * SASL PLAIN (RFC 4616): one message, NUL user NUL password; no security layer.
 */
public class PlainMechanism implements SaslClient {

	private String user;
	private String password;
	private boolean complete;

	public PlainMechanism(String user, String password) {
		this.user = user;
		this.password = password;
	}

	@Override
	public String getMechanismName() {
		return "PLAIN";
	}

	@Override
	public boolean hasInitialResponse() {
		return true;
	}

	@Override
	public byte[] evaluateChallenge(byte[] challenge) {
		// The challenge is ignored; every call, including a repeated one, returns the same
		// message.
		complete = true;
		return ("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public boolean isComplete() {
		return complete;
	}

	@Override
	public byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException {
		throw new SaslException("PLAIN has no security layer.");
	}

	@Override
	public byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException {
		throw new SaslException("PLAIN has no security layer.");
	}

	@Override
	public Object getNegotiatedProperty(String propName) {
		return null;
	}

	@Override
	public void dispose() {
		// Only the password reference is cleared; the user stays set.
		password = null;
	}
}
