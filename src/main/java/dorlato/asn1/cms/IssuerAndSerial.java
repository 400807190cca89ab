/*
 * Encodes and decodes the CMS IssuerAndSerialNumber sequence by position, issuer first and serial
 * number second.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.primitive.Any;
import dorlato.asn1.primitive.Asn1Integer;

import java.util.List;

/**
 * IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }; the issuer is held as
 * its raw TLV.
 */
public class IssuerAndSerial extends Asn1Type {

	private AnyValue issuer = new Any("issuer");
	private Asn1Integer serialNumber = new Asn1Integer("serialNumber");

	public IssuerAndSerial(String label) {
		super(label);
	}

	public AnyValue getIssuer() {
		return issuer;
	}

	public void setIssuer(AnyValue issuer) {
		this.issuer = issuer;
	}

	public Asn1Integer getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(Asn1Integer serialNumber) {
		this.serialNumber = serialNumber;
	}

	public byte[] encode() {
		return tlv(0x30, issuer.encode(), serialNumber.encode());
	}

	/**
	 * With fewer than two elements, List.get throws IndexOutOfBoundsException; elements after the
	 * second are ignored.
	 */
	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		issuer = new Any("issuer");
		issuer.decode(e.get(0));
		serialNumber = new Asn1Integer("serialNumber");
		serialNumber.decode(e.get(1));
	}
}
