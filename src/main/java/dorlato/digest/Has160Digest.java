/*
 * Computes HAS-160 over 64-byte blocks on top of Bouncy Castle's GeneralDigest, which buffers
 * input and passes each 4-byte word to processWord. processWord fills x[0..15] and runs
 * processBlock on the sixteenth; GeneralDigest.finish pads, calls processLength and runs the last
 * processBlock, after which doFinal writes h out and resets. processBlock runs four rounds of
 * twenty steps over the five chaining words, each round first xoring block words into four extra
 * words x[16..19]. copy and reset(Memoable) snapshot and restore h, the buffered words and xOff.
 */
package dorlato.digest;

import org.bouncycastle.crypto.CryptoServiceProperties;
import org.bouncycastle.crypto.constraints.DefaultServiceProperties;
import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.util.Memoable;

/**
 * HAS-160, the Korean hash standard (TTAS.KO-12.0011/R2): 160-bit output, MD5-style padding and
 * little-endian words, SHA-1 initial values.
 */
public class Has160Digest extends GeneralDigest {

	private static final int[] ROT1 = {5, 11, 7, 15, 6, 13, 8, 14, 7, 12, 9, 11, 8, 15, 6, 12, 9, 14, 5, 13};
	private static final int[] ROT2 = {10, 17, 25, 30};
	private static final int[] K = {0, 0x5a827999, 0x6ed9eba1, 0x8f1bbcdc};
	/** the words each round reads, 16..19 being the round's extra words */
	private static final int[][] ORDER = {
		{18, 0, 1, 2, 3, 19, 4, 5, 6, 7, 16, 8, 9, 10, 11, 17, 12, 13, 14, 15},
		{18, 3, 6, 9, 12, 19, 15, 2, 5, 8, 16, 11, 14, 1, 4, 17, 7, 10, 13, 0},
		{18, 12, 5, 14, 7, 19, 0, 9, 2, 11, 16, 4, 13, 6, 15, 17, 8, 1, 10, 3},
		{18, 7, 2, 13, 8, 19, 3, 14, 9, 4, 16, 15, 10, 5, 0, 17, 11, 6, 1, 12}};
	/** the four words whose xor makes each extra word 16..19, per round */
	private static final int[][][] EXTRA = {
		{{0, 1, 2, 3}, {4, 5, 6, 7}, {8, 9, 10, 11}, {12, 13, 14, 15}},
		{{3, 6, 9, 12}, {15, 2, 5, 8}, {11, 14, 1, 4}, {7, 10, 13, 0}},
		{{12, 5, 14, 7}, {0, 9, 2, 11}, {4, 13, 6, 15}, {8, 1, 10, 3}},
		{{7, 2, 13, 8}, {3, 14, 9, 4}, {15, 10, 5, 0}, {11, 6, 1, 12}}};

	/**
	 * h holds the five chaining words, x the sixteen block words plus the four per-round extra
	 * words, and xOff the next free slot in x.
	 */
	private int[] h = new int[5];
	private int[] x = new int[20];
	private int xOff;

	public Has160Digest() {
		reset();
	}

	public Has160Digest(Has160Digest t) {
		super(t);
		copyIn(t);
	}

	private void copyIn(Has160Digest t) {
		super.copyIn(t);
		System.arraycopy(t.h, 0, h, 0, 5);
		// Only x[0..15] is copied because processBlock rebuilds x[16..19] before each round reads
		// them.
		System.arraycopy(t.x, 0, x, 0, 16);
		xOff = t.xOff;
	}

	public String getAlgorithmName() {
		return "HAS-160";
	}

	public int getDigestSize() {
		return 20;
	}

	protected void processWord(byte[] in, int inOff) {
		// Bytes are packed little-endian: 61 62 63 64 becomes 0x64636261. The top byte needs no
		// mask because the shift by 24 drops any sign-extended bits.
		x[xOff++] = (in[inOff] & 0xff) | ((in[inOff + 1] & 0xff) << 8) | ((in[inOff + 2] & 0xff) << 16) | (in[inOff + 3] << 24);
		if (xOff == 16) {
			processBlock();
		}
	}

	protected void processLength(long bitLength) {
		// The bit length needs x[14] and x[15]; if padding already reached either slot, that block
		// is processed first and the length goes into the next, zeroed block.
		if (xOff > 14) {
			processBlock();
		}
		// Low word first, matching the little-endian words: a 24-bit message gives x[14] = 24 and
		// x[15] = 0.
		x[14] = (int) bitLength;
		x[15] = (int) (bitLength >>> 32);
	}

	public int doFinal(byte[] out, int outOff) {
		finish();
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {
				// Each chaining word is written little-endian, so h[0] = 0x67452301 comes out as
				// 01 23 45 67.
				out[outOff + 4 * i + j] = (byte) (h[i] >>> (8 * j));
			}
		}
		reset();
		return 20;
	}

	public void reset() {
		super.reset();
		h[0] = 0x67452301;
		h[1] = 0xefcdab89;
		h[2] = 0x98badcfe;
		h[3] = 0x10325476;
		h[4] = 0xc3d2e1f0;
		xOff = 0;
		// The extra words are cleared too, so a reset instance carries nothing over from earlier
		// input.
		for (int i = 0; i < x.length; i++) {
			x[i] = 0;
		}
	}

	protected void processBlock() {
		int a = h[0], b = h[1], c = h[2], d = h[3], e = h[4];
		for (int round = 0; round < 4; round++) {
			for (int i = 0; i < 4; i++) {
				int[] w = EXTRA[round][i];
				// The extra words depend on the round's word order, so they are rebuilt at the
				// start of every round from the current block.
				x[16 + i] = x[w[0]] ^ x[w[1]] ^ x[w[2]] ^ x[w[3]];
			}
			for (int j = 0; j < 20; j++) {
				int f;
				if (round == 0) {
					// Round 0 uses the choice function, round 2 uses c xor (b or not d), and
					// rounds 1 and 3 use plain xor.
					f = (b & c) | (~b & d);
				} else if (round == 2) {
					f = c ^ (b | ~d);
				} else {
					f = b ^ c ^ d;
				}
				int t = Integer.rotateLeft(a, ROT1[j]) + f + e + x[ORDER[round][j]] + K[round];
				e = d;
				d = c;
				// Only b is rotated, by the round's constant, as it moves into c; the other words
				// shift down unchanged.
				c = Integer.rotateLeft(b, ROT2[round]);
				b = a;
				a = t;
			}
		}
		h[0] += a;
		h[1] += b;
		h[2] += c;
		h[3] += d;
		h[4] += e;
		xOff = 0;
		// Clearing matters because finish only pads to a word boundary, and processLength writes
		// just x[14] and x[15], so the slots between rely on being zero.
		for (int i = 0; i < 16; i++) {
			x[i] = 0;
		}
	}

	public Memoable copy() {
		return new Has160Digest(this);
	}

	public void reset(Memoable other) {
		copyIn((Has160Digest) other);
	}

	protected CryptoServiceProperties cryptoServiceProperties() {
		// Reports 80 as the security strength in bits, along with the purpose held by
		// GeneralDigest.
		return new DefaultServiceProperties(getAlgorithmName(), 80, null, purpose);
	}
}
