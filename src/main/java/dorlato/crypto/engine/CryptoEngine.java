/*
 * Static helpers over the xcrypto wrappers: AES and SEED in CBC mode with PKCS5 padding,
 * password-derived SEED encryption, SHA-1 and MD5 digests, HMAC-SHA1, RSA encryption, SHA1withRSA
 * signatures, PBE protection and RSA key generation. Each helper builds a fresh cipher, digest,
 * MAC or signature on every call, so the only state shared between calls is the static random
 * generator. Streaming decryption runs in three steps on one Object: init returns it, update is
 * called any number of times, then doFinal is called once. Derived keys come from _kdf or
 * _kdf4profile, which iterate a hash and cut the key and IV from the last digests.
 */
package dorlato.crypto.engine;

import dorlato.asn1.codec.der.DerCodec;
import dorlato.envelope.PbeTool;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.MessageDigest2;
import dorlato.xcrypto.Mac;
import dorlato.xcrypto.ApprovedSecureRandom;
import dorlato.xcrypto.ApprovedKeyPairGenerator;
import dorlato.xcrypto.Signature;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoEngine {

	/**
	 * Single generator shared by _pbeEncrypt, _prngNextBytes and generateKeyPair, created once
	 * when the class loads.
	 */
	private static ApprovedSecureRandom secureRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");

	/**
	 * One-shot AES-CBC decryption of data[offset, offset + length). The key length selects the AES
	 * variant, the IV must be 16 bytes, and bad padding after decryption raises
	 * BadPaddingException.
	 */
	protected static byte[] _aes_decrypt(byte key_data[], byte iv_data[], byte[] data, int offset, int length)
			throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		SecretKeySpec key = new SecretKeySpec(key_data, "AES");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		return cipher.doFinal(data, offset, length);
	}

	/**
	 * Starts a streaming AES-CBC decryption and returns the initialised cipher as an Object. Feed
	 * chunks with _block_decrypt_update and finish with _block_decrypt_doFinal, which removes the
	 * padding.
	 */
	protected static Object _aes_decrypt_init(byte key_data[], byte iv_data[]) throws CloneNotSupportedException,
			InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKeySpec key = new SecretKeySpec(key_data, "AES");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		return cipher;
	}

	/**
	 * Mirror of _aes_decrypt. PKCS5 padding adds 1 to 16 bytes, so 20 input bytes give 32 output
	 * bytes and 32 input bytes give 48.
	 */
	protected static byte[] _aes_encrypt(byte key_data[], byte iv_data[], byte[] data, int offset, int length)
			throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		SecretKeySpec key = new SecretKeySpec(key_data, "AES");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		return cipher.doFinal(data, offset, length);
	}

	/**
	 * Ends a stream begun by _aes_decrypt_init or _seed_decrypt_init; any other Object fails the
	 * cast with ClassCastException.
	 */
	protected static byte[] _block_decrypt_doFinal(Object obj, byte[] data, int offset, int length)
			throws CloneNotSupportedException, BadPaddingException, IllegalBlockSizeException {
		Cipher2 cipher = (Cipher2) obj;

		return cipher.doFinal(data, offset, length);
	}

	/**
	 * Output for a chunk depends on bytes the cipher has buffered, so the plaintext is the
	 * concatenation of every update result followed by the doFinal result.
	 */
	protected static byte[] _block_decrypt_update(Object obj, byte[] data, int offset, int length)
			throws CloneNotSupportedException {

		Cipher2 cipher = (Cipher2) obj;

		return cipher.update(data, offset, length);
	}

	/**
	 * Key and IV are re-derived from password and salt through _kdf, so only the pair used with
	 * _encrypt recovers the data.
	 */
	protected static byte[] _decrypt(String password, String salt, byte[] data) throws CloneNotSupportedException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		byte[] derived = _kdf(password, salt);

		// The first 16 derived bytes are the SEED key and the remainder is the IV, following the
		// layout _kdf returns.
		byte[] key_data = BytesUtil.subBytes(derived, 0, 16);

		byte[] iv_data = BytesUtil.subBytes(derived, 16);

		SecretKeySpec key = new SecretKeySpec(key_data, "SEED");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("SEED/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		return cipher.doFinal(data);
	}

	/**
	 * Key and IV depend only on password and salt, so equal password, salt and data give equal
	 * ciphertext.
	 */
	protected static byte[] _encrypt(String password, String salt, byte[] data) throws CloneNotSupportedException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		byte[] derived = _kdf(password, salt);

		byte[] key_data = BytesUtil.subBytes(derived, 0, 16);

		byte[] iv_data = BytesUtil.subBytes(derived, 16);

		SecretKeySpec key = new SecretKeySpec(key_data, "SEED");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("SEED/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		return cipher.doFinal(data);
	}

	/**
	 * Hashes key and salt 1024 times with SHA-1; returns 16 key bytes followed by 16 IV bytes.
	 */
	protected static byte[] _kdf(String key, String salt) {
		StringBuffer sbuf = new StringBuffer();

		sbuf.append(key).append(salt);

		// Key is followed by salt, then encoded with the platform default charset, so derivation
		// for non-ASCII input depends on that setting.
		byte[] data = sbuf.toString().getBytes();

		MessageDigest2 digest = MessageDigest2.forAlgorithm("SHA-1");

		byte[] dKey = null;

		// Each round hashes the previous 20-byte digest; after 1024 rounds dKey holds the last one
		// and is non-null because the loop body runs.
		for (int i = 0; i < 1024; i++) {
			dKey = digest.digest(data);

			data = dKey;
		}

		byte[] derived = null;

		byte[] mSeed = BytesUtil.subBytes(dKey, 0, 16);

		// The IV comes from one more SHA-1 round over dKey, cut from 20 bytes to 16; the key
		// likewise keeps the first 16 bytes of dKey.
		byte[] mIV = BytesUtil.subBytes(digest.digest(dKey), 0, 16);

		derived = BytesUtil.add(mSeed, mIV);

		return derived;
	}

	/**
	 * Hashes the data 1024 times with MD5; returns { key, iv } of 16 bytes each.
	 */
	protected static Object[] _kdf4profile(byte data[]) {
		// Unlike _kdf, this uses MD5 and returns key and IV as separate elements 0 and 1, which
		// callers cast back to byte[].
		byte[] mSeed = new byte[16];
		byte[] mIV = new byte[16];
		MessageDigest2 mdAlgorithm = MessageDigest2.forAlgorithm("MD5");
		byte[] digest = mdAlgorithm.digest(data);

		// Starts at 1 because the first digest is taken above, giving 1024 MD5 rounds in total.
		for (int i = 1; i < 1024; i++) {
			digest = mdAlgorithm.digest(digest);
		}

		System.arraycopy(digest, 0, mSeed, 0, 16);
		// MD5 digests are exactly 16 bytes, so both copies take whole digests; the IV is the
		// 1025th digest.
		System.arraycopy(mdAlgorithm.digest(digest), 0, mIV, 0, 16);

		return (new Object[] { mSeed, mIV });
	}

	/**
	 * HMAC-SHA1 over the whole data array, giving 20 bytes whatever the key length.
	 */
	protected static byte[] _mac(byte key_data[], byte[] data) throws InvalidAlgorithmParameterException,
			InvalidKeyException {

		SecretKeySpec key = new SecretKeySpec(key_data, "HmacSHA1");

		Mac mac = Mac.forAlgorithm("HmacSHA1");

		mac.init(key);

		return mac.doFinal(data);
	}

	protected static byte[] _md5_digest(byte[] data) {
		// Covers the whole array; null data throws NullPointerException at data.length before any
		// hashing.
		return _md5_digest(data, 0, data.length);
	}

	protected static byte[] _md5_digest(byte[] data, int offset, int length) {
		MessageDigest2 mdAlgorithm = MessageDigest2.forAlgorithm("MD5");
		mdAlgorithm.update(data, offset, length);
		return mdAlgorithm.digest();
	}

	/**
	 * Delegates fully to PbeTool, with the password as the only other input.
	 */
	protected static Object[] _pbeDecrypt(String password, byte[] data) {
		PbeTool aes = new PbeTool(password);
		return aes.decryptPrivateKeyInfo(data);
	}

	protected static byte[] _pbeEncrypt(String password, byte[] data) {
		// A fresh random 16-byte salt on each call makes two encryptions of the same data under
		// one password differ.
		byte[] mfkdSalt = new byte[16];
		secureRandom.nextBytes(mfkdSalt);
		PbeTool aes = new PbeTool(password);
		return aes.encryptWithDefault(data, mfkdSalt);
	}

	/**
	 * n of 0 returns an empty array, and a negative n throws NegativeArraySizeException.
	 */
	protected static byte[] _prngNextBytes(int n) {
		byte[] r = new byte[n];
		secureRandom.nextBytes(r);
		return r;
	}

	protected static byte[] _rsa_decrypt(PrivateKey key, byte[] data)
			throws CloneNotSupportedException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		// The transformation names no mode or padding, so provider defaults apply and _rsa_encrypt
		// uses the same ones.
		Cipher2 cipher = Cipher2.forAlgorithm("RSA");

		cipher.init(Cipher.DECRYPT_MODE, key);

		return cipher.doFinal(data);
	}

	protected static byte[] _rsa_encrypt(PublicKey key, byte[] data)
			throws CloneNotSupportedException, InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException {
		Cipher2 cipher = Cipher2.forAlgorithm("RSA");

		cipher.init(Cipher.ENCRYPT_MODE, key);

		return cipher.doFinal(data);
	}

	protected static byte[] _seed_decrypt(byte key_data[], byte iv_data[], byte[] data, int offset, int length)
			throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		SecretKeySpec key = new SecretKeySpec(key_data, "SEED");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("SEED/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		return cipher.doFinal(data, offset, length);
	}

	protected static Object _seed_decrypt_init(byte key_data[], byte iv_data[]) throws CloneNotSupportedException,
			InvalidAlgorithmParameterException, InvalidKeyException {
		SecretKeySpec key = new SecretKeySpec(key_data, "SEED");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("SEED/CBC/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, key, iv);

		return cipher;
	}

	protected static byte[] _seed_encrypt(byte key_data[], byte iv_data[], byte[] data, int offset, int length)
			throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		SecretKeySpec key = new SecretKeySpec(key_data, "SEED");

		IvParameterSpec iv = new IvParameterSpec(iv_data);

		Cipher2 cipher = Cipher2.forAlgorithm("SEED/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		return cipher.doFinal(data, offset, length);
	}

	protected static byte[] _sha1_digest(byte[] data) {
		return _sha1_digest(data, 0, data.length);
	}

	protected static byte[] _sha1_digest(byte[] data, int offset, int length) {
		MessageDigest2 mdAlgorithm = MessageDigest2.forAlgorithm("SHA-1");
		mdAlgorithm.update(data, offset, length);
		return mdAlgorithm.digest();
	}

	protected static byte[] _sign(PrivateKey key, byte[] data, int offset, int length) throws InvalidKeyException,
			SignatureException {
		// Signs data[offset, offset + length) with SHA1withRSA; _verify must be given the same
		// byte range for the signature to match.
		Signature s = Signature.forAlgorithm("SHA1withRSA");

		s.init(key);

		s.update(data, offset, length);

		return s.sign();
	}

	protected static boolean _verify(PublicKey key, byte[] data, int offset, int length, byte[] sign)
			throws InvalidKeyException, SignatureException {
		// A fresh verifier per call reports whether sign matches that range under key.
		Signature s = Signature.forAlgorithm("SHA1withRSA");

		s.init(key);

		s.update(data, offset, length);

		return s.verify(sign);
	}

	/**
	 * Returns { encoded public key, encoded private key }; the private key encoding is obtained by
	 * wrapping it under a random SEED key and decrypting the result again.
	 */
	public static Object[] generateKeyPair() throws CloneNotSupportedException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
		// Generates a 2048-bit RSA pair; the random SEED key made below exists only inside this
		// call.
		ApprovedKeyPairGenerator gen = ApprovedKeyPairGenerator.forAlgorithm("RSA");

		gen.initializeWithSize(2048);

		KeyPair pair = gen.generateKeyPair();

		PublicKey pubKey = pair.getPublic();
		PrivateKey privKey = pair.getPrivate();

		byte[] key_data = new byte[16];

		secureRandom.nextBytes(key_data);

		SecretKeySpec skey = new SecretKeySpec(key_data, "SEED");
		// ECB takes no IV, so skey alone configures both the wrap cipher and the decrypt cipher.
		Cipher2 wcipher = Cipher2.forAlgorithm("SEED/ECB/PKCS5Padding");

		wcipher.init(Cipher.WRAP_MODE, skey);

		byte[] wdata = wcipher.wrap(privKey);
		Cipher2 ucipher = Cipher2.forAlgorithm("SEED/ECB/PKCS5Padding");

		ucipher.init(Cipher.DECRYPT_MODE, skey);

		// Plain DECRYPT_MODE on the wrapped bytes returns the raw private key encoding rather than
		// a key object.
		byte[] kdata = ucipher.doFinal(wdata);

		return (new Object[] { pubKey.getEncoded(), kdata });
	}

	/**
	 * Decodes der_enc with the DER codec and passes the decoded value, which must be a byte array
	 * or the cast throws ClassCastException, to RSAPrivateKeyDorlato.
	 */
	public static RSAPrivateKey getRSAPrivateKey(byte der_enc[]) {
		DerCodec enc = new DerCodec("pki");
		enc.decode(der_enc);
		byte[] rsa_private_key = (byte[]) enc.getResult().getValue();
		return new RSAPrivateKeyDorlato(rsa_private_key);
	}
}
