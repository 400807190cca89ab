/*
 * Holds an OCTET STRING as a byte array; encode wraps it in a tag 0x04 TLV and decode keeps the
 * bare contents.
 */
package dorlato.asn1.primitive;

import dorlato.asn1.Asn1Type;

/**
 * OCTET STRING; the value is a byte[].
 */
public class OctetString extends Asn1Type {

	public OctetString(String label) {
		super(label);
	}

	public OctetString(String label, byte[] value) {
		super(label);
		this.value = value;
	}

	public byte[] encode() {
		return tlv(0x04, (byte[]) value);
	}

	public void decode(byte[] tlv) {
		value = contents(tlv);
	}
}
