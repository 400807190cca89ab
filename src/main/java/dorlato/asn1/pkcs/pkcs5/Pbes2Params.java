/*
 * Encodes and decodes PBES2 parameters: a key-derivation AlgorithmIdentifier followed by an
 * encryption-scheme one. Each is decoded by position into a fresh AlgorithmId.
 */
package dorlato.asn1.pkcs.pkcs5;

import dorlato.asn1.Asn1Type;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.asn1.x509.AlgorithmIdentifier;

import java.util.List;

/**
 * PBES2-params ::= SEQUENCE { keyDerivationFunc AlgorithmIdentifier, encryptionScheme
 * AlgorithmIdentifier }.
 */
public class Pbes2Params extends Asn1Type {

	private AlgorithmIdentifier keyDerivationFunc = new AlgorithmId("keyDerivationFunc");
	private AlgorithmIdentifier encryptionScheme = new AlgorithmId("encryptionScheme");

	public Pbes2Params(String label) {
		super(label);
	}

	public AlgorithmId getKeyDerivationFunc() {
		// Both getters cast to AlgorithmId; if a setter was given another AlgorithmIdentifier
		// subtype, they throw ClassCastException.
		return (AlgorithmId) keyDerivationFunc;
	}

	public void setKeyDerivationFunc(AlgorithmIdentifier keyDerivationFunc) {
		this.keyDerivationFunc = keyDerivationFunc;
	}

	public AlgorithmId getEncryptionScheme() {
		return (AlgorithmId) encryptionScheme;
	}

	public void setEncryptionScheme(AlgorithmIdentifier encryptionScheme) {
		this.encryptionScheme = encryptionScheme;
	}

	public byte[] encode() {
		// The derivation function must come first, because decode reads it from index 0 and the
		// scheme from index 1.
		return tlv(0x30, keyDerivationFunc.encode(), encryptionScheme.encode());
	}

	public void decode(byte[] tlv) {
		List<byte[]> e = elements(tlv);
		keyDerivationFunc = new AlgorithmId("keyDerivationFunc");
		keyDerivationFunc.decode(e.get(0));
		encryptionScheme = new AlgorithmId("encryptionScheme");
		encryptionScheme.decode(e.get(1));
	}
}
