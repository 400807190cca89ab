package dorlato.util;

/**
 * Hex text of byte arrays.
 */
public final class HexUtil {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	/** Upper-case hex with no separators. */
	public static String toString(byte[] b) {
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(DIGITS[(b[i] >> 4) & 0xF]).append(DIGITS[b[i] & 0xF]);
		}
		return sb.toString();
	}

	/** Hex of either case to bytes. */
	public static byte[] fromString(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/** Hex dump, 16 bytes a line, bytes separated by spaces. */
	public static String dumpString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			sb.append(DIGITS[(b[i] >> 4) & 0xF]).append(DIGITS[b[i] & 0xF]);
			sb.append(i % 16 == 15 || i == b.length - 1 ? '\n' : ' ');
		}
		return sb.toString();
	}
}
