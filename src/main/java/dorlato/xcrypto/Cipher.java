package dorlato.xcrypto;

/**
 * The name Cipher2 is also known by.
 */
public class Cipher extends Cipher2 {

	protected Cipher(String algorithm) {
		super(algorithm);
	}

	public static Cipher getInstance(String algorithm) {
		return new Cipher(algorithm);
	}
}
