package MelriRo;

/**
 * Block cipher with 16-byte blocks; the key schedule is prepared by p.a.
 */
class SymmetricBlockCipher extends vaa {

	private int[] ck = new int[40];
	private int[] skb = new int[16 * 8 * 8];
	
	SymmetricBlockCipher(byte[] Key, byte[] data, int Padding, int Rounds, int ArrayBounds) {
		
		super(data, 16, 16, Padding, Rounds, ArrayBounds);
		
		p.a(Key, ck, skb);
		
		b = true;
		c = true;
		
	}
	
	@Override
	protected void a() throws Exception {
		
		if ((this.i == 4) || (this.i == 3)) {
			p.b(this.g, ck, skb);
		} else {
			p.c(this.g, ck, skb);
		}
	}
}
