/*
 * Encodes and decodes the CMS EncryptedData sequence of a version and one EncryptedContentInfo,
 * read by position. Elements after the second are ignored on decode and never written.
 */
package dorlato.asn1.cms;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.primitive.Asn1Integer;

import java.util.List;

/**
 * EncryptedData ::= SEQUENCE { version INTEGER, encryptedContentInfo EncryptedContentInfo }.
 */
public class EncryptedData extends Asn1Type {

	private Asn1Integer version = new Asn1Integer("version");
	private EncryptedContentInfo encryptedContentInfo = newContentInfo();

	public EncryptedData(String label) {
		super(label);
	}

	/**
	 * Subclasses can override this to supply their own EncryptedContentInfo. It runs during field
	 * initialization, before a subclass's own fields are set, and again on every decode.
	 */
	protected EncryptedContentInfo newContentInfo() {
		return new EncryptedContentInfo("encryptedContentInfo");
	}

	public void setVersion(Asn1Integer version) {
		this.version = version;
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return encryptedContentInfo;
	}

	public void setEncryptedContentInfo(EncryptedContentInfo encryptedContentInfo) {
		this.encryptedContentInfo = encryptedContentInfo;
	}

	public byte[] encode() {
		return tlv(0x30, version.encode(), encryptedContentInfo.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		version = new Asn1Integer("version");
		version.decode(e.get(0));
		encryptedContentInfo = newContentInfo();
		encryptedContentInfo.decode(e.get(1));
	}
}
