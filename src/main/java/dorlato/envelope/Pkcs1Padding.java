/*
 * Builds and strips PKCS#1 v1.5 type-2 blocks whose length is the byte length of an RSA modulus.
 * getInstance derives that length, pad fills a block around a message, and unpad checks a block of
 * the same length and returns the message.
 */
package dorlato.envelope;

import java.security.SecureRandom;
import java.security.interfaces.RSAKey;

/**
 * PKCS#1 v1.5 encryption block of a key's length: 00 02 PS 00 D, PS being random non-zero octets.
 */
public class Pkcs1Padding {

    private final int length;

    private Pkcs1Padding(int length) {
        this.length = length;
    }

    public static Pkcs1Padding getInstance(RSAKey key) {
        // Rounds bits up to bytes: a 2048-bit modulus gives 256, and so does a 2047-bit one.
        return new Pkcs1Padding((key.getModulus().bitLength() + 7) / 8);
    }

    public byte[] pad(byte[] data, SecureRandom random) {
        // Eleven bytes go to 00 02, at least eight padding bytes and the 00 separator, so a
        // 256-byte block carries at most 245 bytes.
        if (data.length > length - 11) {
            throw new IllegalArgumentException("data too long for the key: " + data.length);
        }
        byte[] block = new byte[length];
        block[1] = 2;
        // Zero draws are retried so no padding byte can be taken for the separator; the separator
        // itself stays zero from the new array.
        for (int i = 2; i < length - data.length - 1; i++) {
            do {
                block[i] = (byte) random.nextInt(256);
            } while (block[i] == 0);
        }
        System.arraycopy(data, 0, block, length - data.length, data.length);
        return block;
    }

    public byte[] unpad(byte[] block) {
        int i = 2;
        while (i < block.length && block[i] != 0) {
            i++;
        }
        // i < 10 rejects padding shorter than eight bytes (indexes 2 to 9), and i == block.length
        // means no separator was found.
        if (block.length != length || block[0] != 0 || block[1] != 2 || i < 10 || i == block.length) {
            throw new IllegalArgumentException("invalid PKCS#1 block");
        }
        byte[] data = new byte[block.length - i - 1];
        System.arraycopy(block, i + 1, data, 0, data.length);
        return data;
    }
}
