/*
 * Runs HmacTestCase's check for HmacHAS160, expecting this 20-byte MAC; main runs it alone in a
 * TestSuite.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacHAS160 (RFC 2104 over HAS-160).
 */
public class HmacHas160Test extends HmacTestCase {

	public HmacHas160Test() {
		super("HmacHAS160", "HmacHAS160",
				"A74547C1EF0AA147C7428AB7E71664549BE2A412");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacHas160Test());
		suite.runAll();
	}
}
