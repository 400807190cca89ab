package dorlato.test.selftest.cipher;

import dorlato.selftest.TestSuite;

/**
 * Self test for the ARIA cipher, with the ARIA-128 example of RFC 5794 appendix A.1.
 */
public class AriaCipherTest extends BlockCipherTestCase {

	public AriaCipherTest() {
		super("ARIATest", "ARIA", "000102030405060708090A0B0C0D0E0F", "00112233445566778899AABBCCDDEEFF",
				"D718FBD6AB644C739DA95F3BE6451778");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new AriaCipherTest());
		suite.runAll();
	}
}
