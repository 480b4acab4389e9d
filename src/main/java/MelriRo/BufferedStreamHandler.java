package MelriRo;

import java.io.ByteArrayOutputStream;

/**
 * Buffers the received bytes and hands them on at each flush, named "cluster/transfer".
 */
abstract class BufferedStreamHandler extends StreamHandler {

	private final String name;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private long size = 0;
	private int rowIndex = 0;

	public BufferedStreamHandler(Object transfer, Object cluster) {
		this.name = cluster + "/" + transfer;
	}

	@Override
	protected void receive(byte[] b, int off, int len) {
		buffer.write(b, off, len);
	}

	/**
	 * Hands the buffered bytes on with the total size so far and the number of the hand-over.
	 */
	@Override
	public void flush() {
		if (buffer.size() > 0) {
			byte[] buf = buffer.toByteArray();
			size += buf.length;
			clearBuffer();
			onData(buf, name, size, rowIndex++);
		}
	}

	protected void clearBuffer() {
		buffer.reset();
	}

	protected abstract void onData(byte[] buf, String name, long size, int rowIndex);
}
