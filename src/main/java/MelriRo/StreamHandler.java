package MelriRo;

import java.io.OutputStream;

/**
 * A stream that takes the bytes written to it only while it is enabled.
 */
abstract class StreamHandler extends OutputStream {

	private boolean enabled = false;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		if (enabled) {
			receive(b, off, len);
		}
	}

	protected abstract void receive(byte[] b, int off, int len);
}
