/*
 * Base class holding the key, IV and MAC size that subclasses use to build engines for a given
 * mode. It also provides two ways to turn a char array into bytes.
 */
package dorlato.crypto;

public abstract class CipherParams {
	protected byte[] key;
	protected byte[] iv;
	protected int macSize;

	protected CipherParams() {
	}

	public static byte[] charsToBytes(char[] __chars) {
		byte[] __bytes = new byte[__chars.length];
		for (int __i = 0; __i != __bytes.length; __i++) {
			__bytes[__i] = (byte) __chars[__i];
		}
		return __bytes;
	}

	/**
	 * Big-endian two-byte encoding of the characters, followed by a two-byte zero terminator.
	 */
	public static byte[] charsToUnicodeBytes(char[] __chars) {
		byte[] __bytes;
		if (__chars.length > 0) {
			// '+' binds tighter than '<<', so the size is (length + 1) * 2: three chars give 8
			// bytes, and the last two stay zero as the terminator.
			__bytes = new byte[__chars.length + 1 << 1];
			for (int __i = 0; __i != __chars.length; __i++) {
				__bytes[__i << 1] = (byte) (__chars[__i] >>> 8);
				__bytes[(__i << 1) + 1] = (byte) __chars[__i];
			}
		} else {
			// Empty input gives an empty array with no terminator at all.
			__bytes = new byte[0];
		}
		return __bytes;
	}

	public abstract CryptoParams createEngine(int __mode);

	public abstract CryptoParams createEngineWithOptions(int __mode, int __options);

	public abstract CryptoParams createMacEngine(int __mode);

	public void setParameters(byte[] __key, byte[] __iv, int __macSize) {
		key = __key;
		iv = __iv;
		macSize = __macSize;
	}

	public byte[] getKey() {
		return key;
	}

	public byte[] getIv() {
		return iv;
	}

	public int getMacSize() {
		return macSize;
	}
}
