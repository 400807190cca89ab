package dorlato.xcrypto;

import java.security.SecureRandom;

import dorlato.jce.provider.random.AriaDsaRng;
import dorlato.jce.provider.random.HasRandom;
import dorlato.jce.provider.random.SeedDsaRng;
import dorlato.jce.provider.random.Sha1Random;

/**
 * Approved-PRNG (Random Number Generator).
 *
 * <p><b>Example of use:</b>
 * <pre><code>
 * // reference a "DSA-RNG-SHA1" instance
 * ApprovedSecureRandom prng = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
 * byte output[] = new byte[20];
 *
 * // Optional: seeding the PRNG
 * prng.setSeed(...)
 *
 * // Generate the output
 * prng.nextBytes(output);
 * </code></pre>
 *
 * @see SecureRandom 
 * @see Sha1Random 
 */
public class ApprovedSecureRandom extends SecureRandom {
	private static final long serialVersionUID = -8645610203521871906L;

	private RandomEngine engine = null;
	// for policy check
	private boolean lockHeldOnInit = false;
	private boolean otherLockHeld = false;
    private boolean katMode = false;
	
	private String algorithm;
	
	private ApprovedSecureRandom(final String algorithm) {
		this.algorithm = algorithm;
	}

	//-----------------------------------------------------------------
	//   static factory
	//-----------------------------------------------------------------
    
	/**
	 * Generates a <code>ApprovedSecureRandom</code> instance from specified algorithm.
	 * 
	 * @param algorithm RNG algorithm name.
	 * @return a instance
	 */
	public static ApprovedSecureRandom forAlgorithm(final String algorithm) {
		CryptoContext.getInstance().ensurePowerUp();

		if (algorithm == null) {
			throw new IllegalArgumentException("algorithm is null");			
		}

		ApprovedSecureRandom asprng = null;
		
		// Names match in any letter case but are stored in one fixed spelling, because checkAccess
		// compares them with equals. For example, "dsa-rng-aria" is stored as "DSA-RNG-ARIA".
		if (algorithm.equalsIgnoreCase("DSA-RNG-SHA1")) {
			asprng = new ApprovedSecureRandom("DSA-RNG-SHA1");
			asprng.engine = new Sha1Random();
		} else if (algorithm.equalsIgnoreCase("DSA-RNG-ARIA")) {
			asprng = new ApprovedSecureRandom("DSA-RNG-ARIA");
			asprng.engine = new AriaDsaRng();
		} else if (algorithm.equalsIgnoreCase("DSA-RNG-SEED")) {
			asprng = new ApprovedSecureRandom("DSA-RNG-SEED");
			asprng.engine = new SeedDsaRng();
		} else if (algorithm.equalsIgnoreCase("KCDSA-RNG-HAS160")) {
			asprng = new ApprovedSecureRandom("KCDSA-RNG-HAS160");
			asprng.engine = new HasRandom();
		} else {
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
		}
		
		// Records whether the creating thread held POWER_UP_LOCK or TEST_LOCK. checkAccess reads
		// these flags while the status is POWER_UP_TEST_PROCESSING (2), so instances created
		// inside the locked power-up or test path keep working during that status.
		asprng.lockHeldOnInit = Thread.holdsLock(CryptoContext.POWER_UP_LOCK);
		asprng.otherLockHeld = Thread.holdsLock(CryptoContext.TEST_LOCK);
		
		checkAccess(asprng);
		
		return asprng;
	}
	
	/*
	 * Secure Check.
	 */
	private static void checkAccess(final ApprovedSecureRandom rng) {
		// Every public method calls this first, so a status change after creation, such as to
		// ON_ERROR, also blocks instances that already exist.
		CryptoContext.getInstance().ensurePowerUp();
		
		final int cstatus = CryptoContext.getInstance().getStatus();
		final String algorithm = rng.algorithm;
		final boolean lockHeldOnInit = rng.lockHeldOnInit;
		
		// Status 4 or 5 allows the call, 9 always denies it with the context message, 2 needs a
		// lock flag, and any other status denies it.
		switch(cstatus) {
		case 4: // GENERAL_MODE
			// no-op
			break;
		case 5: // APPROVED_MODE
			if (!algorithm.equals("DSA-RNG-SHA1") && !algorithm.equals("DSA-RNG-ARIA")
					&& !algorithm.equals("DSA-RNG-SEED") && !algorithm.equals("KCDSA-RNG-HAS160")) {
				throw new AccessDeniedException("non-approved algorithm is denied on APPROVED_MODE");	
			}
			break;
		case 9: // ON_ERROR
			throw new AccessDeniedException("access denied on ON_ERROR, " + CryptoContext.getInstance().getMessage());
		case 2: // POWER_UP_TEST_PROCESSING
			// allowed only if a context lock was held when the instance was created
			if (!lockHeldOnInit && !rng.otherLockHeld) {
				throw new AccessDeniedException("access denied on POWER_UP_TEST_PROCESSING");	
			}
			break;
		default:
			// any other status
			throw new AccessDeniedException("GENERAL_MODE or APPROVED_MODE required");
		}		
	}	
	
	/**
	 * Returns the algorithm name set in <code>forAlgorithm</code>
	 * 
	 * @return algorithm name 
	 */
	public final String getAlgorithm() {
		checkAccess(this);
		
		return algorithm;
	}

    /**
     * sets KAT mode.
     */
    public void setKatMode(boolean kat) {
        checkAccess(this);
        this.katMode = kat;
        // The engine's seed mode always follows katMode.
        this.engine.setSeedMode(katMode);
    }   

    /**
     * sets specified value for KAT mode.
     */
    public synchronized void setKatBytes(byte[] ba) {
        checkAccess(this);
        
        // Only allowed after setKatMode(true). Otherwise a RuntimeException is thrown and the
        // engine state is left unchanged.
        if (!katMode) {
           throw new RuntimeException("could not use this method non KAT mode");
        }
        
        this.engine.setState(ba);
    } 
    
	//-----------------------------------------------------------------
	//   Over-Ridden methods
	//-----------------------------------------------------------------
	@Override
	public Object clone() {
        checkAccess(this);
		
		// The clone copies the algorithm and both lock flags, so it passes the same access checks.
		// It holds the same engine object as the original, not a copy.
		ApprovedSecureRandom cloned = new ApprovedSecureRandom(this.algorithm);
		cloned.engine = this.engine;
		cloned.algorithm = algorithm + "";		
		cloned.lockHeldOnInit = lockHeldOnInit;
		cloned.otherLockHeld = otherLockHeld;
        
        return cloned;
    }

	@Override
    public synchronized void nextBytes(byte[] nb) {
		checkAccess(this);

		// Buffers of length 0 or 1 are rejected, so at least 2 bytes must be requested.
		if (nb.length <= 1) {
			throw new RuntimeException("output buffer is too short");
		}
		this.engine.nextBytes(nb);
    }

	@Override
    public synchronized void setSeed(byte[] seed) {
		checkAccess(this);
        this.engine.setSeed(seed);
    }
}
