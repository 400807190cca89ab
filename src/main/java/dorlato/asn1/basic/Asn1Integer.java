/*
 * Adds only a constructor that passes a label and a BigInteger value to its parent.
 */
package dorlato.asn1.basic;

import java.math.BigInteger;

/**
 * INTEGER; the same as dorlato.asn1.primitive.Asn1Integer.
 */
public class Asn1Integer extends dorlato.asn1.primitive.Asn1Integer {

	public Asn1Integer(String label, BigInteger value) {
		super(label, value);
	}
}
