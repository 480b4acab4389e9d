/*
 * Connects a socket to the address from target, which subclasses may redirect, and sets its read
 * timeout. When SSL settings are given, TLS is layered over it, the listener is told, and buffered
 * streams are handed to Thrift's stream transport. Any failure during open closes everything and
 * surfaces as a TTransportException.
 */
package MelriRo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.thrift.transport.TIOStreamTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Thrift over a socket to the server, secured with TLS when SSL settings are given.
 */
public class SslTransport extends TIOStreamTransport {

	protected String server;
	protected int port;
	protected ConnectionProperties properties;
	protected ProviderLogger logger;
	private SslSettings sslSettings;
	private TransportListener listener;
	private Socket socket;

	public SslTransport(String server, int port, ConnectionProperties properties, ProviderLogger logger, SslSettings sslSettings) {
		this.server = server;
		this.port = port;
		this.properties = properties;
		this.logger = logger;
		this.sslSettings = sslSettings;
	}

	public void setListener(TransportListener listener) {
		this.listener = listener;
	}

	/** Where the socket connects: the server itself. */
	protected InetSocketAddress target(int timeout) throws Exception {
		return new InetSocketAddress(server, port);
	}

	@Override
	public boolean isOpen() {
		return socket != null && !socket.isClosed();
	}

	@Override
	public void open() throws TTransportException {
		try {
			// Timeout is in seconds with 30 as the default; for example 30 gives 30000 ms for
			// connecting, for each read and for target.
			int timeout = DriverUtil.parseInt(properties.getSetting("Timeout"), 30) * 1000;
			socket = new Socket();
			socket.connect(target(timeout), timeout);
			socket.setSoTimeout(timeout);
			if (sslSettings != null) {
				// The SSL socket wraps the plain one with auto-close, so closing it later also
				// closes the underlying socket.
				socket = sslSettings.connect(socket);
				if (logger != null)
					logger.log(3, LogSource.CONNECTION.named("TLS"), server + ":" + port + " " + ((javax.net.ssl.SSLSocket) socket).getSession().getProtocol());
			}
			if (listener != null)
				listener.onConnected(server, port);
			// The streams are taken only after TLS is set up, so Thrift reads and writes through
			// the encrypted socket.
			inputStream_ = new BufferedInputStream(socket.getInputStream());
			outputStream_ = new BufferedOutputStream(socket.getOutputStream());
		} catch (Exception error) {
			// Closing here leaves no half-open socket, so isOpen reports false after a failed
			// open.
			close();
			throw new TTransportException(DriverUtil.getErrorMessage(error), error);
		}
	}

	@Override
	public void close() {
		super.close();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException error) {
			// already closed
		}
		// Clearing the field makes isOpen false and lets close run again harmlessly.
		socket = null;
	}
}
