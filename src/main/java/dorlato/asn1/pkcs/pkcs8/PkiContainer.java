/*
 * Encodes and decodes a PKCS#8 PrivateKeyInfo: version, key algorithm, private-key octets and
 * optional attributes. decode takes the first three elements by position and treats any fourth
 * element as the attributes, whatever its tag. encode writes the attributes only when they hold a
 * value, using optional.
 */
package dorlato.asn1.pkcs.pkcs8;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.primitive.Any;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.asn1.x509.AlgorithmIdentifier;

import java.util.List;

/**
 * PrivateKeyInfo ::= SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, attributes [0] IMPLICIT Attributes OPTIONAL }. The attributes are held
 * as their raw [0] TLV, null when absent.
 */
public class PkiContainer extends Asn1Type {

	private Asn1Integer version = new Asn1Integer("version");
	private AlgorithmIdentifier privateKeyAlgorithm = new AlgorithmId("privateKeyAlgorithm");
	/**
	 * Holds the algorithm-specific key encoding as plain octets; nothing here parses it further.
	 */
	private OctetString privateKey = new OctetString("privateKey");
	private AnyValue attributes = new Any("attributes");

	public PkiContainer(String label) {
		super(label);
	}

	public void setVersion(Asn1Integer version) {
		this.version = version;
	}

	public AlgorithmId privateKeyAlgorithm() {
		// Throws ClassCastException if setPrivateKeyAlgorithm stored an AlgorithmIdentifier that
		// is not an AlgorithmId.
		return (AlgorithmId) privateKeyAlgorithm;
	}

	public void setPrivateKeyAlgorithm(AlgorithmIdentifier privateKeyAlgorithm) {
		this.privateKeyAlgorithm = privateKeyAlgorithm;
	}

	public OctetString getPrivateKey() {
		return privateKey;
	}

	public OctetString privateKey() {
		return privateKey;
	}

	public void setPrivateKey(OctetString privateKey) {
		this.privateKey = privateKey;
	}

	public AnyValue getAttributes() {
		return attributes;
	}

	public byte[] encode() {
		return tlv(0x30, version.encode(), privateKeyAlgorithm.encode(), privateKey.encode(), optional(attributes));
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		version = new Asn1Integer("version");
		version.decode(e.get(0));
		privateKeyAlgorithm = new AlgorithmId("privateKeyAlgorithm");
		privateKeyAlgorithm.decode(e.get(1));
		privateKey = new OctetString("privateKey");
		privateKey.decode(e.get(2));
		// Reset before the size check, so attributes from an earlier decode are not carried into a
		// key that has none.
		attributes = new Any("attributes");
		if (e.size() > 3) {
			attributes.decode(e.get(3));
		}
	}
}
