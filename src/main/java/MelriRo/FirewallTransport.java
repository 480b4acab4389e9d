/*
 * Adapts a ProxySocket to Thrift's TTransport. open builds the socket from connection settings
 * (proxy host, port, credentials and type, log file, timeout, internalconfig entries) and connects
 * it. write collects bytes in an outgoing queue that flush sends in one call. Incoming bytes
 * arrive through the onData callback, which appends them to an input queue under a shared lock and
 * wakes read; read waits on that queue until enough bytes are there or the timeout passes. open
 * must run before read, write or flush, because it creates both queues and the socket.
 */
package MelriRo;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift transport that sends and receives through a socket with optional firewall/proxy settings.
 */
public class FirewallTransport extends TTransport implements DataReceiver {
	
	/**
	 * Null until open and again after close; isOpen depends on that.
	 */
	private ProxySocket socket;
	
	/**
	 * Filled by onData and drained by read, and both touch it only while holding lock.
	 */
	private ByteQueue inBuffer;
	
	/**
	 * Guards inBuffer and carries the wait/notify signal between onData and read.
	 */
	private Object lock = new Object();
	
	private String host;
	private int port;
	/**
	 * Set in open from the Timeout setting; zero or less makes read wait with no deadline.
	 */
	private int timeoutMillis;
	/**
	 * Holds written bytes until flush sends them.
	 */
	private ByteQueue outBuffer;
	private TransportListener listener;
	private ConnectionProperties settings;

	public FirewallTransport(String host, int port, ConnectionProperties settings) {
		super();
		
		this.host = host;
		this.port = port;
		this.settings = settings;
	}

	/**
	 * Has an effect only if set before open, because open passes it to the socket only when it
	 * creates the socket.
	 */
	public void setListener(TransportListener listener) {
		this.listener = listener;
	}

	@Override
	public void open() throws TTransportException {
		try {
            this.outBuffer = new ByteQueue();
            this.inBuffer = new ByteQueue();
            
            this.socket = new ProxySocket(this.host, this.port);
            
            if (listener != null)
            	this.socket.setListener(listener);            

            String firewallServer = this.settings.getSetting("FirewallServer");

            // Without a FirewallPort setting the port defaults to 0.
            int firewallPort = Utils.toInt(this.settings.getSetting("FirewallPort"), 0);
            
            String firewallUser = this.settings.getSetting("FirewallUser");
            String firewallPassword = this.settings.getSetting("FirewallPassword");
            String firewallType = this.settings.getSetting("FirewallType");
            
            // Proxy settings are applied only when a firewall server is named, and user and
            // password are passed on only when a user is given.
            if (!Utils.isNullOrEmpty(firewallServer)) {
            	this.socket.setProxyHost(firewallServer);
            	this.socket.setProxyPort(firewallPort);
            	
            	if (!Utils.isNullOrEmpty(firewallUser))
            	{
                	this.socket.setProxyUser(firewallUser);
                	this.socket.setProxyPassword(firewallPassword);
            	}
            	
            	// Recognised type names map to codes 0 to 3, ignoring case; any other name leaves
            	// the socket's proxy type as it was.
            	if (firewallType.equalsIgnoreCase("none"))
            		this.socket.setProxyType(0);
            	else if (firewallType.equalsIgnoreCase("tunnel"))
            		this.socket.setProxyType(1);
            	else if (firewallType.equalsIgnoreCase("socks4"))
            		this.socket.setProxyType(2);
                else if (firewallType.equalsIgnoreCase("socks5"))
                	this.socket.setProxyType(3);            	
            }                

            String logFile = this.settings.getSetting("Logfile");

            int timeout = Utils.toInt(this.settings.getSetting("Timeout"), 30);
            
            // Timeout is given in seconds, so the default of 30 becomes 30000 ms.
            this.timeoutMillis = timeout * 1000;
            
			this.socket.setLogFile(logFile);            
            // Registering this object as receiver routes incoming bytes into onData.
            this.socket.setReceiver(this);
            this.socket.setTimeout(timeoutMillis);
            
            // Each internalconfig entry is handed to the socket in index order, before connecting.
            if (this.settings.getSettingCount("internalconfig") > 0)
            {
	            int sCount = this.settings.getSettingCount("internalconfig");	
	
	            for (int i = 0; i < sCount; i++)
	            {
	            	this.socket.addConfig(this.settings.getSettingAt("internalconfig", i));	            
	            }
            }       
            
            
            this.socket.connect(true);            
		} catch (Exception ex) {
			// Any failure during setup or connect comes out as a TTransportException, with the
			// original exception as its cause.
			throw new TTransportException(Utils.getErrorMessage(ex), ex);			
		}
	}

	@Override
	public void close() {
		if (this.socket != null)
		{
			// Setting the socket to null makes isOpen false and makes a second close do nothing.
			this.socket.disconnect();
			this.socket = null;
		}
	}

	@Override
	public int read(byte[] buf, int off, int len) throws TTransportException {
		// The deadline is absolute wall-clock time and -1 means no limit; for example,
		// timeoutMillis 30000 starting at time t gives a deadline of t + 30000.
		long timeout = -1;
		
		if (timeoutMillis > 0)
		{
			timeout = System.currentTimeMillis() + timeoutMillis;
		}
		
		int available = inBuffer.length();
		
		// Waits in 20 ms slices, so the length is checked again at least every slice even if no
		// notify comes.
		while (available < len)
		{
			synchronized (lock)
			{
				try {
					lock.wait(20);
				} catch (InterruptedException ex) {
					// Just like we were waked.
				}
				
				available = inBuffer.length();				
			}

			if (timeout > 0 && System.currentTimeMillis() > timeout)
				break;            	
		}
		
		synchronized (lock)
		{
			// All or nothing: exactly len bytes are copied and removed, otherwise nothing is
			// consumed and 0 is returned, which happens only after the deadline has passed.
			if (available >= len)
			{
				byte[] bytes = this.inBuffer.getRange(0, len);
				System.arraycopy(bytes, 0, buf, off, len);
				this.inBuffer.remove(0, len);
				
				return len;
			}
			
			return 0;
		}
	}

	@Override
	public void write(byte[] buf, int off, int len) throws TTransportException {
		try {
			this.outBuffer.append(buf, off, len);
		} catch (CoreException ex) {
			throw new TTransportException(Utils.getErrorMessage(ex), ex);			
		}
	}
	
	@Override
	public void flush() throws TTransportException {
        try {
        	// The queue is cleared only after send succeeds, so after a failure the bytes are
        	// still queued.
        	byte[] buf = this.outBuffer.toArray();        	
            this.socket.send(buf);            
            this.outBuffer.clear();
        } catch (Exception ex) {
        	String message = null;
        	
        	// Only SocketError messages are checked; four known texts about a missing, timed-out,
        	// reset or closed connection make a RetryableException the cause in place of the
        	// original exception.
        	if (ex instanceof SocketError) {
        		message = ex.getMessage();
        	}
        	        		
            RetryableException retryable = null;

            if (message != null)
            {
                if (message.equals("Action impossible while not connected."))
                {
                    retryable = new RetryableException("Transport", message);
                }
                else if (message.startsWith("System error: Connection timed out"))
                {
                    retryable = new RetryableException("Transport", message);
                }
                else if (message.startsWith("System error: Connection reset"))
                {
                    retryable = new RetryableException("Transport", message);
                }
                else if (message.startsWith("System error: Socket is closed"))
                {
                    retryable = new RetryableException("Transport", message);
                }
            }

            throw new TTransportException(Utils.getErrorMessage(ex), retryable == null ? ex : retryable);
        }
	}

	@Override
	public boolean onData(byte[] data) throws Exception {
		synchronized (lock)
        {
            inBuffer.add(data);
            // Wakes a reader waiting in read so it checks the length at once instead of after the
            // rest of its 20 ms slice.
            lock.notify();
        }
		
		return true;
	}

	@Override
	public boolean isOpen() {
		return this.socket != null && this.socket.isConnected();
	}
}
