/*
 * SET OF whose decoded elements are KeyTransRecipientInfo objects, each given the set's label.
 * setElements replaces the whole element Vector.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.SetOf;

import java.util.Vector;

/**
 * RecipientInfos ::= SET OF KeyTransRecipientInfo.
 */
public class RecipientInfos extends SetOf {

	public RecipientInfos(String label) {
		super(label);
	}

	protected Asn1Type newElement() {
		return new KeyTransRecipientInfo(label);
	}

	public void setElements(Vector elements) {
		value = elements;
	}
}
