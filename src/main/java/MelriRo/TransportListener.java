package MelriRo;

/**
 * Told when a transport's socket has connected.
 */
public interface TransportListener {

	void onConnected(String host, int port);
}
