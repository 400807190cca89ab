/*
 * Models an algorithm OID plus a parameters value; decode rebuilds both from a SEQUENCE and encode
 * writes them back under tag 0x30. The getX and bare-name accessors return the same fields.
 */
package dorlato.asn1.x509;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.cms.ObjectId;
import dorlato.asn1.primitive.Any;

import java.util.List;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * Every instance is an AlgorithmId, the other name of this type.
 */
public class AlgorithmIdentifier extends Asn1Type {

	protected ObjectId algorithm = new ObjectId("algorithm");
	protected AnyValue parameters = new Any("parameters");

	protected AlgorithmIdentifier(String label) {
		super(label);
	}

	public static AlgorithmIdentifier create(String label, String oid) {
		return AlgorithmId.create(label, oid);
	}

	public ObjectId getAlgorithm() {
		return algorithm;
	}

	public ObjectId algorithm() {
		return algorithm;
	}

	public AnyValue getParameters() {
		return parameters;
	}

	public AnyValue parameters() {
		return parameters;
	}

	public void setParameters(AnyValue parameters) {
		this.parameters = parameters;
	}

	public byte[] encode() {
		return tlv(0x30, algorithm.encode(), optional(parameters));
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		algorithm = new ObjectId("algorithm");
		algorithm.decode(e.get(0));
		parameters = new Any("parameters");
		// With only one element the fresh Any made just above stays in place, so parameters from
		// an earlier decode never survive.
		if (e.size() > 1) {
			parameters.decode(e.get(1));
		}
	}
}
