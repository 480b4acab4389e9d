package MelriRo;

/**
 * The application protocol a transport carries (such as "thrift").
 */
public class ProtocolName {

	private String name;

	public ProtocolName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
