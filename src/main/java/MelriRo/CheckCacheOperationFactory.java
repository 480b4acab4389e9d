/*
 * Holds a provider and forwards each create call to its execute with code 64, returning the
 * operation the provider gives back.
 */
package MelriRo;

import java.util.Hashtable;

/**
 * Creates the CHECKCACHE operation (64) of a provider.
 */
class CheckCacheOperationFactory {

	private final OperationProvider provider;

	public CheckCacheOperationFactory(OperationProvider provider) {
		this.provider = provider;
	}

	public StatementOperation create(Hashtable<String, Object> parameters, Hashtable<String, String> options) throws Exception {
		return provider.execute(64, parameters, options);
	}
}
