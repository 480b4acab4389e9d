package MelriRo;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Block-cipher base: runs the cipher's a() over the data block by block in g, in ECB (mode 1)
 * or CBC (mode 2, a random IV written before the ciphertext), with PKCS#7 padding unless
 * padding is 0. i is the operation: 1/2 encrypt ECB/CBC, 3/4 decrypt ECB/CBC.
 */
abstract class vaa {

	protected boolean b; // the key is set up for encryption
	protected boolean c; // the key is set up for decryption
	protected byte[] g;
	protected int i;

	private byte[] data;
	private int blockSize;
	private int ivSize;
	private int padding;
	private boolean cbc;
	private int length;

	vaa(byte[] data, int blockSize, int ivSize, int padding, int mode, int length) {
		this.data = data;
		this.blockSize = blockSize;
		this.padding = padding;
		this.cbc = mode == 2;
		this.ivSize = cbc ? ivSize : 0;
		this.length = length;
	}

	protected abstract void a() throws Exception;

	byte[] encrypt() throws Exception {
		if (!b) {
			throw new Exception("No encryption key.");
		}
		i = cbc ? 2 : 1;
		int pad = padding == 0 ? 0 : blockSize - length % blockSize;
		if ((length + pad) % blockSize != 0) {
			throw new Exception("Invalid data length.");
		}
		byte[] in = Arrays.copyOf(data, length + pad);
		Arrays.fill(in, length, in.length, (byte) pad);
		byte[] prev = new byte[ivSize];
		new SecureRandom().nextBytes(prev);
		byte[] out = Arrays.copyOf(prev, ivSize + in.length);
		for (int off = 0; off < in.length; off += blockSize) {
			g = Arrays.copyOfRange(in, off, off + blockSize);
			for (int n = 0; n < ivSize; n++) g[n] ^= prev[n];
			a();
			System.arraycopy(g, 0, out, ivSize + off, blockSize);
			prev = g;
		}
		return out;
	}

	byte[] decrypt() throws Exception {
		if (!c) {
			throw new Exception("No decryption key.");
		}
		i = cbc ? 4 : 3;
		if (length < ivSize || (length - ivSize) % blockSize != 0) {
			throw new Exception("Invalid data length.");
		}
		byte[] out = new byte[length - ivSize];
		for (int off = ivSize; off < length; off += blockSize) {
			g = Arrays.copyOfRange(data, off, off + blockSize);
			a();
			for (int n = 0; n < ivSize; n++) g[n] ^= data[off - ivSize + n];
			System.arraycopy(g, 0, out, off - ivSize, blockSize);
		}
		if (padding != 0) {
			int pad = out.length == 0 ? 0 : out[out.length - 1] & 0xFF;
			if (pad < 1 || pad > blockSize) {
				throw new Exception("Invalid padding.");
			}
			out = Arrays.copyOf(out, out.length - pad);
		}
		return out;
	}
}
