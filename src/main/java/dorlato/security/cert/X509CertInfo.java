package dorlato.security.cert;

import dorlato.asn1.x509.Certificate;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * What a DER X.509 certificate says of its subject.
 */
public class X509CertInfo {

	private final Certificate certificate = new Certificate("certificate");

	public X509CertInfo(byte[] encoded) throws CertInfoException {
		try {
			certificate.decode(encoded);
		} catch (RuntimeException e) {
			throw new CertInfoException("invalid certificate", e);
		}
	}

	/** the subject name, as RFC 4519 text */
	public String getSubjectDN() {
		return X500Name.getInstance(certificate.tbsCertificate().subject().value()).toString();
	}

	/** the subject's PKCS#1 RSAPublicKey bytes */
	public byte[] getPublicKey() {
		return (byte[]) certificate.tbsCertificate().subjectPublicKeyInfo().subjectPublicKey().value();
	}
}
