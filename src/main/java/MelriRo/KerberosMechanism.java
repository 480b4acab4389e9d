package MelriRo;

/**
 * SASL KERBEROS for AuthScheme=KERBEROS: the JDK's GSSAPI client, as with UseJGSS.
 */
public class KerberosMechanism extends GssapiMechanism {

	public KerberosMechanism(ConnectionConfig config) {
		super(config);
	}
}
