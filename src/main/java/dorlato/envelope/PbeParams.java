package dorlato.envelope;

/**
 * What an encrypted PKCS#8 or PKCS#7 structure says of its password-based encryption.
 */
public class PbeParams {
    public byte[] encryptedData;
    public boolean pbes2;
    public boolean seedLegacy;
    public String schemeOid;
    public String kdfOid;
    public String prfOid;
    public byte[] salt;
    public int iterations;
    public int keyLength;
    public byte[] iv;
}
