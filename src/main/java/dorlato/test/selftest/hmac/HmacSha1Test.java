/*
 * Runs HmacTestCase's check for HmacSHA1, expecting this 20-byte MAC; main runs it alone in a
 * TestSuite.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacSHA1, RFC 2202.
 */
public class HmacSha1Test extends HmacTestCase {

	public HmacSha1Test() {
		super("HmacSHA1", "HmacSHA1",
				"EFFCDF6AE5EB2FA2D27416D5F184DF9C259A7C79");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacSha1Test());
		suite.runAll();
	}
}
