/*
 * Produces random bytes from a 160-bit state and a seed. Each generateOutput step cuts (state +
 * seed) to 20 bytes and compresses it with SHA-1's initial chaining words through the subclass's
 * sha1Compress. It reduces the result modulo mod to get the output y and moves the state to (state
 * + y + 1) mod 2^160. generateSeed fills the state at construction and again whenever the state
 * equals the seed. nextBytes slices outputs into 20-byte blocks and, outside seed mode, checks
 * each against the previous one with conditionalRNGTest; generateOutput and nextBytes are
 * synchronized on the instance.
 */
package dorlato.jce.provider.random;

import dorlato.util.BytesUtil;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.MessageDigest2;
import dorlato.xcrypto.RandomEngine;
import dorlato.xutil.ExceptionUtil;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.util.Enumeration;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbstractSha1Random extends RandomEngine
{
	protected static final BigInteger MODULUS = BigInteger.valueOf(2).pow(160);

	protected static final int[] sha1InitialState = {0x67452301, 0xefcdab89,
			0x98badcfe, 0x10325476, 0xc3d2e1f0};

	/**
	 * Static and shared by all instances; its next value goes into each entropy gathering.
	 */
	private static long counter = 1;

	/**
	 * Each compressed output is reduced below this 160-bit value.
	 */
	public BigInteger mod = new BigInteger("9eedc3fde07ed95848e3e0f0c7e690ad1327e511",16);

	private BigInteger seed = BigInteger.ZERO;

	/**
	 * Starts as 192 bytes from reseed, far wider than 160 bits, and the first output reduces it
	 * below MODULUS.
	 */
	private BigInteger state = null;

	protected boolean seedMode = false;

	/**
	 * Kept across nextBytes calls as the reference for the repetition test.
	 */
	protected byte [] lastOutput = null;

	public AbstractSha1Random()
	{
		this.reseed();
	}

	private static byte [] longToBytes(final long value)
	{
		return new byte[]{
				(byte)(value >>> 56),
				(byte)(value >>> 48),
				(byte)(value >>> 40),
				(byte)(value >>> 32),
				(byte)(value >>> 24),
				(byte)(value >>> 16),
				(byte)(value >>> 8),
				(byte)(value)
		};
	}

	private synchronized byte [] generateOutput()throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		byte[] tbuf;

		// A state equal to the seed is replaced from fresh entropy until the two differ.
		while (this.seed.compareTo(this.state) == 0)
			this.reseed();

		// The sum is not reduced here; keeping only its last 20 bytes acts as mod 2^160. For
		// example, 2^160 + 5 gives the bytes [1, 0, …, 5] and trims to 5.
		tbuf = this.state.add(this.seed).toByteArray();

		// shift-out last 20 bytes (! bytes is not bits !)
		if (tbuf[0] == 0 || tbuf.length > 20)
		{
			do
			{
				// pass first byte ( iterative-operation )
				tbuf = BytesUtil.subBytes(tbuf,1);
			}
			while (tbuf.length > 20);
		}

		// Left-pad to exactly 20 bytes, e.g. a sum of 5 becomes nineteen zero bytes followed by 5.
		while(tbuf.length < 20)
			tbuf= BytesUtil.add(new byte[1],tbuf);

		int[] words = this.sha1Compress(sha1InitialState[0], sha1InitialState[1],
			sha1InitialState[2], sha1InitialState[3], sha1InitialState[4],tbuf,0);

		byte[] output = new byte[20];

		int off=0;
		
		// Big-endian serialization of the five words into 20 bytes.
		for (int i = 0; i < 5; ++i)
		{
			output[off++] = (byte)(words[i] >> 24);
			
			output[off++] = (byte)(words[i] >>> 16);
			
			output[off++] = (byte)(words[i] >>> 8);
			
			output[off++] = (byte)(words[i]);
		}

		BigInteger y = new BigInteger(1,output);

		// y is below mod, so it fits in 160 bits; toByteArray may still add a sign byte or come
		// out short, and the loops below fix both.
		y = y.mod(mod);
		
		tbuf = y.toByteArray();
		while(tbuf.length > 20) tbuf=BytesUtil.subBytes(tbuf,1);
		while(tbuf.length < 20)
		{
			tbuf= BytesUtil.add(new byte[1],tbuf);
		}

		this.state = this.state.add(y).add(BigInteger.ONE).mod(MODULUS);

		return tbuf;
	}

	/**
	 * Feeds each source into one running SHA-256 and, after each source, appends a digest taken
	 * from a clone so the running hash keeps accumulating. A full run yields 6 × 32 = 192 bytes.
	 * If a step throws, the snapshots taken so far stay, and two more, over the exception text and
	 * over its hash code, are appended.
	 */
	private byte [] gatherEntropy()
	{
		byte[] entropy = new byte[0];

		MessageDigest2 md = null;

		try
		{
			md = MessageDigest2.getInstance("SHA256");

			md.update(longToBytes(System.currentTimeMillis()));
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			// 현재 jvm이 생성되었을때와 colleciton raw data
			Properties props = System.getProperties();
			
			Enumeration<?> names = props.propertyNames();

			while (names.hasMoreElements())
			{
				String name = (String)names.nextElement();
				
				String prop = props.getProperty(name);
				
				md.update(name.getBytes());
				
				md.update(prop.getBytes());
			}
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			// 머신의 IP addr
			md.update(java.net.InetAddress.getLocalHost().toString().getBytes());
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			StringBuffer sb = new StringBuffer();
			
			sb.append(this.hashCode()).append("::")
				.append(new Object().hashCode())
				.append("::")
				.append(counter++);
			
			md.update(sb.toString().getBytes());
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			Runtime runtime = Runtime.getRuntime();
			
			md.update(longToBytes(runtime.totalMemory()));
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			md.update(longToBytes(runtime.freeMemory()));
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());
		}
		catch (Exception e)
		{
			md.update(e.toString().getBytes());
			
			try
			{
				entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());
			}
			catch (CloneNotSupportedException ce)
			{
			}
			
			md.update((byte)e.hashCode());
			
			try
			{
				entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());
			}
			catch (CloneNotSupportedException ce)
			{
			}
		}

		return entropy;
	}
	
	private void reseed()
	{
		this.setState(this.generateSeed(192));
	}

	@Override
	protected void setSeedMode(boolean seedMode)
	{
		this.seedMode = seedMode;
	}

	/**
	 * Stores the unsigned value of the bytes; an empty array gives zero, which is also the
	 * starting seed.
	 */
	@Override
	protected synchronized void setSeed(final byte[] seed)
	{
		this.seed = new BigInteger(1,seed);
	}

	/**
	 * Hashes a fixed byte string plus the gathered entropy 1024 times with SHA-256, then fills le
	 * bytes with a chain of digests, each over the previous one. For example, le = 192 takes six
	 * 32-byte digests and le = 50 takes 32 + 18 bytes. Any failure becomes an
	 * IllegalArgumentException carrying the stack trace.
	 */
	@Override
	protected byte [] generateSeed(final int le)
	{
		int olen = 0; 

		byte[] output = new byte[le];
		byte[] input = "wntlrghltkqlxldnjrtm".getBytes();

		try
		{
			MessageDigest2 md = MessageDigest2.getInstance("SHA256");

			byte[] initialState = BytesUtil.add(input, this.gatherEntropy());

			byte[] tmpBytes;

			for (int i = 0; i < 1024; ++i)
			{
				tmpBytes = initialState;
				
				initialState = md.digest(tmpBytes);
			}

			while( olen < le )
			{
				int outputBytes = Math.min(le - olen,initialState.length);
				System.arraycopy(initialState,0,output,olen,outputBytes);
				
				olen += outputBytes;
				tmpBytes = initialState;
				
				initialState = md.digest(tmpBytes);
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(
				new StringBuffer().append(
					"seed-generator is unavailable : \n").append(
					ExceptionUtil.getStackTrace(e)).toString());
		}

		return output;
	}

	/**
	 * Must return five words from the chaining words and the message at moffset; generateOutput
	 * passes a 20-byte block at offset 0.
	 */
	protected abstract int[] sha1Compress(final int sha1H0, final int sha1H1,
			final int sha1H2, final int sha1H3, final int sha1H4,
			final byte[] message, int moffset)throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException;

	/**
	 * The compression step of a 128-bit block cipher: the message from moffset, zero-padded to two
	 * blocks, encrypted in ECB mode under the first four chaining words; the first five words of
	 * the result are the output.
	 */
	protected static int[] cipherCompress(final String cipherName, final int sha1H0, final int sha1H1,
			final int sha1H2, final int sha1H3, final byte[] message, int moffset)
			throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		byte[] key = ByteBuffer.allocate(16).putInt(sha1H0).putInt(sha1H1).putInt(sha1H2).putInt(sha1H3).array();
		byte[] block = new byte[32];
		// Copies at most 32 bytes; a 20-byte message at offset 0 leaves the last 12 block bytes
		// zero.
		System.arraycopy(message, moffset, block, 0, Math.min(block.length, message.length - moffset));

		Cipher2 cipher = Cipher2.getInstance(cipherName);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, cipherName));
		ByteBuffer out = ByteBuffer.wrap(cipher.doFinal(block));

		return new int[]{out.getInt(), out.getInt(), out.getInt(), out.getInt(), out.getInt()};
	}

	@Override
	protected void setState(final byte[] data)
	{
		this.state = new BigInteger(1,data);
	}

	/**
	 * Fills data with ceil(le/20) outputs, the last one truncated, e.g. le = 45 copies 20, 20 and
	 * then 5 bytes; an empty array still consumes one output. Outside seed mode, the first output
	 * of an instance only primes lastOutput, and each later one must pass conditionalRNGTest
	 * against its predecessor. Any failure surfaces as IllegalArgumentException.
	 */
	@Override
	protected synchronized void nextBytes(final byte[] data)
	{
		int olen = 0, consecutive = 0, le = data.length, 
			hasn_iterations = (le + 20 - 1) / 20;

		try
		{
			while(true)
			{
				byte [] output = this.generateOutput();

				if (this.seedMode)
				{					
					this.lastOutput = new byte[output.length];
					
					System.arraycopy(output,0,this.lastOutput, 0, output.length);
				}
				else
				{					
					if (this.lastOutput == null)
					{						
						this.lastOutput = new byte[output.length];
						
						System.arraycopy(output,0, this.lastOutput, 0, output.length);
						
						// the first output only primes lastOutput for the repetition test
						continue;
					}
					else
					{						
						if(dorlato.xcrypto.CryptoContext.getInstance().conditionalRNGTest( this.lastOutput, output) == false)
								throw new Exception("should not beforeBytes is same with nextBytes");
						System.arraycopy( output, 0, this.lastOutput, 0, output.length);
					}
				}
				
				
				if (consecutive >= hasn_iterations - 1)
				{
					olen = le - consecutive*20;
					
					System.arraycopy(output,0,data,consecutive*20, olen);
					
					break;
				}

				olen = output.length;
				
				System.arraycopy( output, 0, data, consecutive*20, olen);

				consecutive++;
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(
				new StringBuffer().append(
					"random generation failure.\n").append(
					"<caused> ").append(
					ExceptionUtil.getStackTrace(e)).toString());
		}
	}
}
