package MelriRo;

/**
 * Where a log line comes from: a category and, optionally, a name within it.
 */
public class LogSource {

	public static final LogSource GENERAL = new LogSource("General", null);
	public static final LogSource CONNECTION = new LogSource("Connection", null);

	private String category;
	private String name;

	private LogSource(String category, String name) {
		this.category = category;
		this.name = name;
	}

	public LogSource named(String name) {
		return new LogSource(category, name);
	}

	public LogSource forConnection(String userConnection) {
		return named("Connection " + userConnection);
	}

	@Override
	public String toString() {
		return name == null ? category : category + "|" + name;
	}
}
