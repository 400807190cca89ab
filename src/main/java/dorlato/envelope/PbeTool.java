/*
 * Encrypts and decrypts DER-encoded data, such as private keys, with a password, under the SEED,
 * TripleDES and RC2 schemes listed in SCHEMES. Encryption draws a random salt and derives a key
 * and IV in one of three ways: PBKDF2 with HMAC-SHA1, an iterated hash of password and salt, or
 * the PKCS #12 key-generation procedure. It then runs the cipher and wraps the ciphertext and its
 * parameters in the form chosen by a MODE_ constant. Decryption reverses this: parseParams turns
 * an algorithm identifier into a PbeParams, decrypt picks the same derivation from the scheme and
 * pbes2 flag, and the plaintext is accepted only if it starts with a DER SEQUENCE header whose
 * length matches. The password given to the constructor is the only instance state, and main
 * offers the operations as a file-to-file command line.
 */
package dorlato.envelope;

import dorlato.asn1.pkcs.attribute.Attributes;
import dorlato.asn1.pkcs.pkcs5.Pbes2Params;
import dorlato.asn1.pkcs.pkcs5.Pbkdf2Params;
import dorlato.asn1.pkcs.pkcs5.PbeParameter;
import dorlato.asn1.pkcs.pkcs8.EncryptedPrivateKeyInfo;
import dorlato.asn1.pkcs.pkcs8.PkiContainer;
import dorlato.asn1.pkcs7.ContentType;
import dorlato.asn1.pkcs7.EncryptedContentInfo;
import dorlato.asn1.pkcs7.EncryptedData;
import dorlato.asn1.primitive.Any;
import dorlato.asn1.primitive.Asn1Integer;
import dorlato.asn1.primitive.BitString;
import dorlato.asn1.primitive.OctetString;
import dorlato.asn1.x509.AlgorithmIdentifier;
import dorlato.asn1.x509.Attribute;
import dorlato.asn1.x509.AttributeType;
import dorlato.xcrypto.Cipher2;
import dorlato.xcrypto.Mac;
import dorlato.xcrypto.MessageDigest;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each call reads only the password field, so one instance can serve many encrypt and decrypt
 * calls with the same password.
 */
public class PbeTool {
    //--------------------------------------------------------------------------//
    static final public int MODE_RAW = 0;
    /**
     * MODE_PKCS8 wraps the ciphertext in an EncryptedPrivateKeyInfo, the form that
     * parsePbeEncrypted and decryptEncryptedInfo read back.
     */
    static final public int MODE_PKCS8 = 1;
    /**
     * MODE_PKCS7_ALT builds the same EncryptedContentInfo as MODE_PKCS7 and nests it in an
     * EncryptedData with version 0; parseEncryptedInfo reads this form.
     */
    static final public int MODE_PKCS7_ALT = 3;
    /**
     * MODE_PKCS7 returns the bare EncryptedContentInfo, MODE_RAW returns the ciphertext alone, and
     * encodeEncryptedInfo returns null for any value other than these four.
     */
    static final public int MODE_PKCS7 = 2;

    private static String DEFAULT_SCHEME_OID = "1.2.410.200004.1.15"; // seed-cbc
    /**
     * Length in octets of the random salt that encrypt draws; decrypt accepts whatever salt length
     * the parameters carry.
     */
    private static int SALT_LENGTH = 8;
    /**
     * Iteration count that encrypt writes into every output; decrypt uses the count found in the
     * parameters and rejects zero or negative counts.
     */
    private static int ITERATION_COUNT = 1024;

    //--------------------------------------------------------------------------//

    private static Hashtable SCHEMES = new Hashtable();

    static {
        // Maps each supported scheme OID to {digest name, cipher transformation}. The text before
        // the first '/' of the transformation selects the cipher branch, key length and block
        // length in encrypt and decrypt. The digest name feeds deriveKeyAndIv and
        // pkcs12DeriveKeyIv, while pbkdf2 uses HMAC-SHA1 regardless. OIDs missing from this table
        // are rejected by both encrypt and decrypt.
        SCHEMES.put("1.2.410.200004.1.15", new String[] {"SHA-1", "SEED/CBC/PKCS5Padding"});
        SCHEMES.put("1.2.410.200004.1.4",  new String[] {"SHA-1", "SEED/CBC/PKCS5Padding"});
        SCHEMES.put("1.2.410.200004.1.4.2",  new String[] {"SHA-1", "SEED/CBC/PKCS5Padding"});
        SCHEMES.put("1.2.410.200004.1.4.2",  new String[] {"SHA-1", "SEED/CBC/PKCS4Padding"});
        // This OID, the RC2 one below and 1.2.410.200004.1.4.2 are the three schemes that encrypt
        // and decrypt route to pkcs12DeriveKeyIv instead of deriveKeyAndIv.
        SCHEMES.put("1.2.840.113549.1.12.1.3", new String[] {"SHA-1", "TripleDES/CBC/PKCS5Padding"});
        SCHEMES.put("1.2.840.113549.1.12.1.6", new String[] {"SHA-1", "RC2/CBC/PKCS5Padding"});
    }

    //--------------------------------------------------------------------------//

    private byte[] password = null;

    /**
     * String.getBytes() uses the platform default charset, so a non-ASCII password can yield
     * different key bytes on machines with different defaults.
     */
    public PbeTool(String pass) {
        if (pass == null)
            throw new IllegalArgumentException("Invalid password : " + pass);
        this.password = pass.getBytes();
    }

    public PbeTool(byte[] pass) {
        if (pass == null)
            throw new IllegalArgumentException("Invalid password : null");
        // The array is kept by reference, not copied, so later changes the caller makes to it
        // change the password used by later calls.
        password = pass;
    }

    //--------------------------------------------------------------------------//

    static private int ceilDiv(int a, int b) { return (a + b - 1) / b; }

    /**
     * Reads the salt and iteration count, and for PBES2 also the IV and optional key length, from
     * an algorithm identifier in one of three layouts. These are PBES2 with PBKDF2, the legacy
     * SEED layout under 1.2.410.200004.1.4, and a plain PbeParameter for any other OID. The scheme
     * is not checked against SCHEMES here; decrypt does that.
     */
    private static PbeParams parseParams(AlgorithmIdentifier encAlg, byte[] encryptedData) {
        PbeParams result = new PbeParams();

        String type = (String) encAlg.getAlgorithm().getValue();
        result.encryptedData = encryptedData;
        // In the PBES2 layout the parameters are an encoded Pbes2Params holding a key-derivation
        // identifier and an encryption-scheme identifier.
        if (type.equals("1.2.840.113549.1.5.13")) {
            result.pbes2 = true;

            Pbes2Params pbes2 = new Pbes2Params("pbes2-params");
            pbes2.decode((byte[]) encAlg.getParameters().getValue());

            AlgorithmIdentifier pbKdf2 = pbes2.getKeyDerivationFunc();
            result.kdfOid = (String) pbKdf2.getAlgorithm().getValue();
            // Only PBKDF2 is accepted because decrypt derives PBES2 keys solely through pbkdf2.
            if (!result.kdfOid.equals("1.2.840.113549.1.5.12")) {
                throw new IllegalArgumentException("unsupported pbkdf alg : " + result.kdfOid);
            }

            Pbkdf2Params kdfParams = new Pbkdf2Params("pbkdf2-params");
            kdfParams.decode((byte[]) pbKdf2.getParameters().getValue());

            result.salt = (byte[]) kdfParams.getSalt().getValue();
            result.iterations = ((BigInteger) kdfParams.getIterationCount().getValue()).intValue();

            // The key length is optional in the PBKDF2 parameters; when it is absent keyLength is
            // not set here and decrypt falls back to the cipher's own length.
            Asn1Integer kl = kdfParams.getKeyLength();
            if (kl.getValue() != null) {
                result.keyLength = ((BigInteger) kl.getValue()).intValue();
            }

            AlgorithmIdentifier prfAlg = kdfParams.getPrf();
            // An absent PRF is taken as HMAC-SHA1, and any explicit PRF other than that OID is
            // refused, matching the HMAC-SHA1-only pbkdf2.
            if (prfAlg.getAlgorithm().getValue() == null) {
                result.prfOid = "1.2.840.113549.2.7"; // OID_HMAC_WITH_SHA1
            } else {
                result.prfOid = (String) prfAlg.getAlgorithm().getValue();
                if (!result.prfOid.equals("1.2.840.113549.2.7")) {
                    throw new IllegalArgumentException("unsupported prf alg : " + result.prfOid);
                }
            }

            AlgorithmIdentifier encScheme = pbes2.getEncryptionScheme();
            result.schemeOid = (String) encScheme.getAlgorithm().getValue();
            // The IV is read only for this SEED scheme OID. For any other scheme this method does
            // not set iv, and decrypt refuses PBES2 parameters whose iv is null.
            if (result.schemeOid.equals("1.2.410.200004.1.4")) {
                OctetString ivParam = new OctetString("cbc-params");
                ivParam.decode((byte[]) encScheme.getParameters().getValue());
                result.iv = (byte[]) ivParam.getValue();
            }
        } else if (type.equals("1.2.410.200004.1.4")) { // legacy seed-cbc
            result.seedLegacy = true;
            result.schemeOid = type;

            // The legacy parameter is a single octet string laid out as 2 skipped octets, 8 salt
            // octets, 2 more skipped octets, then the count. For example, a 14-octet value gives
            // the salt from octets 2-9 and a 2-octet count from octets 12-13, so 04 00 yields
            // 1024. A value shorter than 12 octets makes the count array size negative and throws.
            OctetString saltCp = new OctetString("salt-c-params");
            saltCp.decode((byte[]) encAlg.getParameters().getValue());

            byte[] _salt_c = (byte[]) saltCp.getValue();
            result.salt = new byte[8];
            System.arraycopy(_salt_c, 2, result.salt, 0, result.salt.length);
            byte[] _iter_c = new byte[_salt_c.length - result.salt.length - 4];
            System.arraycopy(_salt_c, result.salt.length + 4, _iter_c, 0, _iter_c.length);

            // The count is read as signed big-endian, and intValue keeps its low 32 bits. A value
            // of exactly 12 octets leaves no count octets, and the BigInteger constructor throws
            // on the empty array.
            result.iterations = (new BigInteger(_iter_c)).intValue();
        } else {
            // Any other OID is read as a PbeParameter of salt and count; whether it is supported
            // is left to decrypt's SCHEMES lookup.
            result.schemeOid = type;

            PbeParameter pbeAlg = new PbeParameter("pbe-params");
            pbeAlg.decode((byte[]) encAlg.getParameters().getValue());

            result.salt = (byte[]) pbeAlg.getSalt().getValue();
            result.iterations = ((BigInteger) pbeAlg.getIterationCount().getValue()).intValue();
        }

        return result;
    }

    private static void fill(byte[] ary, byte value) {
        for (int i = 0; i < ary.length; i++)
            ary[i] = value;
    }

    //--------------------------------------------------------------------------//

    public static void main(String[] args) throws IOException {
        // Arguments are mode, input file, password and, for encRSA only, a fourth file holding R.
        // Each mode reads the input, runs one operation and writes a fixed-name DER file in the
        // working directory. With no arguments the program prints usage and exits, and too few
        // arguments make the array indexing throw.
        if (args.length == 0) {
            System.out.println();
            System.out.println("<!> usage : dorlato.tool.PBETool {enc|encRSA|dec|decRSA|decED} IN_FILE PASSWD [R]");
            System.out.println();
            System.out.println();

            System.exit(0);
        }

        FileInputStream fis = new FileInputStream(args[1]);
        byte[] data = new byte[fis.available()];
        fis.read(data);
        fis.close();

        PbeTool tool = new PbeTool(args[2]);
        // dec expects an EncryptedPrivateKeyInfo and writes the decrypted PrivateKeyInfo bytes.
        if (args[0].equals("dec")) {
            byte[] pki = tool.decryptEncryptedInfo(data);

            System.out.println(">> write private-key-info : ./p8privKeyInfo.der");
            FileOutputStream fos = new FileOutputStream("p8privKeyInfo.der");
            fos.write(pki);
            fos.close();
        } else if (args[0].equals("decRSA")) {
            Object[] objs = tool.decryptPrivateKeyInfo(data);
            byte[] key = (byte[]) objs[0];
            byte[] r = (byte[]) objs[1];

            System.out.println(">> write rsa private-key : ./p1privKey.der");
            FileOutputStream fos = new FileOutputStream("p1privKey.der");
            fos.write(key);
            fos.close();

            if (r != null) {
                System.out.println(">> write r : r.bin");
                fos = new FileOutputStream("r.bin");
                fos.write(r);
                fos.close();
            }
        } else if (args[0].equals("decED")) {
            PbeParams params = parseEncryptedInfo(data);
            byte[] sc = tool.decrypt(params);

            System.out.println(">> write safe-contents: ./p12safe-contents.der");
            FileOutputStream fos = new FileOutputStream("p12safe-contents.der");
            fos.write(sc);
            fos.close();
        } else if (args[0].equals("enc")) {
            byte[] enc = tool.encryptWithDefaultMode1(data);

            System.out.println(">> write enc-private-key-info : ./p8encPrivKeyInfo.der");
            FileOutputStream fos = new FileOutputStream("p8encPrivKeyInfo.der");
            fos.write(enc);
            fos.close();
        } else if (args[0].equals("encRSA")) {
            FileInputStream fis2 = new FileInputStream(args[3]);
            byte[] r = new byte[fis2.available()];
            fis2.read(r);
            fis2.close();

            byte[] enc = tool.encryptWithDefault(data, r);

            System.out.println(">> write enc-private-key-info (R) : ./p8encPrivKeyInfo.der");
            FileOutputStream fos = new FileOutputStream("p8encPrivKeyInfo.der");
            fos.write(enc);
            fos.close();
        }
        System.out.println(">> terminated successfully");
        System.out.println();

    }

    //--------------------------------------------------------------------------//

    private static byte[] pkcs12Generate(String algorithm, int iteration,
                    byte[] diversifier, byte[] buf, int n, int k, int size, int d, int v) {
        // Runs the PKCS #12 key-generation loop. Each of the n rounds hashes diversifier||buffer
        // iteration times to get A_i, stretches A_i into a v-octet block B, and adds B plus one to
        // every v-octet block of buffer, so the next round hashes new input. The key is A_1..A_n
        // concatenated and cut to size octets; d is the digest length and k the number of v-octet
        // blocks in buf. buf is copied first so the caller's array, shared by the key and IV
        // calls, stays unchanged.
        int divLength = diversifier.length;
        int bufLength = buf.length;

        byte[] buffer = new byte[bufLength];
        for (int i = 0; i < bufLength; i++) {
            buffer[i] = buf[i];
        }

        // Index 0 stays unused because rounds are numbered from 1.
        byte[][] hash = new byte[n + 1][];

        for (int i = 1; i <= n; i++) {
            hash[i] = new byte[divLength + bufLength];
            System.arraycopy(diversifier, 0, hash[i], 0, divLength);
            System.arraycopy(buffer, 0, hash[i], divLength, bufLength);

            hash[i] = hashIterated(algorithm, hash[i], iteration);
            byte[] B = new byte[v];
            int j;
            // A_i is repeated across B. With d = 20 and v = 64 the loop runs (64-1)/20 = 3 times,
            // copying at offsets 0, 20 and 40, and the final copy fills the last 4 octets at
            // offset 60.
            for (j = 0; j < (v - 1) / d; j++) {
                System.arraycopy(hash[i], 0, B, j * d, d);
            }
            System.arraycopy(hash[i], 0, B, j * d, v - j * d);

            // each v-octet block of buf becomes (block + B + 1) mod 2^(8v)
            byte[][] newBuffer = new byte[k][v];
            for (j = 0; j < k; j++) {
                System.arraycopy(buffer, j * v, newBuffer[j], 0, v);
                BigInteger b1  = new BigInteger(1, newBuffer[j]);
                BigInteger b2  = new BigInteger(1, B);
                // toByteArray may return v+1 octets from a carry or a sign octet, and keeping the
                // last v octets drops that excess. A shorter result is right-aligned into the
                // block after the block is zeroed.
                byte[] c = b1.add(b2).add(BigInteger.ONE).toByteArray();
                int l = c.length;

                fill(newBuffer[j], (byte) 0x00);
                if (l > v) {
                    System.arraycopy(c, l - v, newBuffer[j], 0, v);
                } else {
                    System.arraycopy(c, 0, newBuffer[j], v - l, l);
                }

                System.arraycopy(newBuffer[j], 0, buffer, j * v, v);
            }
        }

        // For example, size 24 with d = 20 gives n = 2, so A_1 fills octets 0-19 and the first 4
        // octets of A_2 fill octets 20-23. Size 16 gives n = 1, the loop is skipped and A_1 is cut
        // to 16 octets.
        byte[] key = new byte[size];
        for (int i = 1; i < n; i++) {
            System.arraycopy(hash[i], 0, key, (i - 1) * d, d);
        }
        System.arraycopy(hash[n], 0, key, (n - 1) * d, size - (n - 1) * d);

        return key;
    }

    private static byte[] hashOnce(String hashAlg, byte[] src) {
        return hashIterated(hashAlg, src, 1);
    }

    /**
     * A negative count returns null and a zero count returns the input array itself. Otherwise the
     * digest is applied cnt times, each round hashing the previous digest. decrypt rejects counts
     * below 1 before any derivation.
     */
    private static byte[] hashIterated(String hashAlg, byte[] src, int cnt) {
        if(cnt < 0) {
            src = null;
        } else if(cnt != 0) {
            MessageDigest md = MessageDigest.getInstance(hashAlg);

            src = md.digest(src);

            for(int i=1; i< cnt; i++) {
                md.update(src);
                src = md.digest();
            }
        }
        return src;
    }

    /**
     * Computes a MAC of data with the named algorithm, keyed with the raw key bytes (the password,
     * when called from pbkdf2). Any provider failure is rethrown as IllegalArgumentException.
     */
    private static byte[] runCipher(String algorithm, byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));

            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException("illegal algorithm : " + e);
        }
    }

    private static byte[][] pkcs12DeriveKeyIv(String algorithm, byte[] pass,
                    byte[] salt, int iteration, int keySize, int ivSize) {
        // The password takes the PKCS #12 two-octet form: each byte is preceded by a zero octet
        // and two zero octets end it, so bytes {p0, p1} become {00, p0, 00, p1, 00, 00}.
        byte[] idk1 = new byte[pass.length * 2 + 2];
        fill(idk1, (byte) 0x00);
        for (int i = 0; i < pass.length; i++) {
            idk1[2 * i + 1] = pass[i];
        }

        int u;
        int _3v = idk1.length;
        int _1v = salt.length;

        // u is the digest output length in octets; only SHA-1 and MD5 are accepted.
        if (algorithm.equalsIgnoreCase("SHA-1")) {
            u = 20;
        } else if (algorithm.equalsIgnoreCase("MD5")) {
            u = 16;
        } else {
            throw new IllegalArgumentException("unsupported hash-alg in pkcs12-kdf : " + algorithm);
        }

        // diversifiers over 64-octet blocks: 1 for the key, 2 for the iv
        byte[] Dk = new byte[64];
        fill(Dk, (byte) 0x01);

        byte[] Di = new byte[64];
        fill(Di, (byte) 0x02);

        // S repeats the salt up to a multiple of 64 octets. An 8-octet salt gives 64 octets: seven
        // copies in the loop, since (64-1)/8 = 7, and an eighth from the final copy. An empty salt
        // makes the division by _1v throw ArithmeticException.
        byte[] S = new byte[ceilDiv(_1v, 64) * 64];
        {
            int i;
            for (i = 0; i < (S.length - 1) / _1v; i++) {
                System.arraycopy(salt, 0, S, i * _1v, _1v);
            }
            System.arraycopy(salt, 0, S, i * _1v, S.length - i * _1v);
        }

        // P is built the same way from the two-octet password. For example, a 2-byte password (6
        // octets) takes ten whole copies plus 4 octets of an eleventh to reach 64.
        byte[] P = new byte[ceilDiv(_3v, 64) * 64];
        {
            int i;
            for (i = 0; i < (P.length - 1) / _3v; i++) {
                System.arraycopy(idk1, 0, P, i * _3v, _3v);
            }
            System.arraycopy(idk1, 0, P, i * _3v, P.length - i * _3v);
        }

        int p = S.length + P.length;
        byte[] ii = new byte[p];
        System.arraycopy(S, 0, ii, 0, S.length);
        System.arraycopy(P, 0, ii, S.length, P.length);


        // Rounds needed: with SHA-1 a 16-octet key gives c = 1, a 24-octet key c = 2 and an
        // 8-octet IV cIv = 1. k counts the 64-octet blocks of I, for example 1 + 1 = 2 for the
        // salt and password above.
        int c = ceilDiv(keySize, u);
        int cIv = ceilDiv(ivSize, u);
        int k = ceilDiv(_1v, 64) + ceilDiv(_3v, 64);

        // Key and IV start from the same I, but their different diversifiers make the outputs
        // differ.
        byte[][] result = new byte[2][];
        result[0] = pkcs12Generate(algorithm, iteration, Dk, ii, c, k, keySize, u, 64);
        result[1] = pkcs12Generate(algorithm, iteration, Di, ii, cIv, k, ivSize, u, 64);
        return result;
    }

    /**
     * Hashes password||salt ccnt times and takes the first k octets as the key, which throws if k
     * exceeds the digest length. With SCHEMES as filled, only the two SEED schemes reach this
     * method, because encrypt and decrypt send the other three to pkcs12DeriveKeyIv.
     */
    private static byte[][] deriveKeyAndIv(String dAlg, String alg, byte[] pass, byte[] salt, int ccnt, int k, int b, boolean seedLegacy) {
        byte[] initData = new byte[pass.length + salt.length];
        System.arraycopy(pass, 0, initData, 0, pass.length);
        System.arraycopy(salt, 0, initData, pass.length, salt.length);

        byte[] hash = hashIterated(dAlg, initData, ccnt);
        byte[] key = new byte[k];
        System.arraycopy(hash, 0, key, 0, k);

        byte[] iv = null;
        if (alg.equals("SEED")) {
            if (seedLegacy) {
                iv = "0123456789012345".getBytes();
            } else {
                // For non-legacy SEED, the digest octets after the key (4 octets for SHA-1 and k =
                // 16) are hashed once more, and the first b octets of that new digest become the
                // IV.
                int dif = hash.length - k;
                byte[] ins = new byte[dif];
                System.arraycopy(hash, k, ins, 0, ins.length);

                byte[] salted = hashOnce(dAlg, ins);
                iv = new byte[b];
                System.arraycopy(salted, 0, iv, 0, b);
            }
        } else {
            // Other ciphers take the IV from the last b octets of the digest. With SHA-1, k = 8
            // and b = 8, the key is octets 0-7 and the IV octets 12-19.
            iv = new byte[b];
            System.arraycopy(hash, hash.length - b, iv, 0, b);
        }
        byte[][] result = new byte[2][];
        result[0] = key;
        result[1] = iv;

        return result;
    }

    /**
     * Builds the algorithm identifier from the salt, count and, for PBES2, the IV, then wraps the
     * ciphertext as the mode asks. The PBES2 form writes neither a key length nor a PRF, so
     * parseParams takes HMAC-SHA1 and decrypt uses the cipher's default key length.
     */
    private static byte[] encodeEncryptedInfo(boolean pbes2, String EncOid, byte[] salt, int ccnt, byte[] iv, byte[] enced, int mode) {
        AlgorithmIdentifier encAlg = null;
        // PBES2 nests three levels: the outer PBES2 identifier holds Pbes2Params, which holds the
        // PBKDF2 identifier with salt and count and the encryption-scheme identifier carrying the
        // IV as an octet string.
        if(pbes2) {
            encAlg = AlgorithmIdentifier.create("encAlg", "1.2.840.113549.1.5.13");

            Pbes2Params pbeAlg = new Pbes2Params("pbes2-params");

            AlgorithmIdentifier kdfAlg = AlgorithmIdentifier.create("encAlg", "1.2.840.113549.1.5.12");
            Pbkdf2Params pbKdf2 = new Pbkdf2Params("pbkdf2-params");
            pbKdf2.setSalt(new OctetString("salt", salt));
            pbKdf2.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(ccnt)));

            Any Kval = new Any("parameters");
            Kval.setValue(pbKdf2.encode());
            kdfAlg.setParameters(Kval);

            // The IV is written under the scheme OID passed in, and parseParams reads it back only
            // for 1.2.410.200004.1.4, the one OID encrypt allows with pbes2.
            AlgorithmIdentifier enAlg = AlgorithmIdentifier.create("encAlg", EncOid);
            OctetString ava = new OctetString("cbc-params", iv);
            Any Eval = new Any("parameters");
            Eval.setValue(ava.encode());
            enAlg.setParameters(Eval);

            pbeAlg.setKeyDerivationFunc(kdfAlg);
            pbeAlg.setEncryptionScheme(enAlg);

            Any p = new Any("parameters");
            p.setValue(pbeAlg.encode());

            encAlg.setParameters(p);
        } else {
            // Non-PBES2 schemes store only the salt and count; the IV is not written and is
            // derived again from password and salt when decrypting.
            encAlg = AlgorithmIdentifier.create("encAlg", EncOid);
            PbeParameter pbeAlg = new PbeParameter("pbe-params");
            pbeAlg.setSalt(new OctetString("salt", salt));
            pbeAlg.setIterationCount(new Asn1Integer("c", BigInteger.valueOf(ccnt)));

            Any p = new Any("parameters");
            p.setValue(pbeAlg.encode());
            encAlg.setParameters(p);
        }
        // MODE_RAW returns the ciphertext with no salt or count attached.
        switch(mode) {
            case MODE_PKCS8 :
                EncryptedPrivateKeyInfo b = new EncryptedPrivateKeyInfo("encPrivInfo");
                b.setEncryptionAlgorithm(encAlg);
                b.setEncryptedData(new OctetString("encData", enced));
                enced = b.encode();
                break;
            case MODE_PKCS7 :
            case MODE_PKCS7_ALT:
                EncryptedContentInfo con = new EncryptedContentInfo("EncCon");
                // content type: data
                con.setContentType(new ContentType("ct", "1.2.840.113549.1.7.1"));
                con.setContentEncryptionAlgorithm(encAlg);
                con.setEncryptedContent(new OctetString("encData", enced));
                if(mode == MODE_PKCS7) {
                    enced = con.encode();
                } else {
                    EncryptedData enedData = new EncryptedData("encData");
                    enedData.setVersion(new Asn1Integer("ver", "0"));
                    enedData.setEncryptedContentInfo(con);
                    enced = enedData.encode();
                }
                break;
            case MODE_RAW:
                break;
            default:
                enced = null;
                break;
        }

        return enced;
    }

    // salt = random octets from a cryptographic random source
    private static byte[] deriveRandomKey(byte[] pass, byte[] rand, int length) {
        byte[] key = new byte[length];
        new SecureRandom().nextBytes(key);

        return key;
    }

    /**
     * PBKDF2 with HMAC-SHA1 keyed by the password. For each 20-octet block i, it takes the MAC of
     * salt||INT(i), feeds each output back as the next input c times, and XORs all c outputs into
     * the block. For example, k = 32 gives blockCount 2 and lastBlockOctets 12.
     */
    private static byte[] pbkdf2(byte[] pass, byte[] salt, int c, int k) {
        final int U = 20; // hmac-sha1 only
        // Integer division keeps this at 1 even for k = 0, which then yields lastBlockOctets 0 and
        // an empty result.
        final int blockCount = (k - 1) / U + 1;
        final int lastBlockOctets = k - (blockCount - 1) * U;

        byte[] result = new byte[k];
        byte[] input = new byte[salt.length + 4];
        byte[] rest = new byte[U];

        /* {LOOP} for_each_block : for 1 ... blockCount */
        for (int blockIndex = 1; blockIndex <= blockCount; blockIndex++) {
            System.arraycopy(salt, 0, input, 0, salt.length);
            input[input.length - 4] = (byte) (blockIndex >>> 24);
            input[input.length - 3] = (byte) (blockIndex >> 16);
            input[input.length - 2] = (byte) (blockIndex >> 8);
            input[input.length - 1] = (byte) (blockIndex);

            // rest accumulates the XOR, so it is cleared for each block; if c is 0 the block stays
            // all zero.
            for (int i = 0; i < U; i++) rest[i] = 0;
            byte[] cb = input;
            for (int count = 0; count < c; count++) {
                cb = runCipher("HmacSHA1", pass, cb); // hmac-sha1-only
                for (int i = 0; i < U; i++) {
                    rest[i] ^= cb[i];
                }
            }

            if (blockIndex < blockCount) {
                System.arraycopy(rest, 0, result, (blockIndex - 1) * U, U);
            } else /* last block */ {
                System.arraycopy(rest, 0, result, (blockCount - 1) * U, lastBlockOctets);
            }
        }
        return result;
    }

    /**
     * Builds a private-key container holding version 0, the fixed algorithm identifier and the key
     * octets. When random is non-null it is stored as a bit string in an attribute of type
     * 1.2.410.200004.10.1.1.3, the type decryptPrivateKeyInfo searches for.
     */
    private static byte[] encodePrivateKeyInfo(byte[] key, byte[] random) {
        PkiContainer pki = new PkiContainer("prvInfo");
        pki.setVersion(new Asn1Integer("ver", BigInteger.ZERO));
        pki.setPrivateKeyAlgorithm(AlgorithmIdentifier.create("privAlg", "1.2.840.113549.1.1.1"));
        pki.setPrivateKey(new OctetString("priv", key));

        if (random != null) {
            Attributes attrs = new Attributes("attrs");
            Attribute r = new Attribute("attr");

            r.setType(new AttributeType("attr_type", "1.2.410.200004.10.1.1.3"));
            ((Vector) r.getValues().getValue()).addElement(new BitString("bs", random));
            attrs.add(r);

            byte[] _octet = attrs.encode();
            // The encoded attribute set's first octet is replaced with 0xA0, the context-specific
            // constructed [0] tag, before being decoded into the container's attributes;
            // decryptPrivateKeyInfo later sets that octet back to 0x30.
            _octet[0] = (byte) 0xA0;
            pki.getAttributes().decode(_octet);
        }
        return pki.encode();
    }

    /**
     * Decodes the MODE_PKCS7_ALT form, an EncryptedData around an EncryptedContentInfo, and parses
     * its algorithm and ciphertext.
     */
    public static PbeParams parseEncryptedInfo(byte[] encryptedContentInfo) {
        EncryptedData eci = new EncryptedData("encData");
        eci.decode(encryptedContentInfo);

        EncryptedContentInfo desEc = eci.getEncryptedContentInfo();
        return parseParams(desEc.getContentEncryptionAlgorithm(), (byte[]) desEc.getEncryptedContent().getValue());
    }

    /**
     * Decodes the MODE_PKCS8 form, an EncryptedPrivateKeyInfo, and parses its algorithm and
     * ciphertext.
     */
    public static PbeParams parsePbeEncrypted(byte[] encryptedPrivateKeyInfo) {
        EncryptedPrivateKeyInfo encPrivKey = new EncryptedPrivateKeyInfo("pbe");
        encPrivKey.decode(encryptedPrivateKeyInfo);

        return parseParams(encPrivKey.getEncryptionAlgorithm(), (byte[]) encPrivKey.getEncryptedData().getValue());
    }

    //--------------------------------------------------------------------------//

    public byte[] decrypt(PbeParams params) {
        // Checks run before any crypto: the scheme must be in SCHEMES, the salt present, the count
        // at least 1, an IV present for PBES2, and the ciphertext present and a whole number of
        // cipher blocks.
        if (!SCHEMES.containsKey(params.schemeOid)) {
            throw new IllegalArgumentException("Unsupported pbe alg : " + params.schemeOid);
        }
        String dAlg = ((String[]) SCHEMES.get(params.schemeOid))[0];
        String cAlg = ((String[]) SCHEMES.get(params.schemeOid))[1];
        String cAlg_only = cAlg.substring(0, cAlg.indexOf("/"));

        byte[] pass;
        byte[] salt;
        int ccnt;

        pass = this.password;
        salt = params.salt;
        ccnt = params.iterations;

        byte[] encryptForm = params.encryptedData;

        if(salt == null) {
            throw new IllegalArgumentException("invalid salt : " + salt);
        } else if(ccnt <= 0) {
            throw new IllegalArgumentException("invalid iteration-count : " + ccnt);
        } else if(params.pbes2 && params.iv == null) {
            throw new IllegalArgumentException("iv is null in pbes2.");
        } else if(encryptForm == null) {
            throw new IllegalArgumentException("encrypted-data is null.");
        }

        // A key length taken from the PBKDF2 parameters overrides the per-cipher default.
        int kLength = 0;
        if(params.keyLength > 0)
            kLength = params.keyLength;
        else if(cAlg_only.equals("SEED")) {
            kLength = 16;
        } else if(cAlg_only.equals("TripleDES")) {
            kLength = 24;
        } else if(cAlg_only.equals("DES")) {
            kLength = 8;
        } else if(cAlg_only.equals("RC2")) {
            kLength = 5; // 40 bits
        }

        // The block length is 16 octets for SEED and 8 for the others, and it is used both for the
        // ciphertext-length check and as the IV length.
        int eLength = cAlg_only.equals("SEED") ? 16 : 8;
        byte[] decryptform = null;
        int decLength = 0;

        // For example, 40 octets of SEED ciphertext fail because 40 % 16 = 8, while 48 octets
        // pass.
        if (encryptForm.length % eLength > 0) {
            throw new IllegalArgumentException("Invalid decryption-block length : " + encryptForm.length);
        }

        { // decryption
            byte[] key = null;
            byte[] iv = null;

            // derive key and iv
            if(params.pbes2) {
                // PBES2 derives only the key, with pbkdf2, and takes the IV from the parameters;
                // the other schemes derive both key and IV from password and salt.
                key = pbkdf2(pass, salt, ccnt, kLength);
                iv = params.iv;
            } else {
                // Uses the same routing as encrypt: these three OIDs take the PKCS #12 derivation
                // and the SEED ones the iterated hash.
                if(!params.schemeOid.equals("1.2.410.200004.1.4.2")
                                && !params.schemeOid.equals("1.2.840.113549.1.12.1.3")
                                && !params.schemeOid.equals("1.2.840.113549.1.12.1.6")) {
                    byte[][] results = deriveKeyAndIv(dAlg, cAlg_only, pass, salt, ccnt, kLength, eLength, params.seedLegacy);
                    key = results[0];
                    iv = results[1];
                } else {
                    byte[][] results = pkcs12DeriveKeyIv(dAlg, pass, salt, ccnt, kLength, eLength);
                    key = results[0];
                    iv = results[1];
                }
            }

            try {
                if (cAlg_only.equals("SEED")) {
                    Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));
                    decryptform = c.doFinal(encryptForm);
                } else if (cAlg_only.equals("TripleDES")) {
                    SecretKeySpec encKey = new SecretKeySpec(key, "TripleDES");
                    IvParameterSpec ivParam = new IvParameterSpec(iv);
                    Cipher2 c = Cipher2.getInstance("DESEDE/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, encKey, ivParam);

                    decryptform = c.doFinal(encryptForm);
                } else if (cAlg_only.equals("RC2")) {
                    SecretKeySpec encKey = new SecretKeySpec(key, "RC2");
                    // The RC2 effective key size is set to the key length in bits, so a 5-octet
                    // key gives 40.
                    RC2ParameterSpec ivParam = new RC2ParameterSpec(key.length << 3, iv);

                    Cipher2 c = Cipher2.getInstance("RC2/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, encKey, ivParam);

                    decryptform = c.doFinal(encryptForm);
                }
            } catch (Exception ep) {
                // Cipher failures, including bad padding, are printed and then rethrown as
                // IllegalArgumentException.
                ep.printStackTrace();
                throw new IllegalArgumentException("pbe-decryption failed, check passwd : " + ep.getMessage());
            }
        }

        // validate the DER SEQUENCE header of the decrypted data
        if (decryptform[0] != 0x30) {
            throw new IllegalArgumentException("invalid tag");
        }

        // The second octet is the DER length: below 0x80 it is the content length itself, and 0x81
        // to 0x84 mean that 1 to 4 length octets follow. The total size must equal header plus
        // content. For example, 30 82 01 2C means 300 content octets and a 304-octet result.
        decLength = decryptform[1] & 0xFF;

        if (decLength < 0x80) {// 1octet,
            if (decryptform.length != decLength + 2) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        } else if (decLength == 0x81) {// 2octets,
            decLength = decryptform[2] & 0xFF;

            if (decryptform.length != decLength + 3) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        } else if (decLength == 0x82) {// 3octets
            // Only this 0x82 case tolerates leftover padding. On a size mismatch the last octet is
            // read as a pad count and that many octets are cut, so 312 octets ending in 08 shrink
            // to 304, which must then match.
            decLength = ((decryptform[2] & 0xFF) << 8) | (decryptform[3] & 0xFF);

            if (decryptform.length != decLength + 4) {
                int paddingLength = decryptform[decryptform.length - 1] & 0xFF;
                byte[] chopForm = new byte[decryptform.length - paddingLength];
                System.arraycopy(decryptform, 0, chopForm, 0, chopForm.length);

                if (chopForm.length != decLength + 4) {
                    throw new IllegalArgumentException("[kica-seedCBC] invalid length-octet(s)");
                } else
                    decryptform = chopForm;
            }
        }  else if (decLength == 0x83) {// 4octets
            decLength = ((decryptform[2] & 0xFF) << 16) | ((decryptform[3] & 0xFF) << 8) | (decryptform[4] & 0xFF);

            if (decryptform.length != decLength + 5) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        } else if (decLength == 0x84) {// 5octets
            decLength = ((decryptform[2] & 0xFF) << 24) | ((decryptform[3] & 0xFF) << 16) | ((decryptform[4] & 0xFF) << 8) | (decryptform[5] & 0xFF);

            if (decryptform.length != decLength + 6) {
                throw new IllegalArgumentException("invalid length-octet(s)");
            }
        } else {
            // The indefinite-length marker 0x80 and length fields longer than 4 octets are
            // rejected.
            throw new IllegalArgumentException("illegal length-octet(s)");
        }

        return decryptform;
    }

    /**
     * Checks the scheme, draws a salt, derives key and IV, encrypts the data, and passes salt,
     * count, IV and ciphertext to encodeEncryptedInfo for the chosen mode. PBES2 is allowed only
     * with 1.2.410.200004.1.4.
     */
    public byte[] encrypt(boolean pbes2, String alg, byte[] data, int mode) {
        byte[] result = null;

        if(pbes2 && !alg.equals("1.2.410.200004.1.4"))
            throw new IllegalArgumentException("unsupported encryption-scheme for pbes2 : " + alg);

        if (!SCHEMES.containsKey(alg)) {
            throw new IllegalArgumentException("invalid encryption algorithm : " + alg);
        }

        String dAlg = ((String[]) SCHEMES.get(alg))[0];
        String cAlg = ((String[]) SCHEMES.get(alg))[1];
        String cAlg_only = cAlg.substring(0, cAlg.indexOf("/"));

        SecretKeySpec encKey = null;
        IvParameterSpec ivParam = null;

        int kLength = 0;
        if(cAlg_only.equals("SEED")) {
            kLength = 16;
        } else if(cAlg_only.equals("TripleDES")) {
            kLength = 24;
        } else if(cAlg_only.equals("DES"))
            kLength = 8;
        else if(cAlg_only.equals("RC2"))
            kLength = 5;

        int eLength = -1;
        if(cAlg_only.equals("SEED")) {
            eLength = 16; //128bit
        } else
            eLength = 8; //64bit

        byte[] pass;
        byte[] salt;
        int ccnt;
        {
            pass = this.password;
            // A fresh salt on every call means encrypting the same data twice gives different
            // output.
            salt = deriveRandomKey(pass, data, PbeTool.SALT_LENGTH);
            ccnt = PbeTool.ITERATION_COUNT;
        }

        byte[] key;
        byte[] iv;
        if(pbes2) {
            // PBES2 takes key and IV from one PBKDF2 output; for SEED that is 32 octets, key first
            // and IV last. Only the IV is stored, so decrypt asks pbkdf2 for just 16 octets.
            // Because each block is computed on its own, those 16 octets equal the key used here.
            byte[] buf = pbkdf2(pass, salt, ccnt, kLength + eLength);
            key = new byte[kLength];
            iv = new byte[eLength];
            System.arraycopy(buf, 0, key, 0, kLength);
            System.arraycopy(buf, kLength, iv, 0, eLength);
        } else {
            if(!alg.equals("1.2.410.200004.1.4.2")
                    && !alg.equals("1.2.840.113549.1.12.1.3")
                    && !alg.equals("1.2.840.113549.1.12.1.6")) {
                // seedLegacy is false here, so SEED IVs come from the extra hash round in
                // deriveKeyAndIv.
                byte[][] results = deriveKeyAndIv(dAlg, cAlg_only, pass, salt, ccnt, kLength, eLength, false /*seedMode*/);
                key = results[0];
                iv = results[1];
            } else {
                byte[][] results = pkcs12DeriveKeyIv(dAlg, pass, salt, ccnt, kLength, eLength);
                key = results[0];
                iv = results[1];
            }
        }

        byte[] enced = null;
        try {
            if (cAlg_only.equals("SEED")) {
                Cipher2 c = Cipher2.getInstance("SEED/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "SEED"), new IvParameterSpec(iv));

                enced = c.doFinal(data);
            } else if (cAlg_only.equals("TripleDES")) {
                encKey = new SecretKeySpec(key, "TripleDES");
                ivParam = new IvParameterSpec(iv);

                Cipher2 c = Cipher2.getInstance(cAlg);
                c.init(Cipher.ENCRYPT_MODE, encKey, ivParam);

                enced = c.doFinal(data);
            } else if (cAlg_only.equals("RC2")) {
                encKey = new SecretKeySpec(key, "RC2");
                RC2ParameterSpec ivParam2 = new RC2ParameterSpec(key.length << 3, iv);

                Cipher2 c = Cipher2.getInstance("RC2/CBC/PKCS5Padding");
                c.init(Cipher.ENCRYPT_MODE, encKey, ivParam2);

                enced = c.doFinal(data);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cipher.init() failed : " + e);
        }

        // enced stays null only if the cipher name matched none of the three branches.
        if (enced == null) {
            throw new IllegalArgumentException("encryption result is null");
        }

        result = encodeEncryptedInfo(pbes2, alg, salt, ccnt, iv, enced, mode);

        return result;
    }

    /**
     * Wraps pki as the private key in a container whose R attribute is the salt argument, then
     * encrypts it in MODE_PKCS8; the PBE salt itself is still drawn at random. A null salt
     * argument leaves the attribute out.
     */
    public byte[] encryptWithSalt(boolean pbes2, String schemeOid, byte[] pki, byte[] salt) {
        if(pki == null) {
            throw new IllegalArgumentException("input is null.");
        }
        return encrypt(pbes2, schemeOid, encodePrivateKeyInfo(pki, salt), PbeTool.MODE_PKCS8);
    }

    /**
     * Produces MODE_PKCS7 output, a bare EncryptedContentInfo, without PBES2.
     */
    public byte[] encryptWithScheme(byte[] sc, String schemeOid) {
        return encrypt(false, schemeOid, sc, PbeTool.MODE_PKCS7);
    }

    /**
     * Uses the default SEED scheme and the MODE_PKCS8 form with an optional R; main's encRSA calls
     * it.
     */
    public byte[] encryptWithDefault(byte[] key, byte[] random) {
        return encryptWithSalt(false, DEFAULT_SCHEME_OID, key, random);
    }

    /**
     * Reverses encryptWithSalt by decrypting and decoding the container, then returns {private key
     * octets, R or null, the decrypted container bytes}.
     */
    public Object[] decryptPrivateKeyInfo(byte[] encrypted) {
        Object[] result = null;

        byte[] _pki = decryptEncryptedInfo(encrypted);
        PkiContainer pki = new PkiContainer("privInfo");
        pki.decode(_pki);

        byte[] key = (byte[]) pki.getPrivateKey().getValue();
        byte[] random = null;

        byte[] _attrs = (byte[]) pki.getAttributes().getValue();
        if (key != null && _attrs != null) {
            // The attributes are copied before retagging so the container's own value stays
            // unchanged.
            byte[] __attrs = new byte[_attrs.length];
            System.arraycopy(_attrs, 0, __attrs, 0, _attrs.length);

            __attrs[0] = (byte) 0x30;

            Attributes attrSet = new Attributes("attrs");
            attrSet.decode(__attrs);

            Vector s = (Vector) attrSet.getValue();
            for (int i = 0; i < s.size(); i++) {
                Attribute r = (Attribute) s.elementAt(i);
                String oid = (String) r.getType().getValue();
                Object obj = ((Vector) r.getValues().getValue()).elementAt(0);

                // The loop stops at the first attribute of this type and decodes that attribute's
                // first value as a bit string to get R.
                if (oid.equals("1.2.410.200004.10.1.1.3")) {
                    BitString bs = new BitString("r");
                    bs.decode((byte[]) ((Any) obj).getValue());
                    random = (byte[]) bs.getValue();

                    break;
                }
            }
        }

        result = new Object[]{key, random, _pki};
        return result;
    }

    public byte[] encryptWithSchemeMode1(byte[] sc, String schemeOid) {
        return encrypt(false, schemeOid, sc, PbeTool.MODE_PKCS8); // mode.1, pbe-standard
    }

    /**
     * Decrypts MODE_PKCS8 output and returns the plaintext DER after decrypt's header check.
     */
    public byte[] decryptEncryptedInfo(byte[] pbe) {
        if(pbe == null)
            throw new IllegalArgumentException("input is null.");

        return decrypt(parsePbeEncrypted(pbe));
    }

    /**
     * Returns the ciphertext alone; the salt and iteration count are not part of the result.
     */
    public byte[] encryptWithSchemeMode0(byte[] data, String alg) {
        return encrypt(false, alg, data, PbeTool.MODE_RAW);
    }

    /**
     * Encrypts under the default scheme in MODE_PKCS8; main's enc calls it.
     */
    public byte[] encryptWithDefaultMode1(byte[] data) {
        return encrypt(false, DEFAULT_SCHEME_OID, data, PbeTool.MODE_PKCS8);
    }

    /**
     * Its output is the EncryptedData form that parseEncryptedInfo followed by decrypt reads back.
     */
    public byte[] encryptWithSchemeMode3(byte[] sc, String schemeOid) {
        return encrypt(false, schemeOid, sc, PbeTool.MODE_PKCS7_ALT);
    }
}
