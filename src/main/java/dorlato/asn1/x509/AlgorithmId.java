/*
 * Builds the concrete AlgorithmIdentifier: create sets only the algorithm OID and leaves
 * parameters as the fresh Any from the field initializer.
 */
package dorlato.asn1.x509;

import dorlato.asn1.cms.ObjectId;

/**
 * AlgorithmIdentifier under its other name.
 */
public class AlgorithmId extends AlgorithmIdentifier {

	public AlgorithmId(String label) {
		super(label);
	}

	public static AlgorithmId create(String label, String oid) {
		AlgorithmId id = new AlgorithmId(label);
		id.algorithm = new ObjectId("algorithm", oid);
		return id;
	}
}
