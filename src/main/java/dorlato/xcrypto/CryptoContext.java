package dorlato.xcrypto;

import dorlato.selftest.TestSuite;

import java.util.Arrays;

/**
 * The crypto module's status. Nothing approved runs before the power-up self-test has passed.
 */
public final class CryptoContext {

	public static final int NOT_POWERED_UP = 0;
	public static final int POWER_UP_TEST_PROCESSING = 2;
	public static final int GENERAL_MODE = 4;
	public static final int APPROVED_MODE = 5;
	public static final int ON_ERROR = 9;

	/** held while the power-up self-test runs */
	public static final Object POWER_UP_LOCK = new Object();
	/** held by conditional self-tests */
	public static final Object TEST_LOCK = new Object();

	private static final CryptoContext instance = new CryptoContext();

	private volatile int status = NOT_POWERED_UP;
	private String message = null;
	private boolean approvedMode = false;

	private CryptoContext() {
	}

	public static CryptoContext getInstance() {
		return instance;
	}

	/**
	 * Runs the power-up self-test once. A call made while it runs, from the test itself, returns at
	 * once; a failed test leaves the status ON_ERROR and throws.
	 */
	public void ensurePowerUp() {
		synchronized (POWER_UP_LOCK) {
			if (status != NOT_POWERED_UP) {
				return;
			}
			status = POWER_UP_TEST_PROCESSING;
			try {
				TestSuite suite = new TestSuite();
				suite.registerTests();
				suite.runAll();
				status = approvedMode ? APPROVED_MODE : GENERAL_MODE;
			} catch (Exception e) {
				message = e.getMessage();
				status = ON_ERROR;
				throw new AccessDeniedException("power-up self-test failed: " + message);
			}
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public void setApprovedMode(boolean approved) {
		synchronized (POWER_UP_LOCK) {
			approvedMode = approved;
			if (status == GENERAL_MODE || status == APPROVED_MODE) {
				status = approved ? APPROVED_MODE : GENERAL_MODE;
			}
		}
	}

	/** false when the generator gave the same output twice in a row */
	public boolean conditionalRNGTest(byte[] previous, byte[] current) {
		return !Arrays.equals(previous, current);
	}

	public void zerorize(byte[] b) {
		Arrays.fill(b, (byte) 0);
	}
}
