package MelriRo;

/**
 * What a connection's statements share: its configuration.
 */
public class ProviderContext {

	protected ConnectionConfig config;

	public ProviderContext(ConnectionConfig config) {
		this.config = config;
	}
}
