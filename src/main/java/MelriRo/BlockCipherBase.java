package MelriRo;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Block-cipher base: runs the cipher's processBlock() on each block of the data, held in block, in ECB (mode 1)
 * or CBC (mode 2, a random IV written before the ciphertext), with PKCS#7 padding unless
 * padding is 0. operation is 1/2 encrypt ECB/CBC, 3/4 decrypt ECB/CBC.
 */
abstract class BlockCipherBase {

	protected boolean canEncrypt; // the key is set up for encryption
	protected boolean canDecrypt; // the key is set up for decryption
	protected byte[] block;
	protected int operation;

	private byte[] data;
	private int blockSize;
	private int ivSize;
	private int padding;
	private boolean cbc;
	private int length;

	BlockCipherBase(byte[] data, int blockSize, int ivSize, int padding, int mode, int length) {
		this.data = data;
		this.blockSize = blockSize;
		this.padding = padding;
		this.cbc = mode == 2;
		this.ivSize = cbc ? ivSize : 0;
		this.length = length;
	}

	protected abstract void processBlock() throws Exception;

	byte[] encrypt() throws Exception {
		if (!canEncrypt) {
			throw new Exception("No encryption key.");
		}
		operation = cbc ? 2 : 1;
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
			block = Arrays.copyOfRange(in, off, off + blockSize);
			for (int n = 0; n < ivSize; n++) block[n] ^= prev[n];
			processBlock();
			System.arraycopy(block, 0, out, ivSize + off, blockSize);
			prev = block;
		}
		return out;
	}

	byte[] decrypt() throws Exception {
		if (!canDecrypt) {
			throw new Exception("No decryption key.");
		}
		operation = cbc ? 4 : 3;
		if (length < ivSize || (length - ivSize) % blockSize != 0) {
			throw new Exception("Invalid data length.");
		}
		byte[] out = new byte[length - ivSize];
		for (int off = ivSize; off < length; off += blockSize) {
			block = Arrays.copyOfRange(data, off, off + blockSize);
			processBlock();
			for (int n = 0; n < ivSize; n++) block[n] ^= data[off - ivSize + n];
			System.arraycopy(block, 0, out, off - ivSize, blockSize);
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
