/*
 * SET OF whose decoded elements are Attribute objects labelled like the set. add appends to the
 * current Vector, which a later decode replaces.
 */
package dorlato.asn1.pkcs.attribute;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.SetOf;
import dorlato.asn1.x509.Attribute;

import java.util.Vector;

/**
 * Attributes ::= SET OF Attribute.
 */
public class Attributes extends SetOf {

	public Attributes(String label) {
		super(label);
	}

	protected Asn1Type newElement() {
		return new Attribute(label);
	}

	public void add(Attribute attribute) {
		((Vector) value).addElement(attribute);
	}
}
