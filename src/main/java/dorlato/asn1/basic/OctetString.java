package dorlato.asn1.basic;

/**
 * OCTET STRING; the same as dorlato.asn1.primitive.OctetString.
 */
public class OctetString extends dorlato.asn1.primitive.OctetString {

	public OctetString(String label) {
		super(label);
	}

	public OctetString(String label, byte[] value) {
		super(label, value);
	}
}
