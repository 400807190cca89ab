/*
 * Wraps an ASN.1 INTEGER around a BigInteger: encode writes it as a tag 0x02 TLV and decode reads
 * the contents back as a signed value.
 */
package dorlato.asn1.primitive;

import dorlato.asn1.Asn1Type;

import java.math.BigInteger;

/**
 * INTEGER; the value is a BigInteger.
 */
public class Asn1Integer extends Asn1Type {

	public Asn1Integer(String label) {
		super(label);
	}

	public Asn1Integer(String label, BigInteger value) {
		super(label);
		this.value = value;
	}

	/** value in decimal */
	public Asn1Integer(String label, String value) {
		this(label, new BigInteger(value));
	}

	public byte[] encode() {
		// toByteArray gives the shortest two's-complement form, so 128 becomes 00 80 and keeps its
		// sign when decoded.
		return tlv(0x02, ((BigInteger) value).toByteArray());
	}

	public void decode(byte[] tlv) {
		value = new BigInteger(contents(tlv));
	}
}
