/*
 * Subclasses supply a test name, an algorithm and hex strings for key, plaintext and ciphertext.
 * runTest encrypts the plaintext with Cipher2 and compares the result, then decrypts it back under
 * the same key.
 */
package dorlato.test.selftest.cipher;

import dorlato.selftest.BaseTestCase;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Known-answer check of a block cipher: one block encrypted and decrypted under one key.
 */
public abstract class BlockCipherTestCase extends BaseTestCase {

	/**
	 * The hex strings are compared with HexUtil's upper-case output, so they must be upper case.
	 */
	private final String algorithm;
	private final String keyHex;
	private final String plainHex;
	private final String cipherHex;

	protected BlockCipherTestCase(String name, String algorithm, String keyHex, String plainHex, String cipherHex) {
		super(name);
		this.algorithm = algorithm;
		this.keyHex = keyHex;
		this.plainHex = plainHex;
		this.cipherHex = cipherHex;
	}

	@Override
	public void runTest() throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		String logPrefix = "[Cipher:" + algorithm + "]";
		logLine(logPrefix + "testOneBlock() start..");

		SecretKeySpec key = new SecretKeySpec(HexUtil.fromString(keyHex), algorithm);
		// A bare name becomes ECB with no padding, so the plaintext must be whole blocks and the
		// ciphertext has the same length.
		Cipher2 c = Cipher2.getInstance(algorithm);
		c.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = c.doFinal(HexUtil.fromString(plainHex));
		assertNotNull(data);
		assertEquals(cipherHex, HexUtil.toString(data));

		// Re-initialising switches the same object to decryption and clears its state.
		c.init(Cipher.DECRYPT_MODE, key);
		assertEquals(plainHex, HexUtil.toString(c.doFinal(data)));

		logLine(logPrefix + "testOneBlock() end..");
		logLine("==================================");
	}
}
