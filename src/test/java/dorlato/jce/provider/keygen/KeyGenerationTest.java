/*
 * Checks the provider's key generators. RSA and KCDSA pairs must give signatures that verify over
 * the signed message and fail over a one-letter change. RSA encodings must reload through the
 * standard KeyFactory, and symmetric generators must yield keys of the requested byte length. It
 * also checks that the approved generator factory refuses RSA, and that a secret-key generator
 * rejects use before init and a size it does not take.
 */
package dorlato.jce.provider.keygen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.jce.provider.kcdsa.KcdsaKeyPairGenerator;
import dorlato.jce.provider.rsa.RsaKeyPairGeneratorImpl;
import dorlato.xcrypto.AccessDeniedException;
import dorlato.xcrypto.ApprovedKeyPairGenerator;
import dorlato.xcrypto.Signature;

import java.security.InvalidParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.junit.Test;

public class KeyGenerationTest {

	/**
	 * Signs one array with the private key and verifies the signature over a second array with the
	 * public key. Separate Signature instances keep the two states apart, so equal arrays should
	 * give true and differing arrays false.
	 */
	private static boolean signAndVerify(String algorithm, KeyPair pair, byte[] signed, byte[] verified) throws Exception {
		Signature signer = Signature.getInstance(algorithm);
		signer.initSign(pair.getPrivate());
		signer.update(signed);
		byte[] sig = signer.sign();
		Signature verifier = Signature.getInstance(algorithm);
		verifier.initVerify(pair.getPublic());
		verifier.update(verified);
		return verifier.verify(sig);
	}

	@Test
	public void generatedKeyPairsSignAndVerify() throws Exception {
		byte[] message = "message".getBytes();
		RsaKeyPairGeneratorImpl rsa = new RsaKeyPairGeneratorImpl();
		rsa.initialize(1024, new SecureRandom());
		KeyPair rsaPair = rsa.generateKeyPair();
		assertTrue(signAndVerify("SHA1withRSA", rsaPair, message, message));
		assertFalse(signAndVerify("SHA1withRSA", rsaPair, message, "massage".getBytes()));
		KeyFactory factory = KeyFactory.getInstance("RSA");
		// The re-decoded X.509 public encoding is checked only by length; the PKCS#8 private
		// decoding below passes as long as it throws nothing.
		assertEquals(rsaPair.getPublic().getEncoded().length,
				factory.generatePublic(new X509EncodedKeySpec(rsaPair.getPublic().getEncoded())).getEncoded().length);
		factory.generatePrivate(new PKCS8EncodedKeySpec(rsaPair.getPrivate().getEncoded()));

		KcdsaKeyPairGenerator kcdsa = new KcdsaKeyPairGenerator();
		kcdsa.initialize(512, new SecureRandom());
		KeyPair kcdsaPair = kcdsa.generateKeyPair();
		assertTrue(signAndVerify("HAS160withKCDSA", kcdsaPair, message, message));
		// The mismatched case names a different digest than the matching one, so it also runs
		// SHA1withKCDSA over a key from the same generator.
		assertFalse(signAndVerify("SHA1withKCDSA", kcdsaPair, message, "massage".getBytes()));

		// Asking the approved factory triggers the module power-up, which this suite expects to
		// end in AccessDeniedException, as PowerUpTest also asserts.
		try {
			ApprovedKeyPairGenerator.forAlgorithm("RSA");
			fail();
		} catch (AccessDeniedException e) {
			// the power-up fails at DSA-RNG-ARIA
		}
	}

	@Test
	public void secretKeysHaveTheAskedSize() throws Exception {
		SeedKeyGenerator seed = new SeedKeyGenerator();
		seed.engineInit(128, new SecureRandom());
		// Sizes are given in bits and the material is read in bytes: 128 bits gives 16 bytes, 256
		// gives 32 and 192 gives 24.
		assertEquals(16, ((ProtectedSecretKey) seed.engineGenerateKey()).getKeyMaterial().length);
		AriaKeyGenerator aria = new AriaKeyGenerator();
		aria.engineInit(256, new SecureRandom());
		assertEquals(32, ((ProtectedSecretKey) aria.engineGenerateKey()).getKeyMaterial().length);
		RijndaelKeyGenerator rijndael = new RijndaelKeyGenerator();
		// With no explicit size the Rijndael generator is expected to produce 256 bits, hence the
		// 32-byte key.
		rijndael.engineInit(new SecureRandom());
		assertEquals(32, rijndael.engineGenerateKey().getEncoded().length);
		rijndael.engineInit(192, new SecureRandom());
		assertEquals(24, rijndael.engineGenerateKey().getEncoded().length);

		try {
			new SeedKeyGenerator().engineGenerateKey();
			fail();
		} catch (IllegalStateException e) {
			// not initialized
		}
		// The already initialized SEED generator must still reject a 256-bit size with
		// InvalidParameterException.
		try {
			seed.engineInit(256, new SecureRandom());
			fail();
		} catch (InvalidParameterException e) {
			// SEED keys are 128 bits
		}
	}
}
