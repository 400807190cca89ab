package dorlato.asn1.basic;

import dorlato.asn1.Asn1Type;

/**
 * Any DER value; the value is its raw TLV (byte[]), written out as it is.
 */
public class AnyValue extends Asn1Type {

	public AnyValue(String label) {
		super(label);
	}

	public AnyValue(String label, Object value) {
		super(label);
		this.value = value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public byte[] encode() {
		return (byte[]) value;
	}

	public void decode(byte[] tlv) {
		value = tlv;
	}
}
