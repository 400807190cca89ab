/*
 * Holds an RSA modulus and public exponent. They are either given directly or parsed through
 * Bouncy Castle from a DER PKCS#1 RSAPublicKey sequence, and getEncoded writes them back out as a
 * DER X.509 SubjectPublicKeyInfo.
 */
package dorlato.jce.provider.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * RSA public key, from its PKCS#1 RSAPublicKey encoding or from n and e. Encodes as X.509
 * SubjectPublicKeyInfo.
 */
public class RSAPublicKeyDorlato implements RSAPublicKey {
	private static final long serialVersionUID = 1L;

	private final BigInteger modulus;
	private final BigInteger publicExponent;

	public RSAPublicKeyDorlato(byte[] pkcs1) {
		// The bytes must be the bare PKCS#1 sequence of modulus and exponent, such as
		// X509CertInfo.getPublicKey returns, not a whole SubjectPublicKeyInfo.
		this(org.bouncycastle.asn1.pkcs.RSAPublicKey.getInstance(pkcs1));
	}

	private RSAPublicKeyDorlato(org.bouncycastle.asn1.pkcs.RSAPublicKey key) {
		this(key.getModulus(), key.getPublicExponent());
	}

	/**
	 * Both values are stored as given, with no range or null check.
	 */
	public RSAPublicKeyDorlato(BigInteger modulus, BigInteger publicExponent) {
		this.modulus = modulus;
		this.publicExponent = publicExponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPublicExponent() {
		return publicExponent;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return "X.509";
	}

	public byte[] getEncoded() {
		try {
			// The algorithm is rsaEncryption with NULL parameters, and a new array is built on
			// each call.
			return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
					new org.bouncycastle.asn1.pkcs.RSAPublicKey(modulus, publicExponent)).getEncoded();
		} catch (IOException e) {
			// The checked IOException is rethrown unchecked, so callers of getEncoded handle no
			// checked exception.
			throw new IllegalStateException(e);
		}
	}
}
