/*
 * Generates an RSA pair with Bouncy Castle. The private key is built by encoding the CRT values as
 * a DER PKCS#1 RSAPrivateKey and parsing that back through RSAPrivateCrtKeyDorlato; the public key
 * is built from n and e. The last pair is kept, so getPublic and getPrivate return null until
 * generateKeyPair has run once.
 */
package dorlato.jce.provider.rsa;

import dorlato.xcrypto.KeyPairEngine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * RSA key pairs with public exponent 65537; the keys encode as X.509 and PKCS#8.
 */
public class RsaKeyPairGeneratorImpl implements KeyPairEngine {

	/**
	 * Used when initialize is never called.
	 */
	private int keysize = 1024;
	private SecureRandom random;
	private KeyPair keyPair;

	public void initialize(int keysize, SecureRandom random) {
		this.keysize = keysize;
		this.random = random;
	}

	public KeyPair generateKeyPair() {
		RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
		// 100 is the prime-test certainty passed to the generator.
		generator.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, keysize, 100));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		RSAPrivateCrtKeyParameters k = (RSAPrivateCrtKeyParameters) pair.getPrivate();
		try {
			// The fields follow PKCS#1 order: n, e, d, p, q, d mod (p-1), d mod (q-1), and q^-1
			// mod p.
			byte[] pkcs1 = new org.bouncycastle.asn1.pkcs.RSAPrivateKey(k.getModulus(), k.getPublicExponent(),
					k.getExponent(), k.getP(), k.getQ(), k.getDP(), k.getDQ(), k.getQInv()).getEncoded();
			keyPair = new KeyPair(new RSAPublicKeyDorlato(k.getModulus(), k.getPublicExponent()),
					new RSAPrivateCrtKeyDorlato(new ByteArrayInputStream(pkcs1)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Each call makes a new pair and replaces the stored one.
		return keyPair;
	}

	public PublicKey getPublic() {
		return keyPair == null ? null : keyPair.getPublic();
	}

	public PrivateKey getPrivate() {
		return keyPair == null ? null : keyPair.getPrivate();
	}
}
