package dorlato.asn1.x509;

import dorlato.asn1.cms.ObjectId;

/**
 * OBJECT IDENTIFIER; the same as ObjectId.
 */
public class AttributeType extends ObjectId {

	public AttributeType(String label, String oid) {
		super(label, oid);
	}
}
