package MelriRo;

import java.util.Hashtable;

/**
 * Session of a client: the options its statements run with.
 */
public class ClientSession {

	private final Hashtable<String, String> options;

	public ClientSession(Hashtable<String, String> options) {
		this.options = options;
	}

	public Hashtable<String, String> getOptions() {
		return options;
	}
}
