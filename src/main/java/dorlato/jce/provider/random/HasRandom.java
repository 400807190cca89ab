/*
 * Produces random bytes from a 160-bit state and a seed using HAS-160. Each generateOutput step
 * expands (state + seed) mod 2^160 through hashExpand into the output y. It then expands (y +
 * seed) mod 2^160 again and adds that to the state modulo 2^160. generateSeed fills the state at
 * construction and again whenever the state equals the seed. nextBytes slices outputs into 20-byte
 * blocks and, outside seed mode, checks each against the previous one with conditionalRNGTest.
 */
package dorlato.jce.provider.random;

import dorlato.util.BytesUtil;
import dorlato.xcrypto.MessageDigest2;
import dorlato.xcrypto.RandomEngine;
import dorlato.xutil.ExceptionUtil;

import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class HasRandom extends RandomEngine
{
	private static final long serialVersionUID = 5287347363428959847L;

	protected static final BigInteger MODULUS = BigInteger.valueOf(2).pow(160);

	/**
	 * Bits requested from hashExpand per step; 160 means exactly one 20-byte digest.
	 */
	protected static int outputBits = 160;

	protected static int seedLength = 20;

	protected static Random random = new Random();

	/**
	 * Public and mutable; at its initial value of 2^160, reducing a 160-bit y changes nothing.
	 */
	public static BigInteger maxValue = MODULUS;

	/**
	 * Its next value goes into each entropy gathering, atomically across instances.
	 */
	private static final AtomicLong counter = new AtomicLong(1);

	protected boolean seedMode = false;

	protected byte [] lastOutput = null;

	/**
	 * Zero until setSeed, which stores a hash of the given bytes rather than the bytes themselves.
	 */
	private BigInteger seed = BigInteger.ZERO; 

	private BigInteger state = null;

	public HasRandom()
	{
		this.reseed();
	}

	private synchronized byte [] generateOutput()
	{
		// A state equal to the seed is replaced from fresh entropy until the two differ.
		while(seed.compareTo(state) == 0)
		{
			this.reseed();
		}

		byte [] tbuf = this.state.add(this.seed).mod(MODULUS).toByteArray();

		// The value is already below 2^160, so this only drops a leading sign byte; the padding
		// below restores 20 bytes.
		while(tbuf.length > seedLength)
		tbuf=BytesUtil.subBytes(tbuf,1);//change BYte[] to fit last 20 bytes

		while(tbuf.length < seedLength)
		{
			// tbuf 는 BytesUtil.add 에 의해 앞쪽에 계속 붙기 때문에 tbuf의 size는 1씩 증가하므로 while 문입니다.
			tbuf = BytesUtil.add(new byte[1],tbuf);
		}
		// expand
		byte [] big_bits = this.hashExpand(tbuf,outputBits);
		
		BigInteger y = new BigInteger(1,big_bits);
		
		y = y.mod(maxValue);
		
		// The state advance hashes y plus the seed, so the y handed out is never added to the
		// state directly.
		tbuf =y.add(seed).mod(MODULUS).toByteArray();
		
		while(tbuf.length > seedLength)
		{
			tbuf = BytesUtil.subBytes(tbuf,1);
		}
		
		while(tbuf.length < seedLength)
		{
			// tbuf 는 BytesUtil.add 에 의해 앞쪽에 계속 붙기 때문에 tbuf의 size는 1씩 증가하므로 while 문입니다.
			tbuf = BytesUtil.add(new byte[1],tbuf);
		}

		BigInteger least_one = new BigInteger(1, this.hashExpand(tbuf, outputBits));
		
		this.state = this.state.add(least_one).mod(MODULUS);
		
		//tbuf initialize
		tbuf =y.toByteArray();

		while(tbuf.length > 20) tbuf=BytesUtil.subBytes(tbuf,1);

		while(tbuf.length < 20)
		{
			tbuf= BytesUtil.add(new byte[1],tbuf);
		}
		
		return tbuf;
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

	/**
	 * Stretches seed to num_bits with HAS-160. Digest i covers seed followed by byte i, for i =
	 * 0..count; the last digest is cut to its final last_remainder bytes, blocks are written
	 * last-first, and spare top bits of byte 0 are cleared. For 160 bits: count is 1 and the
	 * remainder 0, giving the 20 bytes of H(seed‖0). For 170 bits: 2 bytes of H(seed‖1) come
	 * before H(seed‖0), 22 bytes in all, with byte 0 masked by 255 >>> 6 = 3 so it keeps 2 bits.
	 */
	private byte [] hashExpand(final byte [] seed, final int num_bits)
	{
		int count = num_bits / 160;
		
		int last_remainder = (num_bits % 160 + 7) / 8;
		
		int num_zeroes = (8 - num_bits % 8) % 8;

		byte[][] hash_outputs = new byte[count + 1][];
		
		MessageDigest2 md = MessageDigest2.getInstance("HAS-160");
		
		for (int i = 0; i < count; ++i)
		{
			md.update(seed);
			
			md.update((byte)i);
			
			hash_outputs[i] = md.digest();
		}
		
		md.update(seed);
		
		md.update((byte)count);
		
		hash_outputs[count] = BytesUtil.subBytes(md.digest(),20 - last_remainder);
		
		byte[] output = new byte[count * 20 + last_remainder];
		
		int total_bytes = 0;
		
		for (int output_part = count + 1; --output_part >= 0;)
		{
			System.arraycopy(hash_outputs[output_part],
				0, output, total_bytes,
				hash_outputs[output_part].length);
			
			total_bytes += hash_outputs[output_part].length;
		}

		if (num_zeroes > 0)
			output[0] = (byte)(255 >>> num_zeroes & output[0]);
		
		return output;
	}

	/**
	 * Each source is fed into one running SHA-256, and a 32-byte snapshot taken from a clone is
	 * appended after it, 192 bytes in all. On an exception, snapshots over the exception text and
	 * its hash code are added to those already taken.
	 */
	private byte [] gatherEntropy()
	{
		byte entropy[] = new byte[0];

		MessageDigest2 md = null;

		try
		{
			md = MessageDigest2.getInstance("SHA256");

			md.update(longToBytes(System.currentTimeMillis()));
			
			entropy = BytesUtil.add(entropy,((MessageDigest2)md.clone()).digest());

			Properties props = System.getProperties();
			
			Enumeration<?> names = props.propertyNames();

			while (names.hasMoreElements())
			{
				String name = (String)names.nextElement();
				
				String prop = props.getProperty(name);
				
				md.update(name.getBytes());
				
				md.update(prop.getBytes());
			}
			
			entropy = BytesUtil.add(entropy, ((MessageDigest2)md.clone()).digest());

			md.update(java.net.InetAddress.getLocalHost().toString().getBytes());
			
			entropy = BytesUtil.add(entropy, ((MessageDigest2)md.clone()).digest());

			StringBuffer sb = new StringBuffer();
			
			sb.append(this.hashCode()).append("::")
			.append(new Object().hashCode()).append("::")
			.append(counter.getAndIncrement());
			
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
	 * The seed becomes H(seed‖0) under HAS-160, through hashExpand at 160 bits; an empty array
	 * still hashes the single zero byte.
	 */
	@Override
	protected void setSeed(final byte[] seed)
	{
		this.seed = new BigInteger(1,this.hashExpand(seed,160));
	}

	/**
	 * Stretches a fixed byte string plus the gathered entropy with 1024 rounds of SHA-256, then
	 * fills le bytes with a chain of digests, each over the previous one. For example, le = 192
	 * takes six full 32-byte digests.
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

			byte[] initial_state = BytesUtil.add(input, this.gatherEntropy());

			byte[] tmpBytes;

			for (int i = 0; i < 1024; ++i)
			{
				tmpBytes = initial_state;
				
				initial_state = md.digest(tmpBytes);
			}

			while(olen < le)
			{
				int output_bytes = Math.min(le - olen,initial_state.length);

				System.arraycopy(initial_state,0,output,olen,output_bytes);
				
				olen += output_bytes;
				
				tmpBytes = initial_state;
				
				initial_state = md.digest(tmpBytes);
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

	@Override
	protected void setState(final byte[] buf)
	{
		this.state = new BigInteger(1, buf);
	}

	/**
	 * Copies ceil(le/20) outputs into buf with the last one truncated, e.g. le = 45 gives 20, 20
	 * and 5 bytes; an empty buf still consumes one output. Outside seed mode, the first output of
	 * an instance only primes lastOutput, and every later one is tested against its predecessor.
	 * Any failure becomes an IllegalArgumentException.
	 */
	@Override
	protected void nextBytes(final byte[] buf)
	{
		int output_bytes = 0, consecutive = 0, le = buf.length,
				hasn_iterations = (le + 20 - 1) / 20;

		try
		{
			while(true)
			{
				byte[] output = this.generateOutput();

				if (this.seedMode == false)
				{
					if (lastOutput == null)
					{
						lastOutput = new byte[output.length];
						
						System.arraycopy(output,0,lastOutput, 0,output.length);
						
						// the first output only primes lastOutput for the repetition test
						continue;
					}
					else
					{
						if (dorlato.xcrypto.CryptoContext.getInstance().
							conditionalRNGTest(lastOutput, output) == false)
							throw new Exception(
									"should not beforeBytes is same with nextBytes");
						System.arraycopy(output,0,lastOutput,0,output.length);
					}
				}
				else
				{
					lastOutput = new byte[output.length];
					System.arraycopy(output,0,lastOutput, 0,output.length);
				}

				if (consecutive >= hasn_iterations - 1)
				{
					output_bytes = le - consecutive * 20;

					System.arraycopy(output, 0, buf, consecutive * 20,
							output_bytes);

					break;
				}

				output_bytes = output.length;

				System.arraycopy(output, 0, buf, consecutive * 20, output_bytes);

				consecutive++;
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(new StringBuffer().append(
				"random generation failure.\n").append("<caused> ").append(
					ExceptionUtil.getStackTrace(e)).toString());
		}
	}
}
