/*
 * Checks that RSA-OAEP encryption through dorlato.xcrypto.Cipher is undone by decryption with the
 * matching private key. The keys are built from a modulus and two exponents kept as hex strings
 * and BigInteger fields, not from encoded blobs. The private key is made from the modulus and
 * private exponent alone. runTest encrypts the bytes of plainTextHex under the public key in one
 * Cipher instance and decrypts them in a second.
 */
package dorlato.rsa.tests;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher;

import java.math.BigInteger;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class RsaOaepTest extends BaseTestCase {
    public static String logPrefix = "[Cipher:RSA_OAEP]";
    public static String modulusHex =
            "e14ea57e8dff107a157ef697fbabc88cab46113d3937905394e35a774c4bb651552e44164c158b278b483988a0be61fe17d752db7cdf238b21bd5b816021d783ec4e0434aa138d6b6e2fe57afa92138a835499a7c9e13066ddd714b8ce9af7feb324e46bec634b4a2e1ed7c436f1fc60575654961a31e1e0cb6569bfa1d1369f";
    public static String privateExponentHex =
            "96346e545eaa0afc0e54a465527285b31cd960d37b7a6037b89791a4dd87cee0e3742d6432b9076fb230265b15d441540fe4e1e7a894c25cc128e7ab956be5015d15a74d624b4a3ea2f5849c06499ecb7bce16ba6d62f00e42ac2ea51d4d7c6652e94639f4cc8d772f0ecd7b8ae9df9c0b828b118a0db9afed327872c9714d3b";
    public static String plainTextHex =
            "698F7E57F451CF39E003533DDA62E6C45625C5B644DB38D2B06C06ACA0524D62B9EC588DED87B8C34C7C6C463FC722B234EC3818BA9F0FE9DB3ACE5C35BFF4B34CCC27E12CD37F731D13E6CEFD47D6D5807B4BAE7DA5";
    /**
     * The signum argument 1 reads the bytes as an unsigned magnitude, so a set high bit in the
     * first byte cannot make the value negative.
     */
    public static BigInteger modulus = new BigInteger(1, HexUtil.fromString(modulusHex));
    /**
     * The public exponent is fixed at 3, so privateExponentHex must be the matching private
     * exponent for this modulus, or the round trip fails.
     */
    public static BigInteger publicExponent = BigInteger.valueOf(3);
    public static BigInteger privateExponent = new BigInteger(1, HexUtil.fromString(privateExponentHex));

    public RsaOaepTest() {
        super("RSAOAEPChiper");
    }

    public static void main(String[] args) throws Exception{
       TestSuite tsuit = new TestSuite();
        tsuit.add(new RsaOaepTest());
        tsuit.runAll();
    }

    @Override
    public void runTest() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        testRSAOAEP();
    }

    @Override
    public void printEnd() {
        super.printEnd();
    }

    @Override
    public void printBegin() {
        super.printBegin();
    }

    public void testRSAOAEP() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        logLine(logPrefix + "testRSAOAEP() start..");
        // Uses the two-argument constructor, so the private key holds only the modulus and the
        // private exponent, with no CRT values.
        RSAPrivateKeyDorlato privateKey = new RSAPrivateKeyDorlato(modulus, privateExponent);
        RSAPublicKeyDorlato publicKey = new RSAPublicKeyDorlato(modulus, publicExponent);
        byte plainText[] = HexUtil.fromString(plainTextHex);
        // Selected by the name "RSA-OAEP"; the decrypting cipher below asks for the same name, so
        // both sides use the same padding scheme.
        Cipher cipher = Cipher.getInstance("RSA-OAEP");
        // mode 1: encrypt
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
        // Only non-null output is asserted, because the ciphertext is not compared with any stored
        // value.
        byte encryptedBytes[] = cipher.doFinal(plainText);
        assertNotNull(encryptedBytes);

        Cipher decryptionCipher = Cipher.getInstance("RSA-OAEP");
        // mode 2: decrypt
        decryptionCipher.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);

        byte[] reCiphered = decryptionCipher.doFinal(encryptedBytes);
        assertNotNull(reCiphered);
        assertEquals(plainText, reCiphered);

        logLine(logPrefix + "testRSAOAEP() end..");
        logLine("==================================");
    }
}
