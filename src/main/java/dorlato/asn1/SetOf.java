package dorlato.asn1;

import dorlato.asn1.primitive.Any;

import java.util.Vector;

/**
 * SET OF; the value is a Vector of the elements. Decoded elements are Any unless a subclass makes
 * them otherwise, and the decoder takes any outer tag.
 */
public class SetOf extends Asn1Type {

	public SetOf(String label) {
		super(label);
		value = new Vector();
	}

	protected Asn1Type newElement() {
		return new Any(label);
	}

	public byte[] encode() {
		Vector elements = (Vector) value;
		byte[][] parts = new byte[elements.size()][];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = ((Asn1Type) elements.elementAt(i)).encode();
		}
		return tlv(0x31, parts);
	}

	public void decode(byte[] tlv) {
		Vector elements = new Vector();
		for (byte[] e : elements(tlv)) {
			Asn1Type element = newElement();
			element.decode(e);
			elements.addElement(element);
		}
		value = elements;
	}
}
