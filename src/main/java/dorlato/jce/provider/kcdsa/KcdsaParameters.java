package dorlato.jce.provider.kcdsa;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

/**
 * KCDSA domain parameters: prime p, prime q dividing p - 1, generator g of order q.
 */
public class KcdsaParameters implements AlgorithmParameterSpec {

	private final BigInteger p;
	private final BigInteger q;
	private final BigInteger g;

	public KcdsaParameters(BigInteger p, BigInteger q, BigInteger g) {
		this.p = p;
		this.q = q;
		this.g = g;
	}

	public BigInteger getP() {
		return p;
	}

	public BigInteger getQ() {
		return q;
	}

	public BigInteger getG() {
		return g;
	}
}
