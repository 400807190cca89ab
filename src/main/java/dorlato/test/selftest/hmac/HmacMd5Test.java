/*
 * Runs HmacTestCase's check for HmacMD5, expecting this 16-byte MAC; main runs it alone in a
 * TestSuite.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacMD5, RFC 2202.
 */
public class HmacMd5Test extends HmacTestCase {

	public HmacMd5Test() {
		super("HmacMD5", "HmacMD5",
				"750C783E6AB0B503EAA86E310A5DB738");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacMd5Test());
		suite.runAll();
	}
}
