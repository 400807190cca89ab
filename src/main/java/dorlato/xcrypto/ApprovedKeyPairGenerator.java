package dorlato.xcrypto;

import dorlato.jce.provider.kcdsa.KcdsaKeyPairGenerator;
import dorlato.jce.provider.rsa.RsaKeyPairGeneratorImpl;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Approved KeyPairGenerator.
 *
 *
 * <p><b>Example of use:</b>
 * <pre><code>
 * // reference an "RSA" instance
 * ApprovedKeyPairGenerator gen = ApprovedKeyPairGenerator.forAlgorithm("RSA");
 *
 * // seed the Approved-PRNG
 * ApprovedSecureRandom prng = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
 * prng.setSeed(...)
 *
 * // Initialize the generator
 * gen.initializeWithRandom(1024, prng);
 *
 * // generate the key pair
 * gen.generateKeyPair();
 * </code></pre>
 */
public class ApprovedKeyPairGenerator {
    /**
     * Key size used only by initialize(). The other initializers take the size from the caller.
     */
    final int keySize = 1024;
    String algorithm = null; 

    // for policy check
    private boolean lockHeldOnInit = false;
    private boolean otherLockHeld = false;

    private KeyPairEngine engine = null;
    private ApprovedSecureRandom random = null;
    
    //-----------------------------------------------------------------
    //   static factory
    //-----------------------------------------------------------------
    
    public ApprovedKeyPairGenerator(String algorithm) {
	this.algorithm = algorithm;
    }

    /**
     * Generates a <code>ApprovedKeyPairGenerator</code> instance from specified algorithm.
     * 
     * @param algorithm Public-Key algorithm name; "RSA" or "KCDSA" only.
     * @return a instance
     */
    public static ApprovedKeyPairGenerator forAlgorithm(String algorithm) {
	CryptoContext.getInstance().ensurePowerUp();
	ApprovedKeyPairGenerator akpg = null;

	// A null algorithm throws NullPointerException here. The name is stored in the form that
	// checkAccess and generateKeyPair compare against.
	if (algorithm.equalsIgnoreCase("RSA")) {		
	    akpg = new ApprovedKeyPairGenerator("RSA");
	    akpg.engine = new RsaKeyPairGeneratorImpl();
	} else if (algorithm.equalsIgnoreCase("KCDSA")) {
	    akpg = new ApprovedKeyPairGenerator("KCDSA");
	    akpg.engine = new KcdsaKeyPairGenerator();
	} else {
	    throw new IllegalArgumentException("algorithm is invalid: " + algorithm); 
	}

	// Same lock flags as ApprovedSecureRandom. They let POWER_UP_TEST_PROCESSING calls through
	// only for instances created under a context lock.
	akpg.lockHeldOnInit = Thread.holdsLock(CryptoContext.POWER_UP_LOCK);
	akpg.otherLockHeld = Thread.holdsLock(CryptoContext.TEST_LOCK);

	checkAccess(akpg);
	
	return akpg;
    }

    private static void checkAccess(ApprovedKeyPairGenerator key) {
	CryptoContext.getInstance().ensurePowerUp();

	final int cstatus = CryptoContext.getInstance().getStatus();
	final String algorithm = key.algorithm;
	final boolean lockHeldOnInit = key.lockHeldOnInit;
	
	switch(cstatus) {
	case 4: // GENERAL_MODE
	    // no-op
	    break;
	// In this status, only names exactly equal to "RSA" or "RSA-OAEP" pass.
	case 5: // APPROVED_MODE
	    if (!algorithm.equals("RSA") && !algorithm.equals("RSA-OAEP")) {
		throw new AccessDeniedException("non-approved algorithm is denied on APPROVED_MODE");	
	    }
	    break;
	case 9: // ON_ERROR
	    throw new AccessDeniedException("access denied on ON_ERROR, " + CryptoContext.getInstance().getMessage());
	case 2: // POWER_UP_TEST_PROCESSING
	    // allowed only if a context lock was held when the instance was created
	    if (!lockHeldOnInit && !key.otherLockHeld) {
		throw new AccessDeniedException("access denied on POWER_UP_TEST_PROCESSING");	
	    }
	    break;
	default:
	    // any other status
	    throw new AccessDeniedException("GENERAL_MODE or APPROVED_MODE required");
	}		
    }

    /**
     * initializes this generator with the default key size and a "DSA-RNG-SHA1" Approved-PRNG.
     */
    public void initialize() {
	checkAccess(this);

	// Each call creates a fresh DSA-RNG-SHA1 instance. Assigning it here lets generateKeyPair's
	// PRNG check pass.
	this.random = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
	engine.initialize(keySize, this.random);
    }

    /**
     * initializes this generator with specified key size.
     */
    public void initializeWithSize(int keysize) {
	checkAccess(this);

	this.random = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
	// Delegates so the PRNG is stored and handed to the engine in one place. checkAccess runs
	// again inside.
	initializeWithRandom(keysize, random);
    }

    /**
     * initializes this generator with specified key size and Approved-PRNG.
     */
    public void initializeWithRandom(int keysize, ApprovedSecureRandom random) {
	checkAccess(this);

	this.random = random;
	engine.initialize(keysize, this.random);
    }

    /**
     * returns PublicKey.
     */
    public PublicKey getPublic() {
	checkAccess(this);

	return engine.getPublic();
    }

    /**
     * returns PrivateKey.
     */
    public PrivateKey getPrivate() {
	checkAccess(this);

	return engine.getPrivate();
    }
    
    /**
     * generates KeyPair.
     */
    public KeyPair generateKeyPair() {
	checkAccess(this);

	if (algorithm.equals("RSA") || algorithm.equals("KCDSA")) {
	    // For RSA and KCDSA, one of the initialize methods must run before generating. Otherwise
	    // IllegalArgumentException is thrown.
	    if (this.random == null) {
		throw new IllegalArgumentException("Approved-PRNG not assigned");
	    }
	}
	return engine.generateKeyPair();
    }
}
