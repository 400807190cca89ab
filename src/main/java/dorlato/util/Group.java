package dorlato.util;

import java.math.BigInteger;

/**
 * A prime group: modulus p, subgroup order q (null when not given) and generator g.
 */
public final class Group {

	public final BigInteger p;
	public final BigInteger q;
	public final BigInteger g;

	public Group(BigInteger p, BigInteger q, BigInteger g) {
		this.p = p;
		this.q = q;
		this.g = g;
	}
}
