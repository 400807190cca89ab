package dorlato.asn1.pkcs7;

import dorlato.asn1.cms.ObjectId;

/**
 * OBJECT IDENTIFIER; the same as ObjectId.
 */
public class ContentType extends ObjectId {

	public ContentType(String label, String oid) {
		super(label, oid);
	}
}
