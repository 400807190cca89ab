package dorlato.asn1.codec.der;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.pkcs.pkcs8.PkiContainer;

/**
 * Decodes a DER structure of a named type and gives its result: for "pki", a PKCS#8 PrivateKeyInfo,
 * the private key octets.
 */
public class DerCodec {

	private final String type;
	private Asn1Type result;

	public DerCodec(String type) {
		this.type = type;
	}

	public void decode(byte[] der) {
		if (!type.equals("pki")) {
			throw new IllegalArgumentException("unsupported type: " + type);
		}
		PkiContainer pki = new PkiContainer(type);
		pki.decode(der);
		result = pki.getPrivateKey();
	}

	public Asn1Type getResult() {
		return result;
	}
}
