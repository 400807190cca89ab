package dorlato.util;

import java.util.Arrays;

/**
 * Comparing, cutting and joining byte arrays.
 */
public final class BytesUtil {

	public static boolean equals(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}

	/** The bytes from index from to the end. */
	public static byte[] subBytes(byte[] b, int from) {
		return subBytes(b, from, b.length - from);
	}

	public static byte[] subBytes(byte[] b, int off, int len) {
		byte[] sub = new byte[len];
		System.arraycopy(b, off, sub, 0, len);
		return sub;
	}

	/** a followed by b. */
	public static byte[] add(byte[] a, byte[] b) {
		byte[] sum = new byte[a.length + b.length];
		System.arraycopy(a, 0, sum, 0, a.length);
		System.arraycopy(b, 0, sum, a.length, b.length);
		return sum;
	}
}
