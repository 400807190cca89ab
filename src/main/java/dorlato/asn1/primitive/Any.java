package dorlato.asn1.primitive;

import dorlato.asn1.basic.AnyValue;

/**
 * Any DER value, held as its raw TLV.
 */
public class Any extends AnyValue {

	public Any(String label) {
		super(label);
	}
}
