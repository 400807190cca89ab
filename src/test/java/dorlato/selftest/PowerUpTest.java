/*
 * Runs the self-test suite with System.out captured and reads the order of started tests from the
 * bracketed begin markers it prints. One test resets the shared CryptoContext status by reflection
 * and runs the whole suite, expecting it to stop at DSA-RNG-ARIA and leave the context in
 * ON_ERROR, after which approved random generators are refused. The other sets the selftest mode
 * system property and checks which tests each mode registers. The @After method puts back the real
 * System.out and clears the property, since both are JVM-wide.
 */
package dorlato.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.xcrypto.AccessDeniedException;
import dorlato.xcrypto.ApprovedSecureRandom;
import dorlato.xcrypto.CryptoContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

public class PowerUpTest {

	/**
	 * Captured when the test instance is built, before any test swaps in a buffer.
	 */
	private final PrintStream out = System.out;

	@After
	public void restore() {
		System.setOut(out);
		System.clearProperty("btwcrypto.selftest.mode");
	}

	/** The output of the run, and the names of the tests it began, in order. */
	static String run(List<String> begun, Runnable run) {
		// System.out is pointed at an autoflushing buffer and left that way on return.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		run.run();
		// Takes each bracketed name that precedes " <BEGIN>", so "[AESTest] <BEGIN>" adds AESTest.
		Matcher m = Pattern.compile("\\[([^\\]]+)\\] <BEGIN>").matcher(buffer.toString());
		while (m.find()) {
			begun.add(m.group(1));
		}
		return buffer.toString();
	}

	@Test
	public void powerUpRunsUntilTheAriaRngKnownAnswerAndThenRefuses() throws Exception {
		// as in a new JVM, whichever test powered up before
		Field status = CryptoContext.class.getDeclaredField("status");
		status.setAccessible(true);
		// NOT_POWERED_UP makes the next suite run power up from the start, whatever earlier tests
		// in this JVM did.
		status.setInt(CryptoContext.getInstance(), CryptoContext.NOT_POWERED_UP);
		List<String> begun = new ArrayList<String>();
		String printed = run(begun, new Runnable() {
			public void run() {
				TestSuite.main(new String[0]);
			}
		});

		assertEquals(Arrays.asList("TripleDESTest", "DESTest", "SEEDTest", "ARIATest", "AESTest", "MD2Test", "MD4Test",
				"MD5Test", "SHA1Test", "SHA2_256", "SHA2_384", "SHA2_512", "HASTest", "HmacMD5", "HmacSHA1", "HmacSHA256",
				"HmacSHA384", "HmacSHA512", "HmacHAS160", "DSA-RNG-SHA1", "DSA-RNG-ARIA"), begun);
		// DSA-RNG-SHA1 completes while DSA-RNG-ARIA only begins, so the begun list ends at the
		// test where the run stops.
		assertTrue(printed.contains("[DSA-RNG-SHA1] <END>"));
		assertTrue(printed.contains("[TestSuite] test failed"));
		assertEquals(CryptoContext.ON_ERROR, CryptoContext.getInstance().getStatus());
		try {
			ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
			fail();
		} catch (AccessDeniedException e) {
			assertTrue(e.getMessage().startsWith("access denied on ON_ERROR"));
		}
	}

	/**
	 * Builds a fresh suite under the given mode and returns the tests it begins. runAll is
	 * expected to throw once the PRNG tests are reached, because the context is already in error.
	 */
	private static List<String> registered(String mode) {
		System.setProperty("btwcrypto.selftest.mode", mode);
		final TestSuite suite = new TestSuite();
		suite.registerTests();
		List<String> begun = new ArrayList<String>();
		run(begun, new Runnable() {
			public void run() {
				try {
					suite.runAll();
					fail();
				} catch (Exception e) {
					// the PRNG tests are refused once the power-up has failed
				}
			}
		});
		return begun;
	}

	@Test
	public void approvedModesLeaveOutTheNonApprovedTests() {
		try {
			// Power-up is forced first, so the refusal during runAll holds in whatever order the
			// tests run.
			CryptoContext.getInstance().ensurePowerUp();
		} catch (AccessDeniedException e) {
			// the power-up fails at DSA-RNG-ARIA
		}
		List<String> approved = Arrays.asList("ARIATest", "AESTest", "SHA1Test", "SHA2_256", "SHA2_384", "SHA2_512",
				"HASTest", "HmacSHA1", "HmacSHA256", "HmacSHA384", "HmacSHA512", "HmacHAS160", "DSA-RNG-SHA1");
		assertEquals(approved, registered("approved-only"));
		// Both spellings give the same approved list. Any other value runs the full list, checked
		// here on its first four names.
		assertEquals(approved, registered("APPROVED-MINIMAL"));
		assertEquals(Arrays.asList("TripleDESTest", "DESTest", "SEEDTest", "ARIATest"), registered("other").subList(0, 4));
	}
}
