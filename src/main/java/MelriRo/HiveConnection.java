package MelriRo;

import org.apache.hive.service.rpc.thrift.TCLIService;
import org.apache.hive.service.rpc.thrift.TSessionHandle;
import org.apache.thrift.transport.TTransport;

/**
 * An open HiveServer2 session: its transport, Thrift client and handle, and what was learnt of the server.
 * Calls on the client are made while holding getLock().
 */
public class HiveConnection {

	public TTransport transport;
	public TCLIService.Client client;
	public TSessionHandle sessionHandle;
	/** TProtocolVersion value (0 is V1) */
	public int protocolVersion;
	/** 0 Hive, 1 Spark */
	public int serverType;
	public String serverVersion = "";
	public ProviderContext context;
	private final Object lock = new Object();

	/** The transport reads Logfile and Timeout from the settings itself. */
	public HiveConnection(String userConnection, String logfile, int timeout) {
	}

	public void configure(ConnectionConfig config) {
		this.context = new MetadataContext(config);
	}

	public Object getLock() {
		return lock;
	}

	public boolean hasTransport() {
		return transport != null;
	}

	public boolean isOpen() {
		return transport != null && transport.isOpen();
	}

	public TCLIService.Client getClient() {
		return client;
	}
}
