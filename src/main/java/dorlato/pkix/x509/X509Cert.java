package dorlato.pkix.x509;

import dorlato.asn1.x509.Certificate;

/**
 * X.509 certificate; the same as dorlato.asn1.x509.Certificate.
 */
public class X509Cert extends Certificate {

	public X509Cert(String label) {
		super(label);
	}
}
