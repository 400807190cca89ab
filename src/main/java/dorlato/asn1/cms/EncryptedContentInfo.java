/*
 * Encodes and decodes the CMS EncryptedContentInfo sequence. encode writes the type, the algorithm
 * and, when it has a value, the encrypted octets. decode reads up to three elements by position
 * into fresh objects. With only two elements, encryptedContent is left as a new, undecoded
 * OctetString.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.asn1.x509.AlgorithmIdentifier;

import java.util.List;

/**
 * EncryptedContentInfo ::= SEQUENCE { contentType OBJECT IDENTIFIER, contentEncryptionAlgorithm
 * AlgorithmIdentifier, encryptedContent [0] IMPLICIT OCTET STRING OPTIONAL }.
 */
public class EncryptedContentInfo extends Asn1Type {

	private ObjectId contentType = new ObjectId("contentType");
	private AlgorithmIdentifier contentEncryptionAlgorithm = new AlgorithmId("contentEncryptionAlgorithm");
	private OctetString encryptedContent = new OctetString("encryptedContent");

	public EncryptedContentInfo(String label) {
		super(label);
	}

	public void setContentType(ObjectId contentType) {
		this.contentType = contentType;
	}

	public AlgorithmId getContentEncryptionAlgorithm() {
		// The cast throws ClassCastException if a setter stored an AlgorithmIdentifier that is not
		// an AlgorithmId.
		return (AlgorithmId) contentEncryptionAlgorithm;
	}

	public void setContentEncryptionAlgorithm(AlgorithmIdentifier contentEncryptionAlgorithm) {
		this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
	}

	public OctetString getEncryptedContent() {
		return encryptedContent;
	}

	public OctetString encryptedContent() {
		return encryptedContent;
	}

	public void setEncryptedContent(OctetString encryptedContent) {
		this.encryptedContent = encryptedContent;
	}

	public byte[] encode() {
		byte[] content = optional(encryptedContent);
		if (content != null) {
			// Replaces the leading tag byte with 0x80, the context [0] primitive tag the IMPLICIT
			// field needs; the length and contents stay as encoded.
			content[0] = (byte) 0x80;
		}
		return tlv(0x30, contentType.encode(), contentEncryptionAlgorithm.encode(), content);
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		contentType = new ObjectId("contentType");
		contentType.decode(e.get(0));
		contentEncryptionAlgorithm = new AlgorithmId("contentEncryptionAlgorithm");
		contentEncryptionAlgorithm.decode(e.get(1));
		encryptedContent = new OctetString("encryptedContent");
		// Only the count of elements is checked; the third element's tag is not.
		if (e.size() > 2) {
			encryptedContent.decode(e.get(2));
		}
	}
}
