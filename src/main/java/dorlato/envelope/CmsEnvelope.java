/*
 * Builds and opens CMS enveloped-data messages. The content is encrypted with SEED or triple DES
 * in CBC mode under a random key and IV, and that key is RSA-encrypted with PKCS#1 padding once
 * per recipient certificate. An instance holds three things: an EnvelopedData that is being built
 * or parsed, the recipient public keys in the same order as its recipient infos, and an
 * EnvelopState with the algorithm choices, own certificate and private key. create() gives each
 * label either a clone of the state cached by saveState() or fresh defaults. To envelop, call
 * addRecipientCertificate for each recipient and then encrypt; to open, call setCertificate and a
 * private-key loader and then decrypt. Two static helpers wrap and unwrap id-encrypted-data
 * ContentInfo with a key and IV supplied by the caller.
 */
package dorlato.envelope;

import dorlato.asn1.basic.AnyValue;
import dorlato.asn1.basic.Asn1Integer;
import dorlato.asn1.basic.OctetString;
import dorlato.asn1.cms.ContentInfo;
import dorlato.asn1.cms.EncryptedContentInfo;
import dorlato.asn1.cms.EncryptedData;
import dorlato.asn1.cms.EnvelopedData;
import dorlato.asn1.cms.IssuerAndSerial;
import dorlato.asn1.cms.KeyTransRecipientInfo;
import dorlato.asn1.cms.ObjectId;
import dorlato.asn1.cms.RecipientInfos;
import dorlato.asn1.pkcs.pkcs8.PkiContainer;
import dorlato.asn1.x509.AlgorithmId;
import dorlato.jce.provider.rsa.RSAPrivateCrtKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CmsEnvelope implements Cloneable {
    /**
     * These three names are the keys of algTable and the values of oidTable, and
     * setContentAlgorithm accepts nothing else.
     */
    public static final String RSA_ENCRYPTION = "rsaEncryption";
    public static final String SEED_CBC = "seedCBC";         //cms envelop의 내용을 암호화하기 위한 알고리즘
    public static final String DES_EDE3_CBC = "des-ede3-cbc";   //cms envelop의 내용을 암호화하기 위한 알고리즘
    static final boolean DEBUG = false;
    /**
     * Read by EnvelopState.initDefaults only when create() meets a label with no cached state, so
     * changing these affects new labels but not cached ones.
     */
    public static String defaultContentAlg = SEED_CBC;
    public static String defaultKeyAlg = RSA_ENCRYPTION;
    /**
     * Guards stateCache so that create() can check for a label and clone its state without
     * saveState replacing that state in between.
     */
    private static Object LOCK = new Object();
    /**
     * Maps a label to an EnvelopState; it holds the very object passed to saveState, not a copy.
     */
    private static Hashtable stateCache = new Hashtable();
    /**
     * Maps an algorithm name to {engine id, transformation}; the first string selects the branch
     * in generateRandomKey, generateRandomIv, encryptBlock and decryptBlock, and the second is
     * passed on as the cipher transformation.
     */
    private static Hashtable algTable = new Hashtable();
    /**
     * Reverse lookup for decrypt: an OID found in a received message maps to an algorithm name,
     * which then maps to its algTable entry.
     */
    private static Hashtable oidTable = new Hashtable();
    /**
     * Set by encrypt to the content key and IV it generated last, and returned as the same arrays
     * by getContentKey and getContentIv; null until encrypt runs.
     */
    private byte[] iv, contentKey;
    private EnvelopState state;
    /**
     * Grows through addRecipientCertificate and encrypt on the sending side, or is filled by
     * parseContentInfo on the receiving side.
     */
    private EnvelopedData envelope;
    /**
     * Public keys in the same order as the recipient infos in envelope; encrypt pairs the two
     * lists by index.
     */
    private Vector recipientKeys;
    /**
     * Filled by decrypt with the recovered content key under "key" and the IV under "iv".
     */
    private Hashtable decryptParams;
    private String label; // key under which saveState() caches the state


    static {
        // For the RSA entry only the second string matters: rsaEncryptKey and rsaDecryptKey accept
        // only "RSA/PKCS#1".
        algTable.put(DES_EDE3_CBC, new String[]{"DES-EDE", "DES-EDE/CBC/PKCS5Padding"});
        algTable.put(SEED_CBC, new String[]{"SEED", "SEED/CBC/PKCS5Padding"});
        algTable.put(RSA_ENCRYPTION, new String[]{"RSA", "RSA/PKCS#1"}); //pkcs#1 의 padding이용
        // These OIDs are the same ones written by writeEncryptedContent and initDefaults, so
        // decrypt can map a message produced here back to its algTable entry.
        oidTable.put("1.2.840.113549.3.7", DES_EDE3_CBC);
        oidTable.put("1.2.410.200004.1.4", SEED_CBC);
        oidTable.put("1.2.840.113549.1.1.1", RSA_ENCRYPTION);
    }

    {
        // Instance initializer runs before the constructor body, so each instance starts with an
        // empty envelope, an empty key list and an empty parameter table.
        envelope = new EnvelopedData("envelopData");
        recipientKeys = new Vector();
        decryptParams = new Hashtable();
    }

    /**
     * Private so that instances come only from create(), which is what assigns state.
     */
    private CmsEnvelope(String label) {
        this.label = label;
    }

    /**
     * Replaces any state cached under the same label. Because the object is stored as-is, setter
     * calls made on me afterwards still change what later create() calls clone.
     */
    public static void saveState(CmsEnvelope me) {
        synchronized (LOCK) {
            stateCache.put(me.label, me.state);
        }
    }

    /**
     * Fills the envelope's EncryptedContentInfo from state.contentType, state.contentAlg, the IV
     * and the ciphertext; encrypt calls it after encrypting the content.
     */
    private void writeEncryptedContent(byte[] iv, byte[] encBlock) {
        EncryptedContentInfo encInfo = envelope.getEncryptedContentInfo();
        encInfo.setContentType(new ObjectId("ct", this.state.contentType));
        AlgorithmId encAlgId = null;

        // Only the two CBC content ciphers get an OID here, chosen by state.contentAlg.
        if (this.state.contentAlg.equals(DES_EDE3_CBC)) {
            encAlgId = AlgorithmId.create("cencAlg", "1.2.840.113549.3.7");           //des-ede3-cbc

        } else if (this.state.contentAlg.equals(SEED_CBC)) {
            encAlgId = AlgorithmId.create("cencAlg", "1.2.410.200004.1.4");           //seedCBC
        }
        // The IV is stored as an encoded OCTET STRING inside the algorithm parameters; decrypt
        // decodes it from there to recover the IV.
        OctetString cbcParam = new OctetString("cbc_params", iv);
        encAlgId.setParameters(new AnyValue("params", cbcParam.encode()));
        encInfo.setContentEncryptionAlgorithm(encAlgId);
        encInfo.setEncryptedContent(new OctetString("cenc", encBlock));
    }

    //For test
    public static void main(String[] args) throws IOException {

        if (args.length == 0) {
            System.out.println("* Usage : java dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                  MODE IN_FILE OUT_FILE CERT [PRVKEY PASSPHRASE]");
            System.out.println();
            System.out.println("          eg. java.dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                   envelop data.txt enveloped.der SignCert.der");
            System.out.println("          eg. java.dorlato.tool.EnvelopTool4cms \\");
            System.out.println("                   open enveloped.der open.res SignCert.der SignPri.key my-passphrase");
            System.exit(0);
        }

        // Any first argument other than "open" (case ignored) selects envelop mode, mode 1.
        int mode = (args[0].equalsIgnoreCase("open")) ? 0 : 1;
        File inData = new File(args[1]);
        FileInputStream fis = new FileInputStream(inData);
        // The whole file is read into a buffer sized from the file length; it is plaintext in
        // envelop mode and the enveloped message in open mode.
        byte[] plainData = new byte[(int) inData.length()];
        fis.read(plainData);
        fis.close();

        File outFile = new File(args[2]);

        File cert = new File(args[3]);
        fis = new FileInputStream(cert);
        byte[] certBytes = new byte[(int) cert.length()];
        fis.read(certBytes);
        fis.close();

        byte[] encKeyBytes = null;
        String passphrase = null;

        // The private-key file and passphrase are read only when more than four arguments are
        // given, as open mode needs them for decrypt.
        if (args.length > 4) {
            //mode=open
            File encKeyFile = new File(args[4]);
            fis = new FileInputStream(encKeyFile);
            encKeyBytes = new byte[(int) encKeyFile.length()];
            fis.read(encKeyBytes);
            fis.close();

            passphrase = args[5];
        }

        // A label not yet cached gets default state; the content type id-data and seedCBC are then
        // set explicitly anyway.
        CmsEnvelope tool = create("dorlato4jce-test");

        tool.setContentType("1.2.840.113549.1.7.1");
        tool.setContentAlgorithm("seedCBC");

        // envelop mode (mode==1)일 경우에는 수신자용 인증서(공개키가 있는)
        // open mode (mode==0)일 경우에는 자신의 인증서(개인키와 쌍인 공개키가 있는)
        if (mode == 0) {
            //decryption인 경우에는 encryption에 사용된 인증서와 동일 키쌍의 공개키가 들어있는 인증서가 set되어야 한다.
            tool.setCertificate(certBytes);

            // In open mode the key must pair with the certificate's public key, because decrypt
            // picks the recipient info by that certificate's issuer and serial.
            tool.loadEncryptedPrivateKey(encKeyBytes, passphrase); //encrypted private-key decryption with passphrase
        }

        // Caches the state under the label, so later create calls with the same label start from
        // these settings.
        saveState(tool);


        byte[] encBytes = null;
        if (mode != 0) {
            // In envelop mode the certificate belongs to the recipient, and its public key wraps
            // the content key.
            tool.addRecipientCertificate(certBytes);            //add Recipient Info for enveloped data

            encBytes = tool.encrypt(plainData);                //encrypt original plain data
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(encBytes);
            fos.close();

        } else {
            // Here plainData actually holds the enveloped message, and the result is the recovered
            // content.
            encBytes = tool.decrypt(plainData); //decrypt envelopData

            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(encBytes);
            fos.close();
        }

    }

    /**
     * Runs the given transformation through Cipher2 with the raw bytes as a DES-EDE key; encrypt
     * supplies 24 random key bytes and an 8-byte IV.
     */
    private static byte[] tripleDesCrypt(int opmode, String algId, byte[] desKey, byte[] iv, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKey key = new SecretKeySpec(desKey, "DES-EDE");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        dorlato.xcrypto.Cipher2 cipher = dorlato.xcrypto.Cipher2.getInstance(algId);
        cipher.init(opmode, key, ivSpec);

        return cipher.doFinal(data);
    }

    /**
     * Dispatches on the engine id. An id other than DES-EDE, SEED or DES returns null, and any
     * cipher failure, such as a wrong key or bad padding, is rethrown as IllegalArgumentException.
     */
    private static byte[] decryptBlock(String encId, String algId, byte[] encKey, byte[] iv,
                                       byte[] encBlock) {
        try {
            byte[] decrypted = null;

            if (encId.equals("DES-EDE")) {
                decrypted = tripleDesCrypt(Cipher.DECRYPT_MODE, algId, encKey, iv, encBlock);
            } else if (encId.equals("SEED")) {
                decrypted = seedCrypt(Cipher.DECRYPT_MODE, algId, encKey, iv, encBlock);
            } else if (encId.equals("DES")) {
                decrypted = desCrypt(Cipher.DECRYPT_MODE, algId, encKey, iv, encBlock);
            }
            return decrypted;
        } catch (Exception e) {
            System.err.println("<!> in _decrypt(), exception occurs.");
            e.printStackTrace();
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Reads the ciphertext as a positive integer, applies raw RSA with the private key and removes
     * the PKCS#1 padding to obtain the content key. Only the RSA/PKCS#1 id and an RSAPrivateKey
     * are accepted; other failures become RuntimeException.
     */
    private static byte[] rsaDecryptKey(String algId, PrivateKey key, byte[] encKey) {
        if (!algId.equals("RSA/PKCS#1")) {
            throw new UnsupportedOperationException("invalid cipher : " + algId);
        }
        if (!(key instanceof RSAPrivateKey)) {
            throw new UnsupportedOperationException("invalid rsa private key : " + key.getAlgorithm());
        }

        try {
            BigInteger bi;

            bi = new BigInteger(1, encKey);
            bi = RsaCipher.decrypt((RSAPrivateKey) key, bi);

            // A PKCS#1 block starts with a 0x00 octet that toByteArray drops, so one zero byte is
            // put back in front before unpadding.
            return Pkcs1Padding.getInstance((RSAKey) key).unpad(BytesUtil.add(new byte[1], bi.toByteArray()));

        } catch (Exception e) {
            System.err.println("<!> in _open(), exception occurs.");
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Pads the content key with PKCS#1 using fresh randomness, encrypts it as an integer with the
     * public key, and returns the big-endian bytes of the result.
     */
    private static byte[] rsaEncryptKey(String algId, PublicKey key, byte[] desKey)
    {
        if (!algId.equals("RSA/PKCS#1")) {
            throw new UnsupportedOperationException("invalid cipher : " + algId);
        }
        if (!(key instanceof RSAPublicKey)) {
            throw new UnsupportedOperationException("invalid rsa public key : " + HexUtil.dumpString(key.getEncoded()));
        }

        try {
            Pkcs1Padding rsaPadding = Pkcs1Padding.getInstance((RSAKey) key);
            BigInteger bi = new BigInteger(1, rsaPadding.pad(desKey, new SecureRandom()));
            bi = RsaCipher.encrypt((RSAPublicKey) key, bi);
            byte[] encKey = bi.toByteArray();

            // strip the sign byte of the two's-complement encoding
            if (encKey[0] == 0) {
                // For example, with a 1024-bit modulus, a result whose top bit is set gives 129
                // bytes with a leading 0x00, which is trimmed to 128; a zero result keeps its
                // single byte.
                if (!bi.equals(BigInteger.ZERO)) {
                    byte[] tempKey = new byte[encKey.length - 1];
                    System.arraycopy(encKey, 1, tempKey, 0, tempKey.length);
                    encKey = tempKey;
                }
            }
            return encKey;
        } catch (Exception e) {
            System.err.println("<!> in _envelop(), exception occurs.");
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Encrypts contentBytes with the given symmetric key and IV; the parameter named
     * rsaPrivateKey4Enc is the key handed to encryptBlock. Returns an encoded id-encrypted-data
     * ContentInfo holding a version-0 EncryptedData, or null on any failure.
     */
    public static byte[] encryptContentInfo(String contentAlg, byte[] rsaPrivateKey4Enc, byte[] iv, byte[] contentBytes) {
        byte[] encryptedBytes = null;

        try {
            String algID = null;
            String cipherID = null;
            byte[] contentEncBytes = null;
            // The names accepted here are not the algTable keys. An unrecognised name leaves
            // encAlgId null, so setParameters below throws and the method returns null.
            if (contentAlg.equals("DES-EDE3-CBC")) {
                algID = "DES-EDE";
                cipherID = "DES-EDE/CBC/PKCS5Padding";
                contentEncBytes = encryptBlock(algID, cipherID, rsaPrivateKey4Enc, iv, contentBytes);


            } else if (contentAlg.equals("SEED-CBC")) {
                algID = "SEED";
                // seedCrypt ignores this transformation string and uses SEED/CBC/PKCS5Padding.
                cipherID = "SEED/CBC/PKCS#7";
                contentEncBytes = encryptBlock(algID, cipherID, rsaPrivateKey4Enc, iv, contentBytes);
            } else if (contentAlg.equals("DES-CBC")) {
                algID = "DES";
                cipherID = "DES/CBC/PKCS5Padding";
                contentEncBytes = encryptBlock(algID, cipherID, rsaPrivateKey4Enc, iv, contentBytes);
            }


            AlgorithmId encAlgId = null;
            EncryptedContentInfo encInfo = new EncryptedContentInfo("encInfo");
            // The inner content type is always id-data, whatever the input bytes hold.
            ObjectId ct = new ObjectId("ct", "1.2.840.113549.1.7.1");    // id-data
            encInfo.setContentType(ct);
            if (contentAlg.equals("DES-EDE3-CBC")) {
                encAlgId = AlgorithmId.create("encAlg", "1.2.840.113549.3.7");            //DES-EDE(3-Key)

            } else if (contentAlg.equals("SEED-CBC")) {
                encAlgId = AlgorithmId.create("encAlg", "1.2.410.200004.1.4");            //SEED-CBC
            } else if (contentAlg.equals("DES-CBC")) {
                encAlgId = AlgorithmId.create("encAlg", "1.3.14.3.2.7");            //DES-CBC
            }//else 형식오류.
            // The IV is carried as an encoded OCTET STRING in the algorithm parameters, in the
            // same layout that writeEncryptedContent uses.
            OctetString cbcParam = new OctetString("cbc_params", iv);
            encAlgId.setParameters(new AnyValue("params", cbcParam.encode()));
            encInfo.setContentEncryptionAlgorithm(encAlgId);
            encInfo.setEncryptedContent(new OctetString("enc", contentEncBytes));


            EncryptedData encData = new EncryptedData("encData");
            encData.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
            encData.setEncryptedContentInfo(encInfo);


            ContentInfo ci = new ContentInfo("ci");

            ObjectId contentType = new ObjectId("ct", "1.2.840.113549.1.7.6");    // id-encrypted-data
            ci.setContentType(contentType);            //add Content Info - contentType

            AnyValue ci2 = new AnyValue("ci");//add Content Info - contents
            // [0] tag with long-form length in front of the encoded EncryptedData
            byte[] edbytes = encData.encode();
            byte[] edlenbytes = BigInteger.valueOf(edbytes.length).toByteArray();
            // Worked example: a 300-byte EncryptedData gives length bytes 01 2C and the header A0
            // 82 01 2C. At 100 bytes the header is A0 81 64; at 200 bytes toByteArray keeps a sign
            // byte, giving 00 C8 and the header A0 82 00 C8.
            byte[] tagNlen = new byte[]{(byte) 0xA0, (byte) (0x80 + edlenbytes.length)};
            tagNlen = BytesUtil.add(tagNlen, edlenbytes);
            ci2.setValue((Object) BytesUtil.add(tagNlen, edbytes));


            ci.setContent(ci2);
            encryptedBytes = ci.encode();
        } catch (Exception e) {
            System.err.println("<!> encrypt4BT failed : ");
            e.printStackTrace();
            // Callers see any failure only as null; the details go to standard error.
            return null;
        }
        return encryptedBytes;
    }

    /**
     * Accepts only an id-envelopedData ContentInfo, and decodes its inner bytes into the envelope
     * field that decrypt reads next.
     */
    private void parseContentInfo(byte[] contentInfoBytes) {
        ContentInfo ci = new ContentInfo("contentInfo");
        ci.decode(contentInfoBytes);

        String oid = (String) ci.contentType().value();
        if (!oid.equals("1.2.840.113549.1.7.3")) {    //id-envelopedData
            throw new IllegalArgumentException("content-type should be 'id-envelopedData' : " + oid);
        }
        envelope.decode((byte[]) ci.content().value());
    }

    /**
     * Single DES through the standard JCE. DESKeySpec takes the first 8 key bytes and throws if
     * fewer are given; the failure reaches the caller through encryptBlock or decryptBlock.
     */
    private static byte[] desCrypt(int opmode, String algId, byte[] key, byte[] iv, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(algId);
        cipher.init(opmode, secretKey, ivSpec);

        return cipher.doFinal(data);
    }

    /**
     * Returns 24 bytes for three-key DES-EDE and 16 for SEED. Any other id leaves the array null,
     * so nextBytes fails and the failure is rethrown as IllegalArgumentException.
     */
    private static byte[] generateRandomKey(String cipherId) {
        SecureRandom rand = null;
        byte[] desKey = null;
        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
            if (cipherId.equals("DES-EDE")) {
                desKey = new byte[24];
            } else if (cipherId.equals("SEED")) {
                desKey = new byte[16];
            }
            rand.nextBytes(desKey);
            return desKey;
        } catch (Exception e) {
            System.err.println("<!> in _genRandKey(), exception occurs.");
            e.printStackTrace();
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Mirror of decryptBlock, with the same dispatch, the same null result for an unknown engine
     * id and the same wrapping of failures.
     */
    private static byte[] encryptBlock(String encId, String algId, byte[] encKey, byte[] iv, byte[] plainBlock) {
        try {
            byte[] encrypted = null;
            if (encId.equals("DES-EDE")) {
                encrypted = tripleDesCrypt(Cipher.ENCRYPT_MODE, algId, encKey, iv, plainBlock);
            } else if (encId.equals("SEED")) {
                encrypted = seedCrypt(Cipher.ENCRYPT_MODE, algId, encKey, iv, plainBlock);
            } else if (encId.equals("DES")) {
                encrypted = desCrypt(Cipher.ENCRYPT_MODE, algId, encKey, iv, plainBlock);
            }
            return encrypted;
        } catch (Exception e) {
            System.err.println("<!> in _encrypt(), exception occurs.");
            e.printStackTrace();
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * Reverses encryptContentInfo: it decodes the ContentInfo and its EncryptedData, then decrypts
     * the encrypted octets with the key and IV the caller passes; the IV stored in the algorithm
     * parameters is not read.
     */
    public static byte[] decryptContentInfo(String contentAlg, byte[] key, byte[] iv, byte[] contentBytes)
    {
        byte[] decryptedBytes = null;
        try {
            String algID = null;
            String cipherID = null;
            ContentInfo ci = new ContentInfo("contentInfo");
            ci.decode(contentBytes);
            EncryptedData ed = new EncryptedData("encData");
            ed.decode((byte[]) ci.content().value());

            byte[] encryptedBytes = (byte[]) ed.getEncryptedContentInfo().encryptedContent().value();
            // An unrecognised contentAlg name leaves decryptedBytes null, which is returned as-is;
            // any decoding or cipher failure also yields null.
            if (contentAlg.equals("DES-EDE3-CBC")) {
                algID = "DES-EDE";
                cipherID = "DES-EDE/CBC/PKCS5Padding";
                decryptedBytes = decryptBlock(algID, cipherID, key, iv, encryptedBytes);

            } else if (contentAlg.equals("SEED-CBC")) {
                algID = "SEED";
                cipherID = "SEED/CBC/PKCS#7";
                decryptedBytes = decryptBlock(algID, cipherID, key, iv, encryptedBytes);
            } else if (contentAlg.equals("DES-CBC")) {
                algID = "DES";
                cipherID = "DES/CBC/PKCS5Padding";
                decryptedBytes = decryptBlock(algID, cipherID, key, iv, encryptedBytes);
            }//else 형식오류.

        } catch (Exception e) {
            System.err.println("<!> decrypted4BT failed : ");
            e.printStackTrace();
            return null;
        }
        return decryptedBytes;
    }

    /**
     * Creation and the state lookup run under LOCK, in step with saveState.
     */
    public static CmsEnvelope create(String label) {
        synchronized (LOCK) {

            CmsEnvelope tool = new CmsEnvelope(label);
            if (stateCache.containsKey(label)) {
                try {
                    // Each instance gets its own clone, so its setters leave the cached state and
                    // other instances of the label alone. Fields such as privateKey and cert still
                    // point to the same objects as the cached state.
                    tool.state = (EnvelopState) ((EnvelopState) (stateCache.get(label))).clone();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException(e.toString());
                }
            } else {
                // Without cached state, the defaults come from defaultContentAlg and defaultKeyAlg
                // as they stand at this moment.
                tool.state = new EnvelopState(tool); //기본 alg 지정을 위해
                tool.state.initDefaults();
            }

            return tool;
        }
    }

    /**
     * algId is not used here; the transformation is fixed, and encrypt supplies a 16-byte key and
     * a 16-byte IV.
     */
    private static byte[] seedCrypt(int opmode, String algId, byte[] key, byte[] iv, byte[] data)
            throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException
            , BadPaddingException, IllegalBlockSizeException
    {
        SecretKeySpec key2 = new SecretKeySpec(key, "SEED");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        dorlato.xcrypto.Cipher2 cipher = dorlato.xcrypto.Cipher2.getInstance("SEED/CBC/PKCS5Padding");
        cipher.init(opmode, key2, ivSpec);
        return cipher.doFinal(data);
    }

    /**
     * Any parsing failure, including input that is not an X.509 certificate, is rethrown as
     * IllegalArgumentException.
     */
    private static X509Certificate parseCertificate(byte[] encoded) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
            return (X509Certificate) (CertificateFactory.getInstance("X.509")).generateCertificate(bais);
        } catch (Exception e) {
            System.err.println("<!> getX509cert() failed.");
            e.printStackTrace();
            throw new IllegalArgumentException(e.toString());
        }
    }

    /**
     * The IV length equals the cipher block size: 8 bytes for DES-EDE and 16 for SEED. Other ids
     * fail the same way as in generateRandomKey.
     */
    private static byte[] generateRandomIv(String cipherId) {
        SecureRandom rand;
        byte[] iv = null;

        try {
            rand = SecureRandom.getInstance("SHA1PRNG");
            if (cipherId.equals("DES-EDE")) {
                iv = new byte[8];    //block-size of 3des64
            } else if (cipherId.equals("SEED")) {
                iv = new byte[16];    //block-size of seed128
            }
            rand.nextBytes(iv);
            return iv;
        } catch (Exception e) {
            System.err.println("<!> in _genRandIV(), exception occurs.");
            e.printStackTrace();
            throw new IllegalArgumentException(e.toString());
        }
    }

    // drops the recipient infos of the envelope and their keys
    public void reset() {
        // Both lists are cleared together so that the index pairing used by encrypt stays aligned.
        this.envelope.setRecipientInfos(null);
        this.recipientKeys.removeAllElements();
    }

    /**
     * Only algTable keys are accepted; the choice takes effect at the next encrypt.
     */
    public void setContentAlgorithm(String alg) {
        if (!algTable.containsKey(alg)) {
            throw new IllegalArgumentException("unsupported content-encryption alg : " + alg);
        }
        state.contentAlg = alg;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        state.privateKey = privateKey;
    }

    public void loadPrivateKey(byte[] privateKeyBytes)
    {
        // assumed to be an RSA key
        RSAPrivateCrtKeyDorlato rawPriKey = new RSAPrivateCrtKeyDorlato(new ByteArrayInputStream(privateKeyBytes));
        // This replaces any key from setPrivateKey; decrypt uses whichever was set last.
        state.privateKey = rawPriKey;
    }

    // decrypts the passphrase-protected PrivateKeyInfo and loads the RSA key from it
    public void loadEncryptedPrivateKey(byte[] encPvk, String passphrase) {
        // PbeTool turns the passphrase-protected bytes into an encoded PrivateKeyInfo, which is
        // decoded as a PkiContainer.
        PbeTool pbeTool = new PbeTool(passphrase);
        byte[] decrypted = pbeTool.decryptEncryptedInfo(encPvk);

        PkiContainer seq = new PkiContainer("prvkeyInfo");
        seq.decode(decrypted);
        String pvkAlgOid = (String) seq.privateKeyAlgorithm().algorithm().value();
        byte[] pvkBytes = (byte[]) seq.privateKey().value();

        // Only rsaEncryption keys pass; the inner privateKey octets are then parsed as an RSA CRT
        // key.
        if (!pvkAlgOid.equals("1.2.840.113549.1.1.1")) {
            throw new IllegalArgumentException("unsupported private-key alg : " + pvkAlgOid);
        }
        loadPrivateKey(pvkBytes);
    }

    /**
     * Returns the internal array itself; it is null before the first encrypt.
     */
    public byte[] getContentKey() {
        return this.contentKey;
    }

    public byte[] getContentIv() {
        return this.iv;
    }

    /**
     * Generates a fresh content key and IV, encrypts data under them, wraps the key for each added
     * recipient, and returns the encoded id-envelopedData ContentInfo. Each call draws new key
     * material and overwrites the encrypted content and wrapped keys in envelope.
     */
    public byte[] encrypt(byte[] data) {
        String[] contentAlgs = (String[]) algTable.get(state.contentAlg);
        String[] keyAlgs = (String[]) algTable.get(state.keyAlg);

        envelope.setVersion(new Asn1Integer("ver", BigInteger.ZERO));

        byte[] cekBytes = generateRandomKey(contentAlgs[0]); //cek for enveloped data -> 이 값을 수신자의 공개키로 encryption한 값을 RecipientInfo에 기술해야 함.
        // Kept so that callers can read the key and IV of the last encryption.
        this.contentKey = cekBytes;
        byte[] columnIv = generateRandomIv(contentAlgs[0]);
        this.iv = columnIv;
        byte[] encBlock = encryptBlock(contentAlgs[0], contentAlgs[1], cekBytes, columnIv, data);
        this.writeEncryptedContent(columnIv, encBlock);

        // Recipient infos and recipientKeys line up by index because addRecipientCertificate
        // appends to both. With no recipients the loop does nothing and no wrapped key is written.
        Vector recipients = (Vector) envelope.recipientInfos().value(); // 수신자별 recipient id(인증기관명과 인증서 일련번호로 쌍으로 처리함)
        for (int i = 0; i < recipients.size(); i++) {
            KeyTransRecipientInfo rid = (KeyTransRecipientInfo) recipients.elementAt(i);
            PublicKey recipientPub = (PublicKey) recipientKeys.elementAt(i);
            // keyAlgs[1] is "RSA/PKCS#1" for the default rsaEncryption key algorithm, the only id
            // rsaEncryptKey accepts.
            byte[] encKeyBytes = rsaEncryptKey(keyAlgs[1], recipientPub, cekBytes);

            // Every recipient info gets the same AlgorithmId object from state, which is
            // rsaEncryption by default.
            rid.setKeyEncryptionAlgorithm(state.keyEncAlgId);
            rid.setEncryptedKey(new OctetString("enckey", encKeyBytes));
        }

        ContentInfo envelopData = new ContentInfo("contentInfo");
        ObjectId ct = new ObjectId("contentType", "1.2.840.113549.1.7.3");    // id-envelopedData
        envelopData.setContentType(ct);            //add Content Info - contentType

        AnyValue ci2 = new AnyValue("ci");  //add Content Info - contents
        // [0] tag with long-form length in front of the encoded EnvelopedData
        byte[] enveloped = envelope.encode();
        byte[] bits = BigInteger.valueOf(enveloped.length).toByteArray();
        // Same [0] header scheme as in encryptContentInfo: for example, a 1000-byte EnvelopedData
        // gives length bytes 03 E8 and the header A0 82 03 E8.
        byte[] tagNlen = BytesUtil.add(new byte[]{(byte) 0xA0, (byte) (0x80 + bits.length)}, bits);
        ci2.setValue((Object) BytesUtil.add(tagNlen, enveloped));

        envelopData.setContent(ci2); //for enveloped-data(ContentInfo), not EnvelopedData

        return envelopData.encode();

    }

    /**
     * Returns the live table; it is empty until decrypt succeeds in recovering the key.
     */
    public Hashtable getDecryptParams() {
        return decryptParams;
    }

    public void setContentType(String oid) {
        this.state.contentType = oid;
    }

    /**
     * Stores two forms of the certificate: the ASN.1 form, whose issuer and serial decrypt matches
     * against recipient infos, and a JCA X509Certificate.
     */
    public void setCertificate(byte[] encoded) {
        dorlato.asn1.x509.Certificate c = new dorlato.asn1.x509.Certificate("cert");
        c.decode(encoded);
        state.cert = c;

        state.x509Cert = parseCertificate(encoded);
    }

    /**
     * Adds a version-0 KeyTransRecipientInfo that identifies the recipient by the certificate's
     * issuer and serial number. The key-encryption algorithm and the wrapped key are filled in
     * later by encrypt.
     */
    public void addRecipientCertificate(byte[] encoded) {
        dorlato.asn1.x509.Certificate _c = new dorlato.asn1.x509.Certificate("rcptCert");
        _c.decode(encoded);

        // set envelop data

        IssuerAndSerial iasn = new IssuerAndSerial("iasn");
        iasn.setIssuer(_c.tbsCertificate().issuer());    //issuer bytes
        iasn.setSerialNumber(_c.tbsCertificate().serialNumber());    //serial bytes

        KeyTransRecipientInfo ktri = new KeyTransRecipientInfo("ktri");
        ktri.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        ktri.setRecipientId(iasn);

        RecipientInfos recipientInfos = new RecipientInfos("ris");
        // Appends to the vector already in envelope, so repeated calls add more recipients; the
        // new info's index matches the public key appended below.
        Vector set = (Vector) envelope.recipientInfos().value();
        set.addElement(ktri);
        recipientInfos.setElements(set);
        envelope.setRecipientInfos(recipientInfos);

        // recipient public key
        byte[] keyBytes = (byte[]) _c.tbsCertificate().subjectPublicKeyInfo().subjectPublicKey().value();

        // The subjectPublicKey content is parsed as an RSA public key, so only certificates with
        // RSA keys can be added.
        RSAPublicKeyDorlato recipientPub = new RSAPublicKeyDorlato(keyBytes);
        recipientKeys.add(recipientPub);
    }

    /**
     * Decodes the message into envelope, finds the recipient info for the own certificate, unwraps
     * the content key with the private key, and decrypts the content with the IV taken from the
     * algorithm parameters.
     */
    public byte[] decrypt(byte[] data) {

        parseContentInfo(data);

        Vector recipientInfos = (Vector) envelope.recipientInfos().value();
        KeyTransRecipientInfo encRecipInfo = null;
        for (int i = 0; i < recipientInfos.size(); i++) {
            encRecipInfo = (KeyTransRecipientInfo) recipientInfos.elementAt(i);
            IssuerAndSerial infoIasn = encRecipInfo.getRecipientId();
            // Needs setCertificate to have been called first; the first info whose issuer and
            // serial both match is chosen.
            if (state.cert.tbsCertificate().issuer().matches(infoIasn.getIssuer()) &&
                    state.cert.tbsCertificate().serialNumber().matches(infoIasn.getSerialNumber())) {
                break;
            }
            // Cleared after each info that does not match, so if nothing matches the loop ends
            // with null and the check below throws.
            encRecipInfo = null;
        }

        if (encRecipInfo == null) {
            throw new IllegalArgumentException("cannot find recipient's info");
        }

        String keyAlgOid = (String) encRecipInfo.getKeyEncryptionAlgorithm().algorithm().value();
        // Only rsaEncryption is accepted, so the lookups below always find the RSA entry with
        // "RSA/PKCS#1".
        if (!keyAlgOid.equals("1.2.840.113549.1.1.1")) {
            throw new IllegalArgumentException("unsupported key-encryption algorithm: " + keyAlgOid);
        }
        String algId = (String) oidTable.get(keyAlgOid);
        String[] keyAlgs = (String[]) algTable.get(algId);

        byte[] encKeyBytes = (byte[]) encRecipInfo.encryptedKey().value();

        // Uses the key from setPrivateKey, loadPrivateKey or loadEncryptedPrivateKey, whichever
        // was called last; it must be an RSAPrivateKey.
        byte[] cek = rsaDecryptKey(keyAlgs[1], state.privateKey, encKeyBytes);

        EncryptedContentInfo encInfo = envelope.getEncryptedContentInfo();
        AlgorithmId encAlg = encInfo.getContentEncryptionAlgorithm();
        String contentEncAlg = (String) encAlg.algorithm().value();
        // The content OID must be one of the oidTable entries.
        if (!oidTable.containsKey(contentEncAlg)) {
            throw new RuntimeException("unsupported content-encryption alg : " + contentEncAlg);
        }
        String encAlgId = (String) oidTable.get(contentEncAlg);
        String[] contentAlgs = (String[]) algTable.get(encAlgId);

        OctetString cbcParam = new OctetString("cbc_params");
        // The parameters hold an encoded OCTET STRING, the layout writeEncryptedContent produces,
        // and its value is the IV.
        cbcParam.decode((byte[]) encAlg.parameters().value());
        byte[] cpIv = (byte[]) cbcParam.value();

        // Stored before the content is decrypted, so the key and IV stay readable through
        // getDecryptParams even if decryptBlock throws.
        decryptParams.put("key", cek);
        decryptParams.put("iv", cpIv);

        byte[] encBytes = (byte[]) encInfo.encryptedContent().value(); //encBytes
        return decryptBlock(contentAlgs[0], contentAlgs[1], cek, cpIv, encBytes);
    }
}
