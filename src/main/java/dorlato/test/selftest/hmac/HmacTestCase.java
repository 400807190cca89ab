package dorlato.test.selftest.hmac;

import dorlato.selftest.BaseTestCase;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Mac;

import java.security.InvalidKeyException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Known-answer check of an HMAC with the key "Jefe" and the data "what do ya want for nothing?"
 * (test case 2 of RFC 2202 and RFC 4231).
 */
public abstract class HmacTestCase extends BaseTestCase {

	static final byte[] KEY = "Jefe".getBytes();
	static final byte[] DATA = "what do ya want for nothing?".getBytes();

	private final String algorithm;
	private final String expectedHex;

	protected HmacTestCase(String name, String algorithm, String expectedHex) {
		super(name);
		this.algorithm = algorithm;
		this.expectedHex = expectedHex;
	}

	@Override
	public void runTest() throws InvalidKeyException {
		String logPrefix = "[Mac:" + algorithm + "]";
		logLine(logPrefix + "testMac() start..");

		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(KEY, algorithm));
		byte[] out = mac.doFinal(DATA);
		assertNotNull(out);
		assertEquals(expectedHex, HexUtil.toString(out));
		// the MAC is ready for the next message under the same key
		assertEquals(expectedHex, HexUtil.toString(mac.doFinal(DATA)));

		logLine(logPrefix + "testMac() end..");
		logLine("==================================");
	}
}
