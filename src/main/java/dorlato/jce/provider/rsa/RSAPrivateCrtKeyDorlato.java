/*
 * Reads one ASN.1 object from a stream, re-encodes it, and hands the bytes to the PKCS#1 parsing
 * constructor of RSAPrivateKeyDorlato. The CRT getters then read straight from the parsed
 * structure.
 */
package dorlato.jce.provider.rsa;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.interfaces.RSAPrivateCrtKey;

import org.bouncycastle.asn1.ASN1InputStream;

/**
 * RSA private key with its CRT values, read from a PKCS#1 RSAPrivateKey encoding.
 */
public class RSAPrivateCrtKeyDorlato extends RSAPrivateKeyDorlato implements RSAPrivateCrtKey {
	private static final long serialVersionUID = 1L;

	public RSAPrivateCrtKeyDorlato(InputStream in) {
		super(read(in));
	}

	private static byte[] read(InputStream in) {
		try {
			return new ASN1InputStream(in).readObject().getEncoded();
		} catch (IOException e) {
			// A read failure becomes an unchecked IllegalArgumentException with the IOException
			// kept as cause.
			throw new IllegalArgumentException("invalid RSA private key: " + e.getMessage(), e);
		}
	}

	public BigInteger getPublicExponent() {
		// pkcs1 is never null here, because the only constructor goes through the parsing
		// constructor.
		return pkcs1.getPublicExponent();
	}

	public BigInteger getPrimeP() {
		return pkcs1.getPrime1();
	}

	public BigInteger getPrimeQ() {
		return pkcs1.getPrime2();
	}

	public BigInteger getPrimeExponentP() {
		return pkcs1.getExponent1();
	}

	public BigInteger getPrimeExponentQ() {
		return pkcs1.getExponent2();
	}

	public BigInteger getCrtCoefficient() {
		return pkcs1.getCoefficient();
	}
}
