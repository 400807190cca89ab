/*
 * Encodes and decodes the PKCS#5 PBEParameter sequence, salt first and then iteration count.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.OctetString;

import java.util.List;

/**
 * PBEParameter ::= SEQUENCE { salt OCTET STRING, iterationCount INTEGER }.
 */
public class PbeParameter extends Asn1Type {

	private OctetString salt = new OctetString("salt");
	private Asn1Integer iterationCount = new Asn1Integer("iterationCount");

	public PbeParameter(String label) {
		super(label);
	}

	public OctetString getSalt() {
		return salt;
	}

	public void setSalt(OctetString salt) {
		this.salt = salt;
	}

	public Asn1Integer getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(Asn1Integer iterationCount) {
		this.iterationCount = iterationCount;
	}

	public byte[] encode() {
		// The write order must match decode, which expects the salt at index 0.
		return tlv(0x30, salt.encode(), iterationCount.encode());
	}

	public void decode(byte[] tlv) {
		// Elements are taken by position into new objects; a sequence shorter than two elements
		// throws IndexOutOfBoundsException, and extra elements are dropped.
		List<byte[]> e = elements(tlv);
		salt = new OctetString("salt");
		salt.decode(e.get(0));
		iterationCount = new Asn1Integer("iterationCount");
		iterationCount.decode(e.get(1));
	}
}
