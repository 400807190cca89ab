package dorlato.asn1.primitive;

import dorlato.asn1.Asn1Type;

import java.util.Arrays;

/**
 * BIT STRING of whole octets; the value is a byte[].
 */
public class BitString extends Asn1Type {

	public BitString(String label) {
		super(label);
	}

	public BitString(String label, byte[] value) {
		super(label);
		this.value = value;
	}

	public byte[] encode() {
		return tlv(0x03, new byte[1], (byte[]) value);
	}

	public void decode(byte[] tlv) {
		byte[] contents = contents(tlv);
		value = Arrays.copyOfRange(contents, 1, contents.length);
	}
}
