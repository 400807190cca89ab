package dorlato.xcrypto;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

/**
 * Key pair generator behind an ApprovedKeyPairGenerator. getPublic and getPrivate return the keys
 * of the last generated pair.
 */
public interface KeyPairEngine {

	public void initialize(int keysize, SecureRandom random);

	public PublicKey getPublic();

	public PrivateKey getPrivate();

	public KeyPair generateKeyPair();
}
