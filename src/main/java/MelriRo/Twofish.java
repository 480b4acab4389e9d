/*
 * Twofish block cipher in two phases: expandKey fills caller-supplied ck (at least 40 words) and
 * skb (at least 1024 words), and encryptBlock and decryptBlock read only those arrays, changing a
 * block's first 16 bytes in place. The static tables Q, MDS and RS are built once and shared by
 * every call, so expandKey must run before either block method.
 */
package MelriRo;

/**
 * Twofish: expandKey() is the key schedule into 40 round keys and 4x256 key-dependent S-box words
 * (each already multiplied by its MDS column), decryptBlock() and encryptBlock() work on one 16-byte block.
 */
class Twofish {

	private static final byte[][] T = {
		{8, 1, 7, 13, 6, 15, 3, 2, 0, 11, 5, 9, 14, 12, 10, 4}, {14, 12, 11, 8, 1, 2, 3, 5, 15, 4, 10, 6, 7, 0, 9, 13},
		{11, 10, 5, 14, 6, 13, 9, 0, 12, 8, 15, 3, 2, 4, 7, 1}, {13, 7, 15, 4, 1, 2, 6, 14, 9, 11, 3, 0, 8, 5, 12, 10},
		{2, 8, 11, 13, 15, 7, 6, 14, 3, 1, 9, 4, 0, 10, 12, 5}, {1, 14, 2, 11, 4, 12, 3, 7, 6, 13, 10, 5, 15, 9, 0, 8},
		{4, 12, 7, 5, 1, 6, 9, 10, 0, 14, 13, 8, 2, 11, 3, 15}, {11, 9, 5, 1, 12, 3, 13, 14, 6, 4, 7, 15, 2, 0, 8, 10}};

	// The fixed permutations q0 and q1.
	private static final int[][] Q = new int[2][256];

	// The MDS matrix and the Reed-Solomon matrix.
	private static final int[] MDS = {0x01, 0xEF, 0x5B, 0x5B, 0x5B, 0xEF, 0xEF, 0x01, 0xEF, 0x5B, 0x01, 0xEF, 0xEF, 0x01, 0xEF, 0x5B};
	private static final int[] RS = {0x01, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0xA4, 0x56, 0x82, 0xF3, 0x1E, 0xC6, 0x68, 0xE5,
		0x02, 0xA1, 0xFC, 0xC1, 0x47, 0xAE, 0x3D, 0x19, 0xA4, 0x55, 0x87, 0x5A, 0x58, 0xDB, 0x9E, 0x03};

	// Which q each byte passes through, per stage of h (the last stage is applied first).
	private static final int[][] QORDER = {{0, 0, 1, 1}, {0, 1, 0, 1}, {1, 1, 0, 0}, {1, 0, 0, 1}};
	private static final int[] QFIRST = {1, 0, 1, 0};

	static {
		// Each Q[n][x] splits x into nibbles a and b, passes them twice through T rows n*4 to
		// n*4+3, then rejoins them with b high.
		for (int n = 0; n < 2; n++) {
			for (int x = 0; x < 256; x++) {
				int a = x >> 4, b = x & 15;
				for (int s = 0; s < 2; s++) {
					int a1 = a ^ b, b1 = (a ^ ((b >> 1) | (b << 3)) ^ (a << 3)) & 15;
					a = T[n * 4 + s * 2][a1];
					b = T[n * 4 + s * 2 + 1][b1];
				}
				Q[n][x] = (b << 4) | a;
			}
		}
	}

	/**
	 * Shift-and-add product of a and b, xoring in poly whenever a reaches bit 8; the result is cut
	 * to one byte.
	 */
	private static int mul(int a, int b, int poly) {
		int r = 0;
		for (; b != 0; b >>= 1, a <<= 1) {
			if ((a & 0x100) != 0) a ^= poly;
			if ((b & 1) != 0) r ^= a;
		}
		return r & 0xFF;
	}

	// The S-box of byte position j: y through the q stages xored with key words l (l[0] last).
	private static int sbox(int j, int y, int[] l) {
		// With three key words the stages run s = 2, 1, 0; QORDER rows past l.length - 1 go
		// unused.
		for (int s = l.length - 1; s >= 0; s--) {
			y = Q[QORDER[s][j]][y] ^ ((l[s] >>> (8 * j)) & 0xFF);
		}
		return Q[QFIRST[j]][y];
	}

	private static int h(int x, int[] l) {
		int z = 0;
		for (int j = 0; j < 4; j++) {
			int y = sbox(j, (x >>> (8 * j)) & 0xFF, l);
			// Adds y times column j of MDS into each of the four output bytes r.
			for (int r = 0; r < 4; r++) z ^= mul(MDS[r * 4 + j], y, 0x169) << (8 * r);
		}
		return z;
	}

	private static int word(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	private static void put(int w, byte[] b, int off) {
		for (int n = 0; n < 4; n++) b[off + n] = (byte) (w >>> (8 * n));
	}

	static void expandKey(byte[] key, int[] ck, int[] skb) {
		// A key of up to 16 bytes gives k = 2, up to 24 gives 3, longer gives 4; short keys are
		// zero-padded and bytes past 32 are ignored.
		int k = key.length <= 16 ? 2 : key.length <= 24 ? 3 : 4;
		byte[] m = new byte[k * 8];
		System.arraycopy(key, 0, m, 0, Math.min(key.length, m.length));
		int[] me = new int[k], mo = new int[k], s = new int[k];
		for (int n = 0; n < k; n++) {
			me[n] = word(m, n * 8);
			mo[n] = word(m, n * 8 + 4);
			for (int r = 0; r < 4; r++) {
				int v = 0;
				// Each 8-byte key chunk times RS gives one word of s, stored in reverse, so chunk
				// 0 lands in s[k-1].
				for (int c = 0; c < 8; c++) v ^= mul(RS[r * 8 + c], m[n * 8 + c] & 0xFF, 0x14D);
				s[k - 1 - n] |= v << (8 * r);
			}
		}
		for (int n = 0; n < 20; n++) {
			// For n = 1, h gets 0x02020202 and 0x03030303, giving ck[2] and ck[3].
			int a = h(0x02020202 * n, me), b = Integer.rotateLeft(h(0x02020202 * n + 0x01010101, mo), 8);
			ck[2 * n] = a + b;
			ck[2 * n + 1] = Integer.rotateLeft(a + 2 * b, 9);
		}
		for (int j = 0; j < 4; j++) {
			for (int x = 0; x < 256; x++) {
				// Caching each S-box output already multiplied by MDS column j lets g use four
				// lookups in place of h.
				int y = sbox(j, x, s), z = 0;
				for (int r = 0; r < 4; r++) z ^= mul(MDS[r * 4 + j], y, 0x169) << (8 * r);
				skb[j * 256 + x] = z;
			}
		}
	}

	private static int g(int x, int[] skb) {
		return skb[x & 0xFF] ^ skb[256 + ((x >>> 8) & 0xFF)] ^ skb[512 + ((x >>> 16) & 0xFF)] ^ skb[768 + (x >>> 24)];
	}

	static void encryptBlock(byte[] block, int[] ck, int[] skb) {
		int[] r = new int[4];
		// Whitening with ck[0..3], then sixteen rounds using ck[8 + 2*round] and ck[9 + 2*round].
		for (int n = 0; n < 4; n++) r[n] = word(block, n * 4) ^ ck[n];
		for (int round = 0; round < 16; round++) {
			int t0 = g(r[0], skb), t1 = g(Integer.rotateLeft(r[1], 8), skb);
			int r2 = Integer.rotateRight(r[2] ^ (t0 + t1 + ck[2 * round + 8]), 1);
			int r3 = Integer.rotateLeft(r[3], 1) ^ (t0 + 2 * t1 + ck[2 * round + 9]);
			r[2] = r[0]; r[3] = r[1]; r[0] = r2; r[1] = r3;
		}
		// Undoes the last swap: output words are r[2], r[3], r[0], r[1], whitened with ck[4..7].
		for (int n = 0; n < 4; n++) put(r[(n + 2) % 4] ^ ck[n + 4], block, n * 4);
	}

	static void decryptBlock(byte[] block, int[] ck, int[] skb) {
		int[] r = new int[4];
		// Runs encryptBlock backwards: ck[4..7] into swapped slots, rounds from 15 down with
		// inverted rotations, ck[0..3] last.
		for (int n = 0; n < 4; n++) r[(n + 2) % 4] = word(block, n * 4) ^ ck[n + 4];
		for (int round = 15; round >= 0; round--) {
			int t0 = g(r[2], skb), t1 = g(Integer.rotateLeft(r[3], 8), skb);
			int r0 = Integer.rotateLeft(r[0], 1) ^ (t0 + t1 + ck[2 * round + 8]);
			int r1 = Integer.rotateRight(r[1] ^ (t0 + 2 * t1 + ck[2 * round + 9]), 1);
			r[0] = r[2]; r[1] = r[3]; r[2] = r0; r[3] = r1;
		}
		for (int n = 0; n < 4; n++) put(r[n] ^ ck[n], block, n * 4);
	}
}
