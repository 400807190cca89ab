/*
 * Round-trips a fixed message through RSA encryption and decryption with dorlato.xcrypto.Cipher
 * and checks that decryption gives back the original bytes. Key material is held in four
 * encodings, each matched to the decoder that reads it: PKCS#8 and X.509 blobs for the JCA
 * KeyFactory, and bare DER blobs for the Dorlato key constructors. Each test method encrypts with
 * the public key in one Cipher instance and decrypts with the private key in a second. It then
 * compares the result, as hex, with plainTextHex. runTest calls only testRSACipher.
 */
package dorlato.rsa.tests;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class RsaCipherTest extends BaseTestCase {
    /**
     * Starts the opening and closing log line of each test method, so this class's output can be
     * told apart within a suite.
     */
    public static String logPrefix = "[Cipher:RSA]";
    /**
     * Wrapped in PKCS8EncodedKeySpec, so KeyFactory must be able to parse it as a PKCS#8 private
     * key; only testRSACipherWithEncodedSpec reads it.
     */
    static byte[] encodedPrivateKeyPkcs8 = HexUtil.fromString(
            "3082029f020100300d06092a864886f70d0101010500048202603082025c02010002818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e914497393020301000102818020a7cf325fdb9fdbf4aefc7a02119de5112e3299fca32753bf761ca5f53e1a23f8a577ea7a9e65c0b3cc223b1ed27939132f74ac8283b957a258d6dc66920e7083f3b9c6d0878d308bff93c2c25e4f6eef7209c9767b8db8bf6f291557810a1519e72ec6881415964011c2e9fdd8ed6c11e5d02ae4064e6766188b412f0ae8b1024100dbd9a480c119161478cb1924ebe09a38b7887838b28990c493c056676a50fa90353b79dca8cdb9de07484ae0aba44f813f4576d35ff50a23935eb9649618b0bd024100d416cc98dc5b14f612fd95d6f518c9cccda3221ef85835d1d74115f890bebccc4c0fe6763ac3ea7220a167400a0d84dc9379990bab9d942fd51e59ef8c86428f024045d44b3bda196db9f2e40f887aa34c58d772b13cd0f880d2ef5b1816a0de37b7b630bdf42869afafa6008047fc3ca4441924a7295c4128874437c20b00e1b6c1024100c83f7691e58c81f00ce22d75b618df8065b05f690a668efa3fd90e1b90dee677a66164e1c07e767fa75b7d973366ac496f5ce229e8b171d6efcc26724d25fef50240215f62517a9cf33574a3a34c69f2bde19c3cec5acdafde6e996f79667ed8b8355415f34a44984049220683f18ae11f046a53cc41cc021bb5433d1b22d335b80da0273025060a2a831a8c9a440a0101033117031500e738f75c48265d226c3b63c813001d0e54024458");
    /**
     * Handed straight to the RSAPrivateKeyDorlato constructor in testRSACipher rather than to a
     * KeyFactory.
     */
    static byte[] privateKeyDer = HexUtil.fromString(
            "3082025c02010002818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e914497393020301000102818020a7cf325fdb9fdbf4aefc7a02119de5112e3299fca32753bf761ca5f53e1a23f8a577ea7a9e65c0b3cc223b1ed27939132f74ac8283b957a258d6dc66920e7083f3b9c6d0878d308bff93c2c25e4f6eef7209c9767b8db8bf6f291557810a1519e72ec6881415964011c2e9fdd8ed6c11e5d02ae4064e6766188b412f0ae8b1024100dbd9a480c119161478cb1924ebe09a38b7887838b28990c493c056676a50fa90353b79dca8cdb9de07484ae0aba44f813f4576d35ff50a23935eb9649618b0bd024100d416cc98dc5b14f612fd95d6f518c9cccda3221ef85835d1d74115f890bebccc4c0fe6763ac3ea7220a167400a0d84dc9379990bab9d942fd51e59ef8c86428f024045d44b3bda196db9f2e40f887aa34c58d772b13cd0f880d2ef5b1816a0de37b7b630bdf42869afafa6008047fc3ca4441924a7295c4128874437c20b00e1b6c1024100c83f7691e58c81f00ce22d75b618df8065b05f690a668efa3fd90e1b90dee677a66164e1c07e767fa75b7d973366ac496f5ce229e8b171d6efcc26724d25fef50240215f62517a9cf33574a3a34c69f2bde19c3cec5acdafde6e996f79667ed8b8355415f34a44984049220683f18ae11f046a53cc41cc021bb5433d1b22d335b80d");

    /**
     * Wrapped in X509EncodedKeySpec and decoded by KeyFactory in testRSACipherWithEncodedSpec.
     */
    static byte[] publicKeyX509Der = HexUtil.fromString(
            "30819f300d06092a864886f70d010101050003818d0030818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");
    /**
     * Given to the RSAPublicKeyDorlato constructor in testRSACipher; it must pair with
     * privateKeyDer, or decryption will not restore the plaintext.
     */
    static byte[] publicKeyDer = HexUtil.fromString(
            "30818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");

    /**
     * The message that both round trips encrypt, and also the expected value: the decrypted bytes
     * are turned back into hex with HexUtil.toString and compared with this string.
     */
    static String plainTextHex = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
    static String cipherTextHex =
            "34068595D956DB28CE3747ECB2743D4CA4AFDA6815CA948521351F451D954BBA9163071916E27670B174B52D12DC295ADDBC51E45BBD4D06F2B862D85E056CB612DF0AE5775D2F4D4C9318880E3575A25E15DD1FF6C8F8B1A788D70DFC3506DACA5676AD9A8DCB1256C0ADC90E0FA46BCA7BF38420629F1659D60EF2BF8EEA79";

    public RsaCipherTest() {
        super("RSACipherPKCS1");
    }

    /**
     * Runs this test on its own by placing it in a one-entry TestSuite and letting the suite drive
     * it.
     */
    public static void main(String[] args) throws Exception {
        TestSuite tsuite = new TestSuite();
        tsuite.add(new RsaCipherTest());
        tsuite.runAll();
    }

    /**
     * The hook the suite calls; only the Dorlato-key round trip runs here, and the checked
     * exceptions it declares are those of testRSACipher.
     */
    @Override
    public void runTest() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        testRSACipher();
    }

    @Override
    public void printEnd() {
        super.printEnd();
    }

    @Override
    public void printBegin() {
        super.printBegin();
    }


    /**
     * Builds both keys through the standard JCA KeyFactory from the X.509 and PKCS#8 encodings,
     * then runs the same encrypt and decrypt check as testRSACipher. It declares
     * NoSuchAlgorithmException and InvalidKeySpecException because KeyFactory.getInstance,
     * generatePublic and generatePrivate throw them.
     */
    public void testRSACipherWithEncodedSpec() throws CloneNotSupportedException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        logLine(logPrefix + "testRSACipherWithEncodedSpec() start..");
        byte plainText[] = HexUtil.fromString(plainTextHex);

        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyX509Der);
        // KeyFactory.getInstance picks the most preferred installed provider that supplies RSA, so
        // the key objects handed to the Dorlato Cipher may come from another provider.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
        Cipher cipher = Cipher.getInstance("RSA");
        // mode 1: encrypt
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
        // The whole message goes through one doFinal call. Only the presence of ciphertext is
        // asserted, and the ciphertext is never compared with a stored value, so the test does not
        // need encryption to give the same bytes on each run.
        byte encryptedBytes[] = cipher.doFinal(plainText);
        assertNotNull(encryptedBytes);


        PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(encodedPrivateKeyPkcs8);
        keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
        // A separate Cipher instance is set up for decryption, so neither instance changes mode
        // after init.
        Cipher decryptionCipher = Cipher.getInstance("RSA");
        // mode 2: decrypt
        decryptionCipher.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
        byte[] reCiphered = decryptionCipher.doFinal(encryptedBytes);
        assertNotNull(reCiphered);
        // Passes only if the PKCS#8 private key undoes encryption under the X.509 public key,
        // which needs both encodings to describe one key pair.
        assertEquals(plainTextHex, HexUtil.toString(reCiphered));
        logLine(logPrefix + "testRSACipherWithEncodedSpec() end..");
        logLine("=========================================");
    }

    /**
     * Round trip using keys built by the Dorlato key classes from the bare DER blobs.
     */
    public void testRSACipher() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        logLine(logPrefix + "testRSACipher() start..");
        byte plainText[] = HexUtil.fromString(plainTextHex);
        // The Dorlato key classes parse the DER themselves, so this path tests their decoding as
        // well as the cipher.
        RSAPublicKeyDorlato publicKey = new RSAPublicKeyDorlato(publicKeyDer);
        Cipher cipher = Cipher.getInstance("RSA");
        // mode 1: encrypt
        cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, publicKey);
        // As in the KeyFactory variant, only non-null output is asserted here; correctness is
        // judged by the decryption that follows.
        byte encryptedBytes[] = cipher.doFinal(plainText);
        assertNotNull(encryptedBytes);


        // Built from privateKeyDer, which must pair with publicKeyDer for the final comparison to
        // hold.
        RSAPrivateKeyDorlato privateKey = new RSAPrivateKeyDorlato(privateKeyDer);
        Cipher decryptionCipher = Cipher.getInstance("RSA");
        // mode 2: decrypt
        decryptionCipher.init(javax.crypto.Cipher.DECRYPT_MODE, privateKey);
        byte[] reCiphered = decryptionCipher.doFinal(encryptedBytes);
        assertNotNull(reCiphered);
        // If this fails after both assertNotNull checks have passed, the cipher produced a wrong
        // result rather than no result.
        assertEquals(plainTextHex, HexUtil.toString(reCiphered));
        logLine(logPrefix + "testRSACipher() end..");
        logLine("==================================");
    }


}
