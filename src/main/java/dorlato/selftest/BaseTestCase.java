/*
 * Base for self-test cases: each test is attached to a TestSuite, whose verbose switch decides
 * whether any of its output is printed. Its assert methods print an "equals ?" or "not-null ?"
 * line first and then throw IllegalArgumentException on a mismatch. TestSuite.runAll drives each
 * case through printBegin, setUp, runTest and printEnd in that order, so an assertion thrown
 * inside runTest stops the case before printEnd.
 */
package dorlato.selftest;

import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public abstract class BaseTestCase {
	/**
	 * The constructor always overwrites this default with its argument, and that value is the
	 * bracketed prefix on every printed line.
	 */
	private String _name = getClass().getName();
	/**
	 * Stays null until setSuite is called, and every print and assert reads verbose through it, so
	 * setSuite must come first; TestSuite.add does this before storing the test.
	 */
	private TestSuite _ts = null;
	
	/**
	 * Set through TestSuite.add(testcase, f); registerTests passes true only when the mode is
	 * "approved-minimal".
	 */
	public boolean flag = false;
	
	public BaseTestCase(String name) {
		_name = name;
	}
	
	public void setSuite(TestSuite suite) {
		_ts = suite;
	}
	public void setFlag(boolean v) {
		flag = v;
	}

	/**
	 * Prints "[name] <tag> log", or "[name] log" when tag is null, and prints nothing when the
	 * suite is not verbose; for example, name KCDSA_SHA1 with tag BEGIN gives "[KCDSA_SHA1]
	 * <BEGIN> ----...".
	 */
	public void printLabeled(String tag, String log) {
		if (_ts.verbose) {
			System.out.println("[" + _name + "] " + (tag != null ? "<" + tag + "> " : "") + log);
		}
	}
	
	public void log(String s) {
		logLabeled(null, s);
	}
	public void logLine(String s) {
		printLabeled(null, s);
	}

	/**
	 * Uses the same format and the same verbose check as printLabeled.
	 */
	public void logLabeled(String tag, String s) {
		if (_ts.verbose) {
			System.out.println("[" + _name + "] " + (tag != null ? "<" + tag + "> " : "") + s);
		}
	}
	
	public void assertEquals(int l, int r) {
		assertEquals(null, l, r);
	}
	public void assertEquals(byte a[], byte b[]) {
		assertEquals(null, a, b);
	}
	public void assertEquals(boolean l, boolean r) {
		assertEquals(null, l, r);
	}

	public void assertEquals(String l, String r) {
		assertEquals(null, l, r);
	}
	
	/**
	 * l is reported as expected and r as actual, and the line is printed before the check, so a
	 * failing comparison is still logged when verbose.
	 */
	public void assertEquals(String tag, int l, int r) {
		String plusMsg = " (expected: " + l + ", actual: " + r + ")";
		printLabeled(tag, "equals ? " + (l == r) + plusMsg);
		if (l != r)
		throw new IllegalArgumentException("assertEquals() falied :" + plusMsg);
    }

	public void assertEquals(String tag, boolean l, boolean r) {
		String plusMsg = " (expected: " + l + ", actual: " + r + ")";
		printLabeled(tag, "equals ? " + (l == r) + plusMsg);
		if (l != r)
			throw new IllegalArgumentException("assertEquals() falied :" + plusMsg);
	}

	/**
	 * l must be non-null because equals is called on it; a null r counts as a mismatch and throws.
	 */
	public void assertEquals(String tag, String l, String r) {
		String plusMsg = "\n> expected: " + l + "\n> actual  : " + r;
		printLabeled(tag, "equals ? " + (l.equals(r)) + plusMsg);
		if (!l.equals(r))
		throw new IllegalArgumentException("assertEquals() falied :" + plusMsg);
	}
	
	/**
	 * Both arrays are printed as hex before the comparison decides whether to throw.
	 */
	public void assertEquals(String tag, byte[] l, byte[] r) {
		String plusMsg = "\n> expected : " + HexUtil.toString(l) + "\n> actual  : " + HexUtil.toString(r);
		printLabeled(tag, "equals ? " + (BytesUtil.equals(l, r)) + plusMsg);
		if (!BytesUtil.equals(l, r)) 
			throw new IllegalArgumentException("assertEquals() falied : " + plusMsg);
	}
	
	public void assertNotNull(byte a[]) {
		assertNotNull(null, a);
	}
	
	/**
	 * Unlike assertEquals, the failure message carries no values, only "null".
	 */
	public void assertNotNull(String tag, byte a[]) {
		printLabeled(tag, "not-null ? " + (a != null));
		if (a == null) 
			throw new IllegalArgumentException("assertNotNull() falied : null");
	}
	
	/**
	 * Runs before runTest. Does nothing unless a test overrides it.
	 */
	public void setUp() {
	}

	public abstract void runTest()  
			throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, 
			NoSuchAlgorithmException, SignatureException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException;

	public void printBegin() {
		printLabeled("BEGIN", "----------------------------------------");
	}

	/**
	 * The trailing logLine("") prints a line holding only the "[name] " prefix, which separates
	 * this case's output from the next one.
	 */
	public void printEnd() {
		printLabeled("END", "----------------------------------------");
		logLine("");
	}

}
