/*
 * Encodes and decodes a CMS EnvelopedData holding a version, a recipient set and the encrypted
 * content. encode never writes originatorInfo, and decode skips it when present. Elements after
 * the encrypted content are neither read nor written.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.Asn1Integer;

import java.util.List;

/**
 * EnvelopedData ::= SEQUENCE { version INTEGER, originatorInfo [0] IMPLICIT OPTIONAL, recipientInfos
 * RecipientInfos, encryptedContentInfo EncryptedContentInfo, ... }; no originator info is written.
 */
public class EnvelopedData extends Asn1Type {

	private Asn1Integer version = new Asn1Integer("version");
	private RecipientInfos recipientInfos = new RecipientInfos("recipientInfos");
	private EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");

	public EnvelopedData(String label) {
		super(label);
	}

	public void setVersion(Asn1Integer version) {
		this.version = version;
	}

	public RecipientInfos recipientInfos() {
		return recipientInfos;
	}

	/** null leaves no recipient */
	public void setRecipientInfos(RecipientInfos recipientInfos) {
		// An empty set stands in for null, so encode still writes a SET with no elements (bytes 31
		// 00).
		this.recipientInfos = recipientInfos != null ? recipientInfos : new RecipientInfos("recipientInfos");
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public byte[] encode() {
		return tlv(0x30, version.encode(), recipientInfos.encode(), encryptedContentInfo.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		// 0xA0 is the context [0] constructed tag. For elements [INTEGER, A0…, SET, SEQUENCE], i
		// is 2, the recipients come from index 2 and the content from 3; without it, they come
		// from 1 and 2.
		int i = tag(e.get(1)) == 0xA0 ? 2 : 1;
		version = new Asn1Integer("version");
		version.decode(e.get(0));
		recipientInfos = new RecipientInfos("recipientInfos");
		recipientInfos.decode(e.get(i));
		encryptedContentInfo = new EncryptedContentInfo("encryptedContentInfo");
		encryptedContentInfo.decode(e.get(i + 1));
	}
}
