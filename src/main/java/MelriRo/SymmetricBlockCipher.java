/*
 * Processes 16-byte blocks with key tables that Twofish.expandKey fills once in the constructor;
 * the same tables are reused for every block.
 */
package MelriRo;

/**
 * Block cipher with 16-byte blocks; the key schedule is prepared by Twofish.expandKey.
 */
class SymmetricBlockCipher extends BlockCipherBase {

	private int[] ck = new int[40];
	private int[] skb = new int[16 * 8 * 8];
	
	SymmetricBlockCipher(byte[] key, byte[] data, int padding, int mode, int length) {
		
		super(data, 16, 16, padding, mode, length);
		
		Twofish.expandKey(key, ck, skb);
		
		canEncrypt = true;
		canDecrypt = true;
		
	}
	
	@Override
	protected void processBlock() throws Exception {
		
		// Operation 3 or 4 decrypts the block, and any other operation encrypts it.
		if ((this.operation == 4) || (this.operation == 3)) {
			Twofish.decryptBlock(this.block, ck, skb);
		} else {
			Twofish.encryptBlock(this.block, ck, skb);
		}
	}
}
