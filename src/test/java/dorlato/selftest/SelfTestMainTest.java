/*
 * Calls the static main of several standalone self-test classes by reflection, with output
 * captured through PowerUpTest.run. Each must print a begin marker and a one-of-one pass summary,
 * while the random generator self-test must instead fail with AccessDeniedException.
 */
package dorlato.selftest;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.xcrypto.AccessDeniedException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.junit.Test;

public class SelfTestMainTest {

	/**
	 * Loads the class by name and calls main with an empty array, rethrowing failures as
	 * IllegalStateException. When main throws, the exception it threw becomes the cause, and the
	 * PRNG case below expects AccessDeniedException as that exception's own cause.
	 */
	private static String runMain(final String className) {
		return PowerUpTest.run(new ArrayList<String>(), new Runnable() {
			public void run() {
				try {
					Class.forName(className).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
				} catch (InvocationTargetException e) {
					throw new IllegalStateException(e.getCause());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	@Test
	public void eachSelfTestMainRunsItsTestAndPrintsOk() {
		String[] mains = {"dorlato.cipher.tests.SeedCipherTest", "dorlato.test.selftest.cipher.AriaCipherTest",
				"dorlato.test.selftest.digest.Md4DigestTest", "dorlato.test.selftest.hmac.HmacHas160Test",
				"dorlato.rsa.tests.RsaOaepTest", "dorlato.rsa.tests.RsaPkcs1Md5Test", "dorlato.rsa.tests.RsaPssTest",
				"dorlato.selftest.kcdsa.KcdsaHas160SignatureTest"};
		for (String main : mains) {
			String printed = runMain(main);
			assertTrue(main + printed, printed.contains("<BEGIN>") && printed.contains("OK (1 / 1 TestCase(s))"));
		}
		try {
			runMain("dorlato.prng.test.DsaRngSeedTest");
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getCause().getCause() instanceof AccessDeniedException);
		}
	}
}
