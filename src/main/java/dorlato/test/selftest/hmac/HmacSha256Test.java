/*
 * Runs HmacTestCase's check for HmacSHA256, expecting this 32-byte MAC; main runs it alone in a
 * TestSuite.
 */
package dorlato.test.selftest.hmac;

import dorlato.selftest.TestSuite;

/**
 * Self test for HmacSHA256, RFC 4231.
 */
public class HmacSha256Test extends HmacTestCase {

	public HmacSha256Test() {
		super("HmacSHA256", "HmacSHA256",
				"5BDCC146BF60754E6A042426089575C75A003F089D2739839DEC58B964EC3843");
	}

	public static void main(String[] args) throws Exception {
		TestSuite suite = new TestSuite();
		suite.add(new HmacSha256Test());
		suite.runAll();
	}
}
