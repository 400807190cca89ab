/*
 * Applies the RSA exponentiation with no padding or range check, and modPow always reduces the
 * result mod n. With n = 33, e = 3 and d = 7, m = 4 encrypts to 64 mod 33 = 31, and 31^7 mod 33 =
 * 4.
 */
package dorlato.envelope;

import java.math.BigInteger;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Raw RSA: m^e mod n and c^d mod n.
 */
public class RsaCipher {

    public static BigInteger encrypt(RSAPublicKey key, BigInteger m) {
        return m.modPow(key.getPublicExponent(), key.getModulus());
    }

    public static BigInteger decrypt(RSAPrivateKey key, BigInteger c) {
        return c.modPow(key.getPrivateExponent(), key.getModulus());
    }
}
