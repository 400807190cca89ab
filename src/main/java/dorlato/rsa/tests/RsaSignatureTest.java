/*
 * Checks SHA1withRSA signing and verification through dorlato.xcrypto.Signature against a fixed
 * expected signature. Each half of the key pair is stored twice: as PKCS#8 and X.509 encodings for
 * the JCA KeyFactory, and as bare DER for the Dorlato key constructors. Each test method signs the
 * bytes of messageHex and compares the signature's hex with signatureHex. It then checks
 * signatureHex with the public key through a second Signature instance. runTest always runs
 * testSignature first.
 */
package dorlato.rsa.tests;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signature;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class RsaSignatureTest extends BaseTestCase {
    /**
     * Starts the opening and closing log line of each test method.
     */
    public static String logPrefix = "[Signature:SHA1:RSA]";
    /**
     * Decoded by KeyFactory through PKCS8EncodedKeySpec in testSignatureWithEncodedSpec.
     */
    static byte[] privateKeyPkcs8Der = HexUtil.fromString(
            "3082029f020100300d06092a864886f70d0101010500048202603082025c02010002818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e914497393020301000102818020a7cf325fdb9fdbf4aefc7a02119de5112e3299fca32753bf761ca5f53e1a23f8a577ea7a9e65c0b3cc223b1ed27939132f74ac8283b957a258d6dc66920e7083f3b9c6d0878d308bff93c2c25e4f6eef7209c9767b8db8bf6f291557810a1519e72ec6881415964011c2e9fdd8ed6c11e5d02ae4064e6766188b412f0ae8b1024100dbd9a480c119161478cb1924ebe09a38b7887838b28990c493c056676a50fa90353b79dca8cdb9de07484ae0aba44f813f4576d35ff50a23935eb9649618b0bd024100d416cc98dc5b14f612fd95d6f518c9cccda3221ef85835d1d74115f890bebccc4c0fe6763ac3ea7220a167400a0d84dc9379990bab9d942fd51e59ef8c86428f024045d44b3bda196db9f2e40f887aa34c58d772b13cd0f880d2ef5b1816a0de37b7b630bdf42869afafa6008047fc3ca4441924a7295c4128874437c20b00e1b6c1024100c83f7691e58c81f00ce22d75b618df8065b05f690a668efa3fd90e1b90dee677a66164e1c07e767fa75b7d973366ac496f5ce229e8b171d6efcc26724d25fef50240215f62517a9cf33574a3a34c69f2bde19c3cec5acdafde6e996f79667ed8b8355415f34a44984049220683f18ae11f046a53cc41cc021bb5433d1b22d335b80da0273025060a2a831a8c9a440a0101033117031500e738f75c48265d226c3b63c813001d0e54024458");
    /**
     * Passed directly to the RSAPrivateKeyDorlato constructor in testSignature.
     */
    static byte[] privateKeyPkcs1Der = HexUtil.fromString(
            "3082025c02010002818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e914497393020301000102818020a7cf325fdb9fdbf4aefc7a02119de5112e3299fca32753bf761ca5f53e1a23f8a577ea7a9e65c0b3cc223b1ed27939132f74ac8283b957a258d6dc66920e7083f3b9c6d0878d308bff93c2c25e4f6eef7209c9767b8db8bf6f291557810a1519e72ec6881415964011c2e9fdd8ed6c11e5d02ae4064e6766188b412f0ae8b1024100dbd9a480c119161478cb1924ebe09a38b7887838b28990c493c056676a50fa90353b79dca8cdb9de07484ae0aba44f813f4576d35ff50a23935eb9649618b0bd024100d416cc98dc5b14f612fd95d6f518c9cccda3221ef85835d1d74115f890bebccc4c0fe6763ac3ea7220a167400a0d84dc9379990bab9d942fd51e59ef8c86428f024045d44b3bda196db9f2e40f887aa34c58d772b13cd0f880d2ef5b1816a0de37b7b630bdf42869afafa6008047fc3ca4441924a7295c4128874437c20b00e1b6c1024100c83f7691e58c81f00ce22d75b618df8065b05f690a668efa3fd90e1b90dee677a66164e1c07e767fa75b7d973366ac496f5ce229e8b171d6efcc26724d25fef50240215f62517a9cf33574a3a34c69f2bde19c3cec5acdafde6e996f79667ed8b8355415f34a44984049220683f18ae11f046a53cc41cc021bb5433d1b22d335b80d");
    /**
     * Decoded by KeyFactory through X509EncodedKeySpec in testSignatureWithEncodedSpec.
     */
    static byte[] publicKeyX509Der = HexUtil.fromString(
            "30819f300d06092a864886f70d010101050003818d0030818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");
    /**
     * Passed directly to the RSAPublicKeyDorlato constructor in testSignature.
     */
    static byte[] publicKeyPkcs1Der = HexUtil.fromString(
            "30818902818100b623d0a37886e67ff24b68bb2a0a8b528db02ab4fde3c352063a6465a827b9fa38c3ec4d9e269d75613b9c490dc2bc3b5b797060b7b70d9ff481b4351ada11945e116bf854b140dfc823238d8d12b4020282ff1e8c18d0929bce954d63202283974e4457be8b45ceb04d1c5038f601f7952c4dfaefe2ac91781644e9144973930203010001");


    /**
     * The message that both tests sign and verify; changing it means signatureHex has to be
     * produced again to match.
     */
    static String messageHex = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E2E2028696E20617274206F66206C69666520233129";
    /**
     * The expected result of signing messageHex with this key pair, and the input to verify. The
     * exact match needs signing to give the same bytes each time for this key and message.
     */
    static String signatureHex =
            "3F5B4B0503C78DEC9077DD0AEDAEE2B91C7CA6925AC69912DB9FEE4A7DF17DECF7E49F6AA818FFBB3DC0B11DD1AA1D0E2DC5077A21A5A77D6E5FF1F83EFB7B4D3EE18D11CD7663269D1816C8FE263A191013362A749240711F9EAA7C4B672C8B8E5337596CB3EFFE4995FDD00E62F7F1F8FF2C83E13536C124FF5AEF004990B2";

    public RsaSignatureTest() {
        super("RSASignaturePKCS1SHA1");
    }

    public static void main(String[] args) throws Exception {
        TestSuite tsuite = new TestSuite();
        tsuite.add(new RsaSignatureTest());
        tsuite.runAll();
    }

    @Override
    public void runTest() throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // Runs whatever the value of flag, and before the KeyFactory variant.
        testSignature();
        // The KeyFactory path runs only when flag is set. Otherwise only the Dorlato key classes
        // are exercised.
        if (flag) {
            testSignatureWithEncodedSpec();
        }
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
     * Same checks as testSignature, but the keys come from the JCA KeyFactory decoding the PKCS#8
     * and X.509 blobs, not from the Dorlato key constructors.
     */
    public void testSignatureWithEncodedSpec() throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        logLine(logPrefix + "testSignatureWithEncodedSpec() start..");
        byte[] message = HexUtil.fromString(messageHex);
        PKCS8EncodedKeySpec encodedSpec = new PKCS8EncodedKeySpec(privateKeyPkcs8Der);
        KeyFactory keyFac = KeyFactory.getInstance("RSA");
        // KeyFactory.getInstance("RSA") picks the most preferred installed provider, so the
        // Dorlato Signature must accept a PrivateKey object that provider built.
        PrivateKey privateK = keyFac.generatePrivate(encodedSpec);

        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(privateK);
        signature.update(message);
        // sign() returns the signature over the bytes passed to update since initSign; the result
        // is then checked hex against hex with signatureHex.
        byte[] encryptedBytes = signature.sign();
        assertNotNull(encryptedBytes);
        assertEquals(signatureHex, HexUtil.toString(encryptedBytes));

        X509EncodedKeySpec pubkeySpec = new X509EncodedKeySpec(publicKeyX509Der);
        keyFac = KeyFactory.getInstance("RSA");
        PublicKey publickey = keyFac.generatePublic(pubkeySpec);

        // A fresh Signature instance is set up for verification instead of reusing the one that
        // signed.
        Signature verifyEncProxy = Signature.getInstance("SHA1WithRSA");
        verifyEncProxy.initVerify(publickey);
        verifyEncProxy.update(message);

        // Verifies the stored signatureHex rather than encryptedBytes; after the earlier equality
        // assertion the two hold the same bytes.
        boolean valid = verifyEncProxy.verify(HexUtil.fromString(signatureHex));
        assertEquals(true, valid);

        logLine(logPrefix + "testSigantureWithEncodedSpec() end..");
        logLine("==================================-------");
    }

    /**
     * Builds the keys directly from the PKCS#1 blobs through the Dorlato key classes, signs,
     * compares with the expected signature, then verifies it.
     */
    public void testSignature() throws InvalidKeyException, SignatureException {

        logLine(logPrefix + "testSignature() start..");
        byte[] message = HexUtil.fromString(messageHex);
        // Built from the bare DER, so this path also tests the Dorlato key decoding.
        RSAPrivateKeyDorlato privatekey = new RSAPrivateKeyDorlato(privateKeyPkcs1Der);
        Signature signature = Signature.getInstance("SHA1WithRSA");
        signature.initSign(privatekey);
        signature.update(message);
        byte[] encryptedBytes = signature.sign();
        assertNotNull(encryptedBytes);
        // Uses the same fixed value as the KeyFactory path, so both ways of building the key must
        // produce keys that sign identically.
        assertEquals(signatureHex, HexUtil.toString(encryptedBytes));
        RSAPublicKeyDorlato publickey = new RSAPublicKeyDorlato(publicKeyPkcs1Der);
        Signature verifyEncProxy = Signature.getInstance("SHA1WithRSA");
        verifyEncProxy.initVerify(publickey);
        verifyEncProxy.update(message);
        boolean valid = verifyEncProxy.verify(HexUtil.fromString(signatureHex));
        // Together with the earlier assertion, this shows that the Dorlato public key accepts what
        // the Dorlato private key produced.
        assertEquals(true, valid);
        logLine(logPrefix + "testSiganture() end..");
        logLine("==================================");
    }
}
