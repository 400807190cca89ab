/*
 * Maps a short algorithm name to a JCA transformation and wraps the resulting javax.crypto.Cipher
 * on one shared Bouncy Castle provider. A PKCS5Padding transformation also gets a NoPadding twin.
 * init picks the twin only for encryption; update then counts the bytes fed modulo the block size,
 * and doFinal appends the padding itself. Decryption and all other transformations go straight to
 * the first cipher.
 */
package dorlato.xcrypto;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Provider;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Cipher: DES, DES-EDE (DESEDE, TripleDES), SEED, ARIA, AES and RC2, as NAME/MODE/PADDING or the bare
 * name for one block with no padding; RSA (PKCS#1 v1.5) and RSA-OAEP (SHA-1, MGF1-SHA1).
 */
public class Cipher2 {

	/**
	 * Shared with Signature, which also looks up its non-KCDSA algorithms here.
	 */
	static final Provider PROVIDER = new BouncyCastleProvider();

	private final javax.crypto.Cipher cipher;
	/**
	 * With PKCS5Padding, encryption pads here over the same cipher without padding, so that update
	 * gives every whole block at once.
	 */
	private final javax.crypto.Cipher unpadded;
	/**
	 * True only between an encrypting init and the end of that message, on the twin cipher.
	 */
	private boolean padding = false;
	/**
	 * Bytes held by the NoPadding cipher since the last block boundary.
	 */
	private int pending = 0;

	protected Cipher2(String algorithm) {
		String transformation = transformation(algorithm);
		try {
			cipher = javax.crypto.Cipher.getInstance(transformation, PROVIDER);
			// The suffix test is case-sensitive, so only the exact spelling "/PKCS5Padding" gets
			// the twin.
			unpadded = transformation.endsWith("/PKCS5Padding") ? javax.crypto.Cipher.getInstance(
					transformation.replace("/PKCS5Padding", "/NoPadding"), PROVIDER) : null;
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm, e);
		}
	}

	public static Cipher2 getInstance(String algorithm) {
		return new Cipher2(algorithm);
	}

	public static Cipher2 forAlgorithm(String algorithm) {
		return new Cipher2(algorithm);
	}

	/**
	 * Only the name before the first slash is upper-cased; mode and padding stay as written. For
	 * example, "aes" becomes "AES/ECB/NoPadding", "TripleDES/CBC/PKCS5Padding" becomes
	 * "DESEDE/CBC/PKCS5Padding", and "RSA-OAEP" maps to OAEP whatever follows.
	 */
	private static String transformation(String algorithm) {
		int slash = algorithm.indexOf('/');
		String name = (slash < 0 ? algorithm : algorithm.substring(0, slash)).toUpperCase();
		if (name.equals("RSA-OAEP")) {
			return "RSA/NONE/OAEPWithSHA1AndMGF1Padding";
		} else if (name.equals("RSA") && slash < 0) {
			return "RSA/ECB/PKCS1Padding";
		} else if (name.equals("DES-EDE") || name.equals("TRIPLEDES")) {
			name = "DESEDE";
		}
		return slash < 0 ? name + "/ECB/NoPadding" : name + algorithm.substring(slash);
	}

	public void init(int opmode, Key key) throws InvalidKeyException {
		// Each init also sets pending back to zero, so a message starts fresh.
		padding = opmode == javax.crypto.Cipher.ENCRYPT_MODE && unpadded != null;
		pending = 0;
		(padding ? unpadded : cipher).init(opmode, key);
	}

	public void init(int opmode, Key key, AlgorithmParameterSpec params)
			throws InvalidKeyException, InvalidAlgorithmParameterException {
		padding = opmode == javax.crypto.Cipher.ENCRYPT_MODE && unpadded != null;
		pending = 0;
		(padding ? unpadded : cipher).init(opmode, key, params);
	}

	public byte[] update(byte[] input, int offset, int len) {
		if (padding) {
			pending = (pending + len) % cipher.getBlockSize();
			return unpadded.update(input, offset, len);
		}
		return cipher.update(input, offset, len);
	}

	public byte[] doFinal(byte[] input) throws BadPaddingException, IllegalBlockSizeException {
		return doFinal(input, 0, input.length);
	}

	public byte[] doFinal(byte[] input, int offset, int len) throws BadPaddingException, IllegalBlockSizeException {
		if (padding) {
			// The pad covers the whole message, buffered bytes included. With 16-byte blocks,
			// pending 3 and len 5 give a pad of 8; a total already on a boundary gets a full extra
			// block of 16.
			int pad = cipher.getBlockSize() - (pending + len) % cipher.getBlockSize();
			// Copying past the input's end fills with zeros, which the next line overwrites with
			// the pad value.
			byte[] last = Arrays.copyOfRange(input, offset, offset + len + pad);
			Arrays.fill(last, len, last.length, (byte) pad);
			pending = 0;
			return unpadded.doFinal(last);
		}
		return cipher.doFinal(input, offset, len);
	}

	public byte[] wrap(Key key) throws InvalidKeyException, IllegalBlockSizeException {
		return cipher.wrap(key);
	}

	public int getBlockSize() {
		return cipher.getBlockSize();
	}
}
