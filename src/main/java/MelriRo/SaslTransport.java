package MelriRo;

import javax.security.sasl.SaslClient;

import org.apache.thrift.transport.TSaslClientTransport;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift SASL client transport over a base transport, authenticating with the given mechanism.
 */
public class SaslTransport extends TSaslClientTransport {

	private SaslClient mechanism;

	public SaslTransport(TTransport transport, SaslClient mechanism) {
		super(mechanism, transport);
		this.mechanism = mechanism;
	}

	/** Quality of protection asked for (auth, auth-int or auth-conf); only KERBEROS sets it. */
	public void setQop(String qop) {
		((GssapiMechanism) mechanism).qop = qop;
	}
}
