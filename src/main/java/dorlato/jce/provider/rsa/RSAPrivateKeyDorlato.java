/*
 * Keeps modulus and private exponent in their own fields whichever constructor ran, so getModulus
 * and getPrivateExponent never consult pkcs1; pkcs1 serves only getFormat, getEncoded and
 * subclasses that read the CRT values.
 */
package dorlato.jce.provider.rsa;

import java.io.IOException;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * RSA private key, from its PKCS#1 RSAPrivateKey encoding or from n and d. Encodes as PKCS#8
 * PrivateKeyInfo when made from its encoding, otherwise not at all.
 */
public class RSAPrivateKeyDorlato implements RSAPrivateKey {
	private static final long serialVersionUID = 1L;

	/**
	 * Null exactly when the key was built from n and d.
	 */
	protected final org.bouncycastle.asn1.pkcs.RSAPrivateKey pkcs1;
	private final BigInteger modulus;
	private final BigInteger privateExponent;

	public RSAPrivateKeyDorlato(byte[] pkcs1) {
		this.pkcs1 = org.bouncycastle.asn1.pkcs.RSAPrivateKey.getInstance(pkcs1);
		this.modulus = this.pkcs1.getModulus();
		this.privateExponent = this.pkcs1.getPrivateExponent();
	}

	public RSAPrivateKeyDorlato(BigInteger modulus, BigInteger privateExponent) {
		this.pkcs1 = null;
		this.modulus = modulus;
		this.privateExponent = privateExponent;
	}

	public BigInteger getModulus() {
		return modulus;
	}

	public BigInteger getPrivateExponent() {
		return privateExponent;
	}

	public String getAlgorithm() {
		return "RSA";
	}

	public String getFormat() {
		return pkcs1 == null ? null : "PKCS#8";
	}

	public byte[] getEncoded() {
		if (pkcs1 == null) {
			return null;
		}
		try {
			// The PKCS#8 wrapper names rsaEncryption with NULL parameters and carries the PKCS#1
			// structure as the private key.
			return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), pkcs1)
					.getEncoded();
		} catch (IOException e) {
			// An IOException from encoding becomes an unchecked IllegalStateException, since
			// getEncoded declares no checked exception.
			throw new IllegalStateException(e);
		}
	}
}
