package MelriRo;

/**
 * What a connection's statements share: its configuration and how values are written as SQL literals.
 */
public class ProviderContext {

	protected ConnectionConfig config;
	private ValueFormatter valueFormatter = new ValueFormatter();

	public ProviderContext(ConnectionConfig config) {
		this.config = config;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
