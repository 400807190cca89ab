package dorlato.asn1.pkcs7;

/**
 * EncryptedData; the same as dorlato.asn1.cms.EncryptedData, with PKCS#7 content info.
 */
public class EncryptedData extends dorlato.asn1.cms.EncryptedData {

	public EncryptedData(String label) {
		super(label);
	}

	protected EncryptedContentInfo newContentInfo() {
		return new EncryptedContentInfo("encryptedContentInfo");
	}

	public EncryptedContentInfo getEncryptedContentInfo() {
		return (EncryptedContentInfo) super.getEncryptedContentInfo();
	}
}
