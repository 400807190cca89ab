/*
 * Holds x with its domain parameters and derives the public value on demand, recomputing it on
 * each getY call. For p = 23, q = 11, g = 2 and x = 3, x^-1 mod 11 = 4, so y = 2^4 mod 23 = 16.
 */
package dorlato.jce.provider.kcdsa;

import java.math.BigInteger;
import java.security.PrivateKey;

/**
 * KCDSA private key x, 0 &lt; x &lt; q.
 */
public class KcdsaPrivateKey implements PrivateKey {
	private static final long serialVersionUID = 1L;

	private final KcdsaParameters params;
	private final BigInteger x;

	public KcdsaPrivateKey(KcdsaParameters params, BigInteger x) {
		this.params = params;
		this.x = x;
	}

	public KcdsaParameters getParams() {
		return params;
	}

	public BigInteger getX() {
		return x;
	}

	/** y = g^(x^-1 mod q) mod p */
	public BigInteger getY() {
		return params.getG().modPow(x.modInverse(params.getQ()), params.getP());
	}

	public String getAlgorithm() {
		return "KCDSA";
	}

	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return null;
	}
}
