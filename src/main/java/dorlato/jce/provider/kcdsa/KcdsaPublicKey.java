/*
 * Holds y with its domain parameters; the constructor stores y without checking it against them.
 * getFormat and getEncoded return null, so the key has no encoded form.
 */
package dorlato.jce.provider.kcdsa;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * KCDSA public key y = g^(x^-1 mod q) mod p.
 */
public class KcdsaPublicKey implements PublicKey {
	private static final long serialVersionUID = 1L;

	private final KcdsaParameters params;
	private final BigInteger y;

	public KcdsaPublicKey(KcdsaParameters params, BigInteger y) {
		this.params = params;
		this.y = y;
	}

	public KcdsaParameters getParams() {
		return params;
	}

	public BigInteger getY() {
		return y;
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
