package MelriRo;

/**
 * A connection configuration whose connections are pooled under a key.
 */
public interface PooledConfig {

	String getConnectionPoolKey();
}
