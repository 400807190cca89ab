/*
 * Encodes and decodes one key-transport recipient of a CMS envelope. It holds a version, the
 * recipient as issuer and serial, a key-encryption algorithm and the encrypted key, always in that
 * order. decode reads them by position into fresh objects, so it expects the rid to be an
 * IssuerAndSerialNumber sequence.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.asn1.x509.AlgorithmIdentifier;

import java.util.List;

/**
 * KeyTransRecipientInfo ::= SEQUENCE { version INTEGER, rid IssuerAndSerialNumber,
 * keyEncryptionAlgorithm AlgorithmIdentifier, encryptedKey OCTET STRING }.
 */
public class KeyTransRecipientInfo extends Asn1Type {

	private Asn1Integer version = new Asn1Integer("version");
	private IssuerAndSerial recipientId = new IssuerAndSerial("rid");
	private AlgorithmIdentifier keyEncryptionAlgorithm = new AlgorithmId("keyEncryptionAlgorithm");
	private OctetString encryptedKey = new OctetString("encryptedKey");

	public KeyTransRecipientInfo(String label) {
		super(label);
	}

	public void setVersion(Asn1Integer version) {
		this.version = version;
	}

	public IssuerAndSerial getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(IssuerAndSerial recipientId) {
		this.recipientId = recipientId;
	}

	public AlgorithmId getKeyEncryptionAlgorithm() {
		// Throws ClassCastException when the setter was given an AlgorithmIdentifier other than an
		// AlgorithmId.
		return (AlgorithmId) keyEncryptionAlgorithm;
	}

	public void setKeyEncryptionAlgorithm(AlgorithmIdentifier keyEncryptionAlgorithm) {
		this.keyEncryptionAlgorithm = keyEncryptionAlgorithm;
	}

	public OctetString encryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(OctetString encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public byte[] encode() {
		return tlv(0x30, version.encode(), recipientId.encode(), keyEncryptionAlgorithm.encode(), encryptedKey.encode());
	}

	public void decode(byte[] tlv) {
		// A missing element fails in List.get, and elements after the fourth are ignored; each
		// field is replaced, so no earlier state survives.
		List<byte[]> e = elements(tlv);
		version = new Asn1Integer("version");
		version.decode(e.get(0));
		recipientId = new IssuerAndSerial("rid");
		recipientId.decode(e.get(1));
		keyEncryptionAlgorithm = new AlgorithmId("keyEncryptionAlgorithm");
		keyEncryptionAlgorithm.decode(e.get(2));
		encryptedKey = new OctetString("encryptedKey");
		encryptedKey.decode(e.get(3));
	}
}
