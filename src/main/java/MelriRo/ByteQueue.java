/*
 * A byte buffer appended at the end and consumed by range, every public method synchronized on the
 * instance; count marks how many bytes of data are valid.
 */
package MelriRo;

import java.util.Arrays;

/**
 * A growing byte buffer read from the front.
 */
public class ByteQueue {

	private byte[] data = new byte[1024];
	private int count;

	public synchronized int length() {
		return count;
	}

	public synchronized void add(byte[] bytes) {
		append0(bytes, 0, bytes.length);
	}

	public synchronized void append(byte[] bytes, int offset, int length) throws CoreException {
		// Only append checks the range; add copies the whole array as given.
		if (offset < 0 || length < 0 || offset + length > bytes.length)
			throw new CoreException("ByteQueue", "Range " + offset + "+" + length + " is outside the " + bytes.length + " bytes given.", null);
		append0(bytes, offset, length);
	}

	private void append0(byte[] bytes, int offset, int length) {
		if (count + length > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + length));
		System.arraycopy(bytes, offset, data, count, length);
		count += length;
	}

	public synchronized byte[] getRange(int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	public synchronized void remove(int offset, int length) {
		// Shifts the tail left: with count 10, remove(2, 3) moves bytes 5 to 9 to positions 2 to
		// 6, leaving count 7.
		System.arraycopy(data, offset + length, data, offset, count - offset - length);
		count -= length;
	}

	public synchronized byte[] toArray() {
		return Arrays.copyOf(data, count);
	}

	public synchronized void clear() {
		count = 0;
	}
}
