package MelriRo;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The driver's log: lines up to the verbosity (1 errors, 2 information, 3 details) written with time and source.
 */
public class ProviderLogger {

	private int verbosity;
	private PrintStream out;

	public ProviderLogger(int verbosity, PrintStream out) {
		this.verbosity = verbosity;
		this.out = out;
	}

	public void log(int level, LogSource source, String message) {
		// A lower level means more important. A line is written when its level is at most the
		// verbosity, so verbosity 0 writes nothing.
		if (level <= verbosity)
			out.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + level + "\t" + source + "\t" + message);
	}

	public void log(int level, LogSource source, String pattern, String[] args) {
		// Checked before formatting, so dropped lines cost no formatting.
		if (level <= verbosity)
			log(level, source, DriverUtil.format(pattern, args));
	}
}
