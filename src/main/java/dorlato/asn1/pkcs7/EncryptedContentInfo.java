package dorlato.asn1.pkcs7;

/**
 * EncryptedContentInfo; the same as dorlato.asn1.cms.EncryptedContentInfo.
 */
public class EncryptedContentInfo extends dorlato.asn1.cms.EncryptedContentInfo {

	public EncryptedContentInfo(String label) {
		super(label);
	}
}
