/*
 * Supplies AbstractSha1Random's compression step as the SHA-1 compression function over one
 * 64-byte block. The message is zero-padded to 64 bytes, expanded into an 80-word schedule, run
 * through four 20-round stages and added to the incoming chaining words. No length padding is
 * applied, so the result is not a SHA-1 digest of the message.
 */
package dorlato.jce.provider.random;

public class Sha1Random extends AbstractSha1Random
{
	private static final long serialVersionUID = -7007141096025899791L;

	/**
	 * A message schedule reused on every call; AbstractSha1Random calls this method only from its
	 * synchronized generateOutput.
	 */
	private int[] _ar = new int[80];

	@Override
	protected int[] sha1Compress(final int sha1H0, final int sha1H1,
		final int sha1H2, final int sha1H3, final int sha1H4, byte[] message, int moffset)
	{
		int h0 = sha1H0, h1 = sha1H1, h2 = sha1H2, h3 = sha1H3, h4 = sha1H4;
		int w0, w1, w2, w3, w4;
		int t;
	
		byte[] tmpbuf = new byte[64];
		
		System.arraycopy(message,0,tmpbuf,0,message.length);
		
		message = tmpbuf;

		//split into 4 octets
		for (t = 0; t < 16; ++t)
			_ar[t] = (int)(message[moffset++ ] << 24
				| (message[moffset++] & 0xFF) << 16
				| (message[moffset++] & 0xFF) << 8 
				| message[moffset++] & 0xFF);

		// Expands the schedule to 80 words: each is the XOR of words t-3, t-8, t-14 and t-16,
		// rotated left by one.
		for (; t < 80; ++t)
		{
			_ar[t] = _ar[t - 3] ^ _ar[t - 8] ^ _ar[t - 14] ^ _ar[t - 16];
			_ar[t] = _ar[t] >>> 31 | _ar[t] << 1;
		}

		w0 = h0;
	
		w1 = h1;
	
		w2 = h2;
	
		w3 = h3;
	
		w4 = h4;
	
		t = 0;

		while (t < 20)
		{
			int temp = (w0 << 5 | w0 >>> 27) + (w1 & w2 | ~w1 & w3);
	
			temp += w4 + 0x5a827999 + _ar[t];
	
			w4 = w3;
	
			w3 = w2;
	
			w2 = w1 << 30 | w1 >>> 2;
	
			w1 = w0;
	
			w0 = temp;
	
			++t;
		}

		while (t < 40)
		{
			int temp = (w0 << 5 | w0 >>> 27) + (w1 ^ w2 ^ w3);
	
			temp += w4 + 0x6ed9eba1 + _ar[t];
	
			w4 = w3;
	
			w3 = w2;
	
			w2 = w1 << 30 | w1 >>> 2;
	
			w1 = w0;
	
			w0 = temp;
	
			++t;
		}

		while (t < 60)
		{
			int temp = (w0 << 5 | w0 >>> 27) + ((w1 & w2) | (w1 & w3) | (w2 & w3));
	
			temp += w4 + 0x8f1bbcdc + _ar[t];
	
			w4 = w3;
	
			w3 = w2;
	
			w2 = w1 << 30 | w1 >>> 2;
	
			w1 = w0;
	
			w0 = temp;
	
			++t;
		}

		while (t < 80)
		{
			int temp = (w0 << 5 | w0 >>> 27) + (w1 ^ w2 ^ w3);
	
			temp += w4 + 0xca62c1d6 + _ar[t];
	
			w4 = w3;
	
			w3 = w2;
	
			w2 = w1 << 30 | w1 >>> 2;
	
			w1 = w0;
	
			w0 = temp;
	
			++t;
		}

		// Feed-forward: the input chaining words are added back.
		return new int[]{w0 + h0, w1 + h1, w2 + h2, w3 + h3, w4 + h4};
	}
}
