package dorlato.test.selftest.cipher;

import dorlato.selftest.TestSuite;

/**
 * Self test for the AES cipher, with the AES-128 example of FIPS-197 appendix C.1.
 */
public class AesCipherTest extends BlockCipherTestCase {

	public AesCipherTest() {
		super("AESTest", "AES", "000102030405060708090A0B0C0D0E0F", "00112233445566778899AABBCCDDEEFF",
				"69C4E0D86A7B0430D8CDB78070B4C55A");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new AesCipherTest());
		suite.runAll();
	}
}
