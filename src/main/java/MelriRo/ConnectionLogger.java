package MelriRo;

import java.io.PrintStream;

/**
 * Writes a connection's log lines; config tells whether the detailed state is logged too.
 */
class ConnectionLogger
{
	ProtocolConfig config;

	private PrintStream out;

	public ConnectionLogger(ProtocolConfig config, PrintStream out)
	{
		this.config = config;
		this.out = out;
	}

	public void log(String message)
	{
		out.println(message);
	}
}
