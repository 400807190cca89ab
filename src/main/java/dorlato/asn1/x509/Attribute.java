/*
 * Pairs an attribute type OID with a SET OF values; decode replaces both with fresh objects read
 * from the first two SEQUENCE elements, and encode writes them back in that order.
 */
package dorlato.asn1.x509;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.SetOf;
import dorlato.asn1.cms.ObjectId;

import java.util.List;

/**
 * Attribute ::= SEQUENCE { type OBJECT IDENTIFIER, values SET OF ANY }.
 */
public class Attribute extends Asn1Type {

	private ObjectId type = new ObjectId("type");
	private SetOf values = new SetOf("values");

	public Attribute(String label) {
		super(label);
	}

	public ObjectId getType() {
		return type;
	}

	public void setType(ObjectId type) {
		this.type = type;
	}

	public SetOf getValues() {
		return values;
	}

	public byte[] encode() {
		return tlv(0x30, type.encode(), values.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		type = new ObjectId("type");
		type.decode(e.get(0));
		values = new SetOf("values");
		// The values element is required: a SEQUENCE holding only the type makes get(1) throw
		// IndexOutOfBoundsException.
		values.decode(e.get(1));
	}
}
