/*
 * Converts between a dotted-string OID value and its DER TLV through Bouncy Castle's
 * ASN1ObjectIdentifier.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * OBJECT IDENTIFIER; the value is the dotted String.
 */
public class ObjectId extends Asn1Type {

	public ObjectId(String label) {
		super(label);
	}

	public ObjectId(String label, String oid) {
		super(label);
		this.value = oid;
	}

	public byte[] encode() {
		try {
			return new ASN1ObjectIdentifier((String) value).getEncoded();
		} catch (IOException e) {
			// getEncoded declares IOException, which encode cannot declare, so it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	public void decode(byte[] tlv) {
		value = ASN1ObjectIdentifier.getInstance(tlv).getId();
	}
}
