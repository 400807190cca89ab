package dorlato.util;

/**
 * Base64 text of byte arrays.
 */
public final class Base64 {

	/** One line, no line breaks. */
	public static String encode(byte[] b) {
		return java.util.Base64.getEncoder().encodeToString(b);
	}

	/** Line breaks in the text are skipped. */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
