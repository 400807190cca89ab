/*
 * Encodes and decodes the PKCS#8 EncryptedPrivateKeyInfo: an encryption AlgorithmIdentifier
 * followed by the encrypted key bytes as an OCTET STRING. decode reads only the first two
 * elements, each into a fresh object.
 */
package dorlato.asn1.pkcs.pkcs8;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.asn1.x509.AlgorithmIdentifier;

import java.util.List;

/**
 * EncryptedPrivateKeyInfo ::= SEQUENCE { encryptionAlgorithm AlgorithmIdentifier, encryptedData
 * OCTET STRING }.
 */
public class EncryptedPrivateKeyInfo extends Asn1Type {

	private AlgorithmIdentifier encryptionAlgorithm = new AlgorithmId("encryptionAlgorithm");
	private OctetString encryptedData = new OctetString("encryptedData");

	public EncryptedPrivateKeyInfo(String label) {
		super(label);
	}

	public AlgorithmId getEncryptionAlgorithm() {
		// Throws ClassCastException if setEncryptionAlgorithm stored an AlgorithmIdentifier that
		// is not an AlgorithmId.
		return (AlgorithmId) encryptionAlgorithm;
	}

	public void setEncryptionAlgorithm(AlgorithmIdentifier encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public OctetString getEncryptedData() {
		return encryptedData;
	}

	public void setEncryptedData(OctetString encryptedData) {
		this.encryptedData = encryptedData;
	}

	public byte[] encode() {
		// The algorithm must precede the data, matching decode's positions 0 and 1.
		return tlv(0x30, encryptionAlgorithm.encode(), encryptedData.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		encryptionAlgorithm = new AlgorithmId("encryptionAlgorithm");
		encryptionAlgorithm.decode(e.get(0));
		encryptedData = new OctetString("encryptedData");
		encryptedData.decode(e.get(1));
	}
}
