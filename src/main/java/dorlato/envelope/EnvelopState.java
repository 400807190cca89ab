/*
 * Groups the settings CmsEnvelope reads: algorithm names, the content type OID, the key-encryption
 * AlgorithmId, the own certificate in two forms and the private key.
 */
package dorlato.envelope;

import dorlato.asn1.x509.AlgorithmId;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

// settings cached per label by CmsEnvelope.saveState() and cloned by CmsEnvelope.create()
class EnvelopState implements Cloneable{
    String keyAlg;
    PrivateKey privateKey;
    dorlato.asn1.x509.Certificate cert;
    X509Certificate x509Cert;
    AlgorithmId keyEncAlgId;
    String contentAlg, contentType;

    final CmsEnvelope owner;//cloning에서ref copy
    EnvelopState(CmsEnvelope owner) {
        this.owner = owner;
    }

    /**
     * Called only for a label without cached state; sets the content type to id-data and key
     * encryption to rsaEncryption.
     */
    void initDefaults() {
        this.contentType = "1.2.840.113549.1.7.1";//data for CMS
        this.contentAlg = CmsEnvelope.defaultContentAlg;
        this.keyAlg = CmsEnvelope.defaultKeyAlg;
        this.keyEncAlgId = AlgorithmId.create("kencAlgid", "1.2.840.113549.1.1.1");//rsaEncryption
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();

    }
}
