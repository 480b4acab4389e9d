package MelriRo;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * A TCP client socket, direct or through a firewall (proxy type 1 HTTP CONNECT tunnel, 2 SOCKS4, 3 SOCKS5),
 * that hands what it reads to a DataReceiver from a reader thread. The host may list several
 * comma-separated hosts, tried in order, each on its port from the config entry "Ports=p1,p2,..." (the
 * port given when absent). With a log file, connects and traffic sizes are written to it.
 */
public class ProxySocket {

	private String host;
	private int port;
	private String proxyHost;
	private int proxyPort;
	private String proxyUser;
	private String proxyPassword;
	private int proxyType;
	private String logFile;
	private int timeout;
	private DataReceiver receiver;
	private TransportListener listener;
	private List<String> config = new ArrayList<String>();
	private volatile Socket socket;

	public ProxySocket(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void setListener(TransportListener listener) { this.listener = listener; }
	public void setReceiver(DataReceiver receiver) { this.receiver = receiver; }
	public void setProxyHost(String proxyHost) { this.proxyHost = proxyHost; }
	public void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }
	public void setProxyUser(String proxyUser) { this.proxyUser = proxyUser; }
	public void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }
	public void setProxyType(int proxyType) { this.proxyType = proxyType; }
	public void setLogFile(String logFile) { this.logFile = logFile; }
	/** milliseconds for connecting */
	public void setTimeout(int timeout) { this.timeout = timeout; }

	public void addConfig(String entry) {
		config.add(entry);
	}

	/** Connects, trying each host in turn, then starts reading; wait is kept for callers that block. */
	public void connect(boolean wait) throws SocketError {
		SocketError failure = null;
		String[] ports = new String[0];
		// The match ignores case, and the last Ports= entry wins.
		for (String entry : config)
			if (entry.regionMatches(true, 0, "Ports=", 0, 6))
				ports = entry.substring(6).split(",");
		String[] targets = host.split(",");
		// Kept because the port field is overwritten for each host; afterwards the field holds the
		// port of the last host tried.
		int given = port;
		for (int i = 0; i < targets.length; i++) {
			String target = targets[i];
			// Host "a,b,c" with Ports=1,2 tries a:1, then b:2, then c on the given port. A bad
			// entry falls back to the given port.
			port = i < ports.length ? DriverUtil.parseInt(ports[i], given) : given;
			try {
				socket = open(target.trim());
				break;
			} catch (IOException ex) {
				// Only the last failure is kept; it is thrown when no host connects.
				failure = new SocketError("System error: " + ex.getMessage() + " (" + target.trim() + ":" + port + ")", ex);
				log("Connect to " + target.trim() + ":" + port + " failed: " + ex.getMessage());
			}
		}
		if (socket == null)
			throw failure;
		log("Connected to " + socket.getRemoteSocketAddress());
		if (listener != null)
			listener.onConnected(socket.getInetAddress().getHostName(), port);
		// The reader holds its own reference, so after a reconnect it cannot disconnect the newer
		// socket (see receive).
		final Socket reading = socket;
		Thread reader = new Thread(() -> receive(reading), "ProxySocket " + host + ":" + port);
		// A daemon thread, so an open connection does not keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
	}

	private Socket open(String target) throws IOException {
		// Proxy type 0 or no proxy host means a direct connect. Otherwise TCP goes to the proxy,
		// and the target is named in the handshake.
		boolean direct = proxyType == 0 || DriverUtil.isEmpty(proxyHost);
		Socket s = new Socket();
		try {
			// A timeout of 0 waits without limit.
			s.connect(direct ? new InetSocketAddress(target, port) : new InetSocketAddress(proxyHost, proxyPort), timeout);
			if (!direct)
				handshake(s, target);
		} catch (IOException ex) {
			// Closed on any failure, including a refused handshake, so a failed attempt leaves no
			// open socket.
			s.close();
			throw ex;
		}
		return s;
	}

	private void handshake(Socket s, String target) throws IOException {
		// Handshake reads are bounded by the connect timeout, which is cleared again at the end.
		s.setSoTimeout(timeout);
		OutputStream out = s.getOutputStream();
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] name = target.getBytes(StandardCharsets.US_ASCII);
		if (proxyType == 1) {
			// The empty line that ends the request is added when it is written.
			String request = "CONNECT " + target + ":" + port + " HTTP/1.1\r\nHost: " + target + ":" + port + "\r\n";
			if (!DriverUtil.isEmpty(proxyUser))
				request += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(
						(proxyUser + ":" + proxyPassword).getBytes(StandardCharsets.UTF_8)) + "\r\n";
			out.write((request + "\r\n").getBytes(StandardCharsets.US_ASCII));
			StringBuilder head = new StringBuilder();
			// Reads one byte at a time so nothing past the response head is taken from the stream
			// the reader thread uses later.
			while (!head.toString().endsWith("\r\n\r\n"))
				head.append((char) in.readUnsignedByte());
			String status = head.substring(0, head.indexOf("\r\n"));
			// Only status 200 opens the tunnel; any other code, including other 2xx codes, is
			// refused.
			if (!status.matches("HTTP/\\S+ 200.*"))
				throw new IOException("Firewall tunnel refused: " + status);
		} else if (proxyType == 2) {
			// SOCKS4a: address 0.0.0.1, host name after the user id
			byte[] user = (proxyUser == null ? "" : proxyUser).getBytes(StandardCharsets.US_ASCII);
			// The request is version 4, command 1 (connect), then the port high byte first; port
			// 443 becomes 0x01, 0xBB.
			out.write(new byte[] { 4, 1, (byte) (port >> 8), (byte) port, 0, 0, 0, 1 });
			out.write(user);
			out.write(0);
			out.write(name);
			out.write(0);
			byte[] reply = new byte[8];
			in.readFully(reply);
			// Granted is 0x5A in byte 1. The full 8-byte reply is read so the stream then starts
			// at tunnelled data.
			if (reply[1] != 0x5A)
				throw new IOException("SOCKS4 firewall refused the connection (" + (reply[1] & 0xFF) + ")");
		} else {
			boolean login = !DriverUtil.isEmpty(proxyUser);
			// Always offers method 0 (no authentication); with a user it also offers method 2
			// (user name and password).
			out.write(login ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
			byte[] reply = new byte[2];
			in.readFully(reply);
			// The proxy chose user name and password. Subversion 1 sends each field after a
			// one-byte length, and success is a 0 in reply byte 1.
			if (reply[1] == 2) {
				byte[] user = proxyUser.getBytes(StandardCharsets.UTF_8);
				byte[] password = (proxyPassword == null ? "" : proxyPassword).getBytes(StandardCharsets.UTF_8);
				out.write(1);
				out.write(user.length);
				out.write(user);
				out.write(password.length);
				out.write(password);
				in.readFully(reply);
				if (reply[1] != 0)
					throw new IOException("SOCKS5 firewall authentication failed.");
			} else if (reply[1] != 0) {
				throw new IOException("SOCKS5 firewall accepts no offered authentication method.");
			}
			// Connect with address type 3 (domain name), so the proxy resolves the target; the
			// name's length takes one byte.
			out.write(new byte[] { 5, 1, 0, 3, (byte) name.length });
			out.write(name);
			out.write(new byte[] { (byte) (port >> 8), (byte) port });
			byte[] head = new byte[4];
			in.readFully(head);
			if (head[1] != 0)
				throw new IOException("SOCKS5 firewall refused the connection (" + head[1] + ")");
			// The bound address in the reply is skipped: 4 bytes for IPv4, 16 for IPv6, otherwise
			// a length byte and then that many bytes, and 2 port bytes after any of them.
			int skip = head[3] == 1 ? 4 : head[3] == 4 ? 16 : in.readUnsignedByte();
			in.readFully(new byte[skip + 2]);
		}
		// Back to reads without a limit for the reader thread.
		s.setSoTimeout(0);
	}

	private void receive(Socket reading) {
		byte[] buffer = new byte[65536];
		try {
			InputStream in = reading.getInputStream();
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				log("Received " + n + " bytes");
				// A fresh copy for each chunk, because the buffer is reused by the next read.
				byte[] data = new byte[n];
				System.arraycopy(buffer, 0, data, 0, n);
				// The receiver returns false to stop reading.
				if (!receiver.onData(data))
					break;
			}
		} catch (Exception ex) {
			log("Receive stopped: " + ex.getMessage());
		}
		// Disconnects only while this socket is still the current one, so a stale reader cannot
		// close a newer connection.
		if (socket == reading)
			disconnect();
	}

	public void send(byte[] data) throws SocketError {
		// Thrift's SASL client flushes once more with nothing to send, maybe after the server has answered and closed
		if (data.length == 0)
			return;
		// Read once into a local, because disconnect may clear the field from another thread.
		Socket s = socket;
		if (s == null)
			throw new SocketError("Action impossible while not connected.", null);
		try {
			s.getOutputStream().write(data);
			log("Sent " + data.length + " bytes");
		} catch (IOException ex) {
			throw new SocketError("System error: " + ex.getMessage(), ex);
		}
	}

	public void disconnect() {
		Socket s = socket;
		// Cleared before closing, so send and isConnected report not connected at once, and a
		// reader that ends afterwards does not close the socket again.
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException ex) {
				// closed already
			}
			log("Disconnected");
		}
	}

	public boolean isConnected() {
		return socket != null;
	}

	private void log(String message) {
		if (DriverUtil.isEmpty(logFile))
			return;
		// config serves as the lock, so lines from the reader thread and the caller do not
		// interleave in the file.
		synchronized (config) {
			try (FileWriter w = new FileWriter(logFile, true)) {
				w.write(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date()) + "\t" + message + System.lineSeparator());
			} catch (IOException ex) {
				// the log is optional
			}
		}
	}
}
