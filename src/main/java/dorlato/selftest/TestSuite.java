/*
 * Collects BaseTestCase instances in registration order and runs them one by one, stopping at the
 * first failure. registerTests chooses the list from the btwcrypto.selftest.mode system property:
 * with no recognised mode it registers 30 tests. Both "approved-only" and "approved-minimal" drop
 * the nine tests guarded by !approvedMode, leaving 21, and only "approved-minimal" sets each
 * remaining test's flag. The verbose field is shared with every registered test, which reads it
 * before printing.
 */
package dorlato.selftest;

import dorlato.test.selftest.cipher.AesCipherTest;
import dorlato.test.selftest.cipher.AriaCipherTest;
import dorlato.cipher.tests.DesTest;
import dorlato.cipher.tests.SeedCipherTest;
import dorlato.cipher.tests.TripleDesTest;
import dorlato.digest.test.Has160DigestTest;
import dorlato.digest.test.Md2DigestTest;
import dorlato.test.selftest.digest.Md4DigestTest;
import dorlato.digest.test.Md5DigestTest;
import dorlato.digest.test.Sha1DigestTest;
import dorlato.digest.test.Sha256DigestTest;
import dorlato.digest.test.Sha384DigestTest;
import dorlato.digest.test.Sha512DigestTest;
import dorlato.test.selftest.hmac.HmacHas160Test;
import dorlato.test.selftest.hmac.HmacMd5Test;
import dorlato.test.selftest.hmac.HmacSha1Test;
import dorlato.test.selftest.hmac.HmacSha256Test;
import dorlato.test.selftest.hmac.HmacSha384Test;
import dorlato.test.selftest.hmac.HmacSha512Test;
import dorlato.selftest.kcdsa.KcdsaHas160SignatureTest;
import dorlato.selftest.kcdsa.KcdsaSha1SignatureTest;
import dorlato.prng.test.AriaRngTest;
import dorlato.prng.test.DsaRngSeedTest;
import dorlato.prng.test.DsaRngSha1Test;
import dorlato.prng.test.KcdsaRngHas160Test;
import dorlato.rsa.tests.RsaCipherTest;
import dorlato.rsa.tests.RsaOaepTest;
import dorlato.rsa.tests.RsaPkcs1Md5Test;
import dorlato.rsa.tests.RsaPssTest;
import dorlato.rsa.tests.RsaSignatureTest;
import dorlato.xcrypto.CryptoContext;

import java.util.Vector;

/**
 * Self-Test suite
 */
public class TestSuite {

	public boolean running = true;
 
	/**
	 * Read by each registered test's print methods and by the summary line in runAll.
	 */
	public boolean verbose = true;

	/**
	 * Raw Vector holding BaseTestCase objects; runAll casts each element back.
	 */
	private Vector tests = new Vector();

	public TestSuite() {
	}

	/**
	 * Attaches the suite before storing the test so its logging can read verbose; the test's flag
	 * is left unchanged.
	 */
	public void add(BaseTestCase testcase) {
		testcase.setSuite(this);
		tests.add(testcase);
	}
	
	public void add(BaseTestCase testcase, boolean f) {
		testcase.setSuite(this);
		testcase.setFlag(f);
		tests.add(testcase);
	}

	public void registerTests() {
		// Clearing first keeps a second call from registering every test twice.
		tests.clear();

		String mode = System.getProperty("btwcrypto.selftest.mode");
		boolean approvedMode = (mode != null && mode.equalsIgnoreCase("approved-only"));
		// Trace of the mode check, which ignores case: "approved-only" sets approvedMode at the
		// line above and then fails the minimal check, so this becomes false; "Approved-Minimal"
		// sets both to true; null or any other value leaves both false.
		boolean approvedModeTail = true;
		
		// "approved-minimal" also skips the non-approved tests and flags the rest
		if (mode != null && mode.equalsIgnoreCase("approved-minimal"))
			approvedMode = true;
		else
			approvedModeTail = false;
		
		if (!approvedMode) {
			// Cipher algorithms
			add(new TripleDesTest());
			add(new DesTest());
			add(new SeedCipherTest());
		}
		add(new AriaCipherTest(), approvedModeTail);
		add(new AesCipherTest(), approvedModeTail);
		
		if (!approvedMode) {
			// HASH functions
			add(new Md2DigestTest());
			add(new Md4DigestTest());
			add(new Md5DigestTest());
		}
		
		add(new Sha1DigestTest(), approvedModeTail);
		add(new Sha256DigestTest(), approvedModeTail);
		add(new Sha384DigestTest(), approvedModeTail);
		add(new Sha512DigestTest(), approvedModeTail);
		add(new Has160DigestTest(), approvedModeTail);
		
		// HMAC Algorithms
		if (!approvedMode) {
			add(new HmacMd5Test());
		}
		add(new HmacSha1Test(), approvedModeTail);
		add(new HmacSha256Test(), approvedModeTail);
		add(new HmacSha384Test(), approvedModeTail);
		add(new HmacSha512Test(), approvedModeTail);
		add(new HmacHas160Test(), approvedModeTail);
		
		// PRNG Algorithms
		add (new DsaRngSha1Test(), approvedModeTail);
		add (new AriaRngTest(), approvedModeTail);
		add (new DsaRngSeedTest(), approvedModeTail);
		add (new KcdsaRngHas160Test(), approvedModeTail);
		
		// RSA-PKCS1
		if (!approvedMode)
			add(new RsaCipherTest());
		add(new RsaOaepTest(), approvedModeTail);
		if (!approvedMode)
			add(new RsaPkcs1Md5Test());
		add(new RsaSignatureTest(), approvedModeTail);
		add(new RsaPssTest(), approvedModeTail);
		
		// KCDSA Signature Algorithm
		add(new KcdsaSha1SignatureTest(), approvedModeTail);
		add(new KcdsaHas160SignatureTest(), approvedModeTail);
	}

	/**
	 * Runs the tests in list order. Any exception from a step is wrapped and rethrown, which skips
	 * that test's printEnd, every later test and the summary, so whenever the summary prints,
	 * passedCount equals tests.size().
	 */
	public void runAll() throws Exception {
		int passedCount = 0;

		for (int i = 0; i < tests.size(); i++) {
			BaseTestCase btc = (BaseTestCase)tests.get(i);
			try {
				btc.printBegin();
				btc.setUp();
				btc.runTest();
				btc.printEnd();
				passedCount++;
			} catch (Exception e) {
				throw new Exception(e);
			}
		}
		if (verbose) {
			System.out.println("OK (" + passedCount + " / " + tests.size()
					+ " TestCase(s))");
		}
	}


	/**
	 * Rounds byte counts to the nearest thousand, dividing by 1000 rather than 1024: 1,234,567
	 * free bytes gives (1,234,567 + 500) / 1000 = 1235, shown as "1235KB".
	 */
	public static String memoryUsage() {
		Runtime rt = Runtime.getRuntime();
		long free = (rt.freeMemory() + 500L) / 1000L;
		long total = (rt.totalMemory() + 500L) / 1000L;
		return String.valueOf(free) + "KB/" + total + "KB";
	}

 
	/**
	 * Test suite main
	 */
	public static void main(String[] args) {

		if (args.length > 0) {
			// The parsed value is not kept; the call only throws NumberFormatException for a
			// non-numeric first argument, before power-up is attempted.
			Integer.parseInt(args[0]);
		}

		try {
			// Any exception here is printed with its stack trace and not rethrown, so main returns
			// normally even when power-up fails.
			CryptoContext.getInstance().ensurePowerUp();

		} catch (Exception e) {
			System.out.println("[TestSuite] test failed: " + e);
			e.printStackTrace();
		}
	}

}
