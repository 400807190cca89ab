/*
 * Generates KCDSA key pairs with fresh domain parameters on every call, taken from Bouncy Castle's
 * DSA parameter generator. initialize sets the size and randomness source; generateKeyPair builds
 * p, q and g, draws x, and derives y through KcdsaPrivateKey.getY. The last pair is kept for
 * getPublic and getPrivate.
 */
package dorlato.jce.provider.kcdsa;

import dorlato.xcrypto.KeyPairEngine;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.generators.DSAParametersGenerator;
import org.bouncycastle.crypto.params.DSAParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * KCDSA key pairs: new domain parameters of the asked size (p of 512 to 1024 bits, q of 160 bits),
 * x at random, y = g^(x^-1 mod q) mod p.
 */
public class KcdsaKeyPairGenerator implements KeyPairEngine {

	/**
	 * Used unless initialize is called with another size.
	 */
	private int keysize = 1024;
	private SecureRandom random;
	private KeyPair keyPair;

	public void initialize(int keysize, SecureRandom random) {
		this.keysize = keysize;
		this.random = random;
	}

	public KeyPair generateKeyPair() {
		DSAParametersGenerator generator = new DSAParametersGenerator();
		// The second argument is the prime certainty passed to Bouncy Castle.
		generator.init(keysize, 80, random);
		DSAParameters domain = generator.generateParameters();
		KcdsaParameters params = new KcdsaParameters(domain.getP(), domain.getQ(), domain.getG());
		// x is drawn from 1 to q - 1 inclusive, so it is never zero and always has an inverse mod
		// the prime q.
		BigInteger x = BigIntegers.createRandomInRange(BigInteger.ONE, domain.getQ().subtract(BigInteger.ONE), random);
		KcdsaPrivateKey privateKey = new KcdsaPrivateKey(params, x);
		keyPair = new KeyPair(new KcdsaPublicKey(params, privateKey.getY()), privateKey);
		return keyPair;
	}

	public PublicKey getPublic() {
		// Null until the first generateKeyPair call.
		return keyPair == null ? null : keyPair.getPublic();
	}

	public PrivateKey getPrivate() {
		return keyPair == null ? null : keyPair.getPrivate();
	}
}
