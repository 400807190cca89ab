/*
 * Runs HmacTestCase's check for HmacSHA384, expecting this 48-byte MAC of the shared key and data;
 * main runs it alone in a TestSuite.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacSHA384, RFC 4231.
 */
public class HmacSha384Test extends HmacTestCase {

	public HmacSha384Test() {
		super("HmacSHA384", "HmacSHA384",
				"AF45D2E376484031617F78D2B58A6B1B9C7EF464F5A01B47E42EC3736322445E8E2240CA5E69E2C78B3239ECFAB21649");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacSha384Test());
		suite.runAll();
	}
}
