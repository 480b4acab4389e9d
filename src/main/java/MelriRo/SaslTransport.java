package MelriRo;

import javax.security.sasl.SaslClient;

import org.apache.thrift.transport.TSaslClientTransport;
import org.apache.thrift.transport.TTransport;

/**
 * Thrift SASL client transport over a base transport, authenticating with the given mechanism.
 */
public class SaslTransport extends TSaslClientTransport {

	private String qop;

	public SaslTransport(TTransport transport, SaslClient mechanism) {
		super(mechanism, transport);
	}

	/** Quality of protection asked for: auth, auth-int or auth-conf. */
	public void setQop(String qop) {
		this.qop = qop;
	}
}
