/*
 * Static byte helpers. They pack a little-endian byte array into a long and back, turn hex text
 * into bytes, and turn bytes into uppercase hex text. A close helper logs an IOException through
 * SimpleLogger instead of throwing it.
 */
package com.talsara.xsync;

import java.io.Closeable;
import java.io.IOException;

public class Util {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * little endian 바이트 배열을 부호없는 정수로 변환한다.
	 */
	public static long byteToLittleEndian(byte[] b) {
		long value = 0;
		// Reads from the last byte down, so the first byte ends up lowest: {0x01, 0x02} gives
		// 0x0201. With more than eight bytes, the highest (last) bytes are shifted out.
		for (int i = b.length - 1; i >= 0; i--) {
			value = (value << 8) | (b[i] & 0xff);
		}
		return value;
	}

	public static byte[] longToLittleEndian(long value, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			// The unsigned shift writes the lowest byte first; size 2 with 0x0201 gives {0x01,
			// 0x02}. A size under eight drops the higher bytes.
			b[i] = (byte) (value >>> (8 * i));
		}
		return b;
	}

	public static byte[] parseHexaString(String hex) {
		// Pairs of characters are read; an odd trailing character is ignored.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static String dumpHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0f]).append(HEX[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				SimpleLogger.getInstance().error(c, "cannot close. " + e.getMessage());
			}
		}
	}
}
