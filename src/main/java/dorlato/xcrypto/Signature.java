/*
 * Wraps a java.security.Signature. Names containing WITHKCDSA after the first character go to
 * KcdsaSignature, and all others are looked up in the Bouncy Castle provider shared with Cipher2.
 * Every call passes straight through, so initSign or initVerify must come before update, sign or
 * verify.
 */
package dorlato.xcrypto;

import dorlato.jce.provider.kcdsa.KcdsaSignature;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

/**
 * Signature: SHA1withRSA, MD5withRSA, SHA1withRSAandMGF1 (PSS), SHA1withKCDSA, HAS160withKCDSA.
 */
public class Signature {

	private final java.security.Signature signature;

	private Signature(String algorithm) {
		// "SHA1withKCDSA" gives with = 4, so KcdsaSignature gets the digest name "SHA1"; an
		// unknown name throws IllegalArgumentException.
		int with = algorithm.toUpperCase().indexOf("WITHKCDSA");
		try {
			signature = with > 0 ? new KcdsaSignature(algorithm, algorithm.substring(0, with))
					: java.security.Signature.getInstance(algorithm, Cipher2.PROVIDER);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm, e);
		}
	}

	public static Signature getInstance(String algorithm) {
		return new Signature(algorithm);
	}

	public static Signature forAlgorithm(String algorithm) {
		return new Signature(algorithm);
	}

	public void initSign(PrivateKey key) throws InvalidKeyException {
		signature.initSign(key);
	}

	public void initVerify(PublicKey key) throws InvalidKeyException {
		signature.initVerify(key);
	}

	/**
	 * These overloads choose signing or verifying by the key's declared type.
	 */
	public void init(PrivateKey key) throws InvalidKeyException {
		initSign(key);
	}

	public void init(PublicKey key) throws InvalidKeyException {
		initVerify(key);
	}

	public void update(byte[] data) throws SignatureException {
		signature.update(data);
	}

	public void update(byte[] data, int offset, int len) throws SignatureException {
		signature.update(data, offset, len);
	}

	public byte[] sign() throws SignatureException {
		return signature.sign();
	}

	public boolean verify(byte[] sig) throws SignatureException {
		return signature.verify(sig);
	}
}
