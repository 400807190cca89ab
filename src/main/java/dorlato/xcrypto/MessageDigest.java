package dorlato.xcrypto;

/**
 * The name MessageDigest2 is also known by.
 */
public class MessageDigest extends MessageDigest2 {

	protected MessageDigest(String algorithm) {
		super(algorithm);
	}

	public static MessageDigest getInstance(String algorithm) {
		return new MessageDigest(algorithm);
	}
}
