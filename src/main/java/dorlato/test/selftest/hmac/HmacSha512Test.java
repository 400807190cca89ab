/*
 * Runs HmacTestCase's check for HmacSHA512, expecting this 64-byte MAC of the shared key and data;
 * main runs it alone in a TestSuite, the same way the other HMAC tests do.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacSHA512, RFC 4231.
 */
public class HmacSha512Test extends HmacTestCase {

	public HmacSha512Test() {
		super("HmacSHA512", "HmacSHA512",
				"164B7A7BFCF819E2E395FBE73B56E0A387BD64222E831FD610270CD7EA2505549758BF75C05A994A6D034F65F8F0E6FDCAEAB1A34D4A6B4B636E070A38BCE737");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacSha512Test());
		suite.runAll();
	}
}
