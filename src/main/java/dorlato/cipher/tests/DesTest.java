/*
 * Checks the Cipher2 DES implementation against fixed ciphertexts in three scenarios: a single
 * block with no mode named, CBC with PKCS5 padding in one doFinal call, and CBC fed block by block
 * through update before doFinal. runTest drives six test methods in encrypt-then-decrypt pairs.
 * Each method builds its own key spec and cipher from the shared keyBytes and ivBytes fields, so
 * no cipher state carries from one method to the next. The one value shared across methods is
 * blockSize, which printBegin fills in and which the length assertions and the update offsets use.
 */
package dorlato.cipher.tests;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Cipher2;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesTest extends BaseTestCase {
  public static String cipherLabel = "[Cipher:DES]";

  /**
   * Four ASCII bytes, shorter than one block, so CBC with PKCS5 padding must fill them out to a
   * single 8-byte ciphertext block.
   */
  static String plainBlock1 = "abcd";
  /**
   * Exactly eight ASCII bytes: raw encryption turns it into one block, while PKCS5 padding adds a
   * whole extra block, giving 16 bytes in CBC.
   */
  static String plainBlock2 = "abcd1234";
  /**
   * 62 hex digits, i.e. 31 bytes: three full blocks plus a 7-byte tail, which exercises both the
   * multi-block path and the partial last block.
   */
  static String plainHexLong = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
  static String ecbCipherHex = "6319223A35A97016";
  static String cbcCipherHex1 = "4656C2112F6C73CF";
  static String cbcCipherHex2 = "8C07ED30B3E75DAF6D072BDEA9B7EDCD";
  /**
   * 64 hex digits, i.e. 32 bytes: the 31-byte plaintext padded to four blocks.
   */
  static String cbcCipherHexLong = "F92DB58D5771684FC9BC2566FA65205BF0A9C178E15E90448CCC8D7761EB4789";

  /**
   * Stays 0 until printBegin runs, so the length checks and the update offsets rely on printBegin
   * being called before runTest.
   */
  int blockSize;

  /**
   * getBytes uses the platform default charset; these ASCII characters take one byte each in
   * ASCII-compatible charsets, so key and IV come out at 8 bytes.
   */
  byte[] keyBytes = "abcd1234".getBytes();
  byte[] ivBytes = "1a2b3c4d".getBytes();

  public DesTest() {
    super("DESTest");
  }

  /**
   * Runs this case alone through a one-entry suite.
   */
  public static void main(String args[]) throws Exception {
    TestSuite testSuite = new TestSuite();

    testSuite.add(new DesTest());

    // run
    testSuite.runAll();
  }

  /**
   * Each test creates its own cipher, so this order only fixes the sequence of the log output.
   */
  @Override
  public void runTest() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    testEncryptOneBlock3();
    testDecryptOneBlock3();

    testEncryptCBC3();
    testDecryptCBC3();

    testEncryptCBCWithUpdate();
    testDecryptCBCWithUpdate();
  }

  @Override
  public void printEnd() {
    super.printEnd();
  }

  @Override
  public void printBegin() {
    super.printBegin();
    // Takes the block size from a bare "DES" cipher; the padded lengths elsewhere use a literal 8,
    // so the tests expect this to be 8 as well.
    blockSize = Cipher2.getInstance("DES").getBlockSize();
  }

  // cipher mode 1 encrypts, mode 2 decrypts

  public void testDecryptCBC3() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    // Decrypts the three CBC constants, re-initialising before each one so every ciphertext is
    // unchained from the same IV; stripping the padding must give back 4, 8 and 31 bytes.
    logLine(cipherLabel + "testDecryptCBC() start..");
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES/CBC/PKCS5Padding");

    // decrypt
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
    byte[] decryptedBuff = cipher.doFinal(HexUtil.fromString(cbcCipherHex1));
    assertNotNull(decryptedBuff);
    assertEquals(plainBlock1, new String(decryptedBuff));

    // block buff with 2 blocks
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
    decryptedBuff = cipher.doFinal(HexUtil.fromString(cbcCipherHex2));
    assertNotNull(decryptedBuff);
    assertEquals(plainBlock2, new String(decryptedBuff));

    // big buff
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
    // The plaintext here is binary, so it is compared as hex rather than passed through a charset.
    decryptedBuff = cipher.doFinal(HexUtil.fromString(cbcCipherHexLong));
    assertNotNull(decryptedBuff);
    assertEquals(plainHexLong, HexUtil.toString(decryptedBuff));

    logLine(cipherLabel + "testDecryptCBC() end..");
    logLine("==================================");
  }

  /**
   * Encrypts the 31-byte plaintext in pieces and must reproduce the ciphertext from the one-shot
   * doFinal in testEncryptCBC3, which shows that update carries the CBC chain across calls.
   */
  public void testEncryptCBCWithUpdate() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testEncryptCBC_withUpdate() start..");
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES/CBC/PKCS5Padding");

    // encrypt
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

    // big buff
    byte[] plainBuff = HexUtil.fromString(plainHexLong);
    int dataLen = plainBuff.length;

    // get size with padding
    int encryptedLen = (dataLen + 8) / 8;

    // The padded data takes (31 + 8) / 8 = 4 blocks; the first 3 are full plaintext blocks sent
    // through update, and doFinal pads the rest.
    int blockCount = encryptedLen - 1;
    // 3 * 8 = 24, the offset where the doFinal output lands.
    int lastLen = blockCount * blockSize;

    // big buff
    encryptedLen = encryptedLen << 3;
    // 4 << 3 = 32 bytes, room for every block.
    byte[] encBuff = new byte[encryptedLen];
    for (int i = 0; i < blockCount; i++) {
      // Each call passes exactly one full block at offset i * 8, and its output is copied to the
      // same offset in encBuff.
      byte[] blockBuff = cipher.update(plainBuff, i * blockSize, blockSize);
      System.arraycopy(blockBuff, 0, encBuff, i << 3, blockBuff.length);
    }
    // The last 31 - 24 = 7 bytes; doFinal pads them into one 8-byte block that fills encBuff from
    // offset 24 to 32.
    byte[] blockBuff = cipher.doFinal(plainBuff, blockCount * blockSize, dataLen - blockCount * blockSize);
    System.arraycopy(blockBuff, 0, encBuff, lastLen, blockBuff.length);
    assertEquals(cbcCipherHexLong, HexUtil.toString(encBuff));

    logLine(cipherLabel + "testEncryptCBC_withUpdate() end..");
    logLine("==================================");
  }

  /**
   * Decrypts the 32-byte ciphertext one block per update call and the last block through doFinal,
   * then trims the result to the bytes actually produced.
   */
  public void testDecryptCBCWithUpdate() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testDecryptCBC_withUpdate() start..");
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES/CBC/PKCS5Padding");

    // decrypt
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
    byte[] buff = HexUtil.fromString(cbcCipherHexLong);
    // Padding removal only shortens the data, so the ciphertext length leaves enough room.
    byte[] decryptedBuff = new byte[buff.length];

    // process
    int j = 0;
    int totalLen = 0;
    // 32 / 8 - 1 = 3 blocks go to update, leaving the final block for doFinal to check and strip
    // the padding.
    int blockCount = (buff.length / 8) - 1;
    for (j = 0; j < blockCount; j++) {
      byte[] decryptedBlock = cipher.update(buff, j << 3, 8);
      // The null and empty checks allow update to hold bytes back, as padding decrypters commonly
      // do with the latest block; totalLen marks where the next output is written.
      if (decryptedBlock != null && decryptedBlock.length > 0) {
        System.arraycopy(decryptedBlock, 0, decryptedBuff, totalLen, decryptedBlock.length);
        totalLen += decryptedBlock.length;
      }
    }

    // final
    int lastOffset = 0;
    // After the loop j is 3, so doFinal gets offset 24 and the remaining 8 bytes.
    lastOffset = j << 3;
    byte[] lastBlock = cipher.doFinal(buff, lastOffset, buff.length - lastOffset);
    System.arraycopy(lastBlock, 0, decryptedBuff, totalLen, lastBlock.length);
    totalLen += lastBlock.length;

    // Keeps only the 31 meaningful bytes so the hex comparison does not see the unused tail.
    byte[] outBuff = new byte[totalLen];
    System.arraycopy(decryptedBuff, 0, outBuff, 0, totalLen);
    assertEquals(plainHexLong, HexUtil.toString(outBuff));

    logLine(cipherLabel + "testDecryptCBC_withUpdate() end..");
    logLine("==================================");
  }
  
  /**
   * A bare "DES" with no mode or padding named: eight bytes in, exactly one block out, checked
   * against ecbCipherHex.
   */
  public void testEncryptOneBlock3() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    logLine("");
    logLine(cipherLabel + "testEncryptOneBlock() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    Cipher2 cipher = Cipher2.getInstance("DES");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

    byte[] encBlockBuff = cipher.doFinal(plainBlock2.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize, encBlockBuff.length);
    assertEquals(ecbCipherHex, HexUtil.toString(encBlockBuff));

    logLine(cipherLabel + "testEncryptOneBlock() end..");
    logLine("==================================");

  }
  /**
   * Reverses the raw encryption; there is no padding to strip, so all 8 bytes remain and are
   * decoded with the default charset.
   */
  public void testDecryptOneBlock3() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

    logLine(cipherLabel + "testDecryptOneBlock() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    Cipher2 cipher = Cipher2.getInstance("DES");
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);

    byte[] decryptedBuff = cipher.doFinal(HexUtil.fromString(ecbCipherHex));
    assertNotNull(decryptedBuff);
    assertEquals(blockSize, decryptedBuff.length);
    assertEquals(plainBlock2, new String(decryptedBuff));
    logLine(cipherLabel + "testDecryptOneBlock() end..");
    logLine("==================================");

  }

  /**
   * One-shot CBC encryption of 4, 8 and 31 bytes, expecting 8, 16 and 32 bytes.
   */
  public void testEncryptCBC3() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testEncryptCBC() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES/CBC/PKCS5Padding");

    // encrypt
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    byte[] encBlockBuff = cipher.doFinal(plainBlock1.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize, encBlockBuff.length);
    assertEquals(cbcCipherHex1, HexUtil.toString(encBlockBuff));

    // block buff
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    encBlockBuff = cipher.doFinal(plainBlock2.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize << 1, encBlockBuff.length);
    assertEquals(cbcCipherHex2, HexUtil.toString(encBlockBuff));

    // big buff
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    byte[] plainBuff = HexUtil.fromString(plainHexLong);
    encBlockBuff = cipher.doFinal(plainBuff);
    // (31 + 8) / 8 = 4 blocks, shifted to 32 bytes; PKCS5 always adds 1 to 8 bytes, so the length
    // rounds up to the next multiple of 8 strictly above the input.
    int encryptedLen = (plainBuff.length + 8) / 8;
    encryptedLen = encryptedLen << 3;
    assertNotNull(encBlockBuff);
    assertEquals(encryptedLen, encBlockBuff.length);
    assertEquals(cbcCipherHexLong, HexUtil.toString(encBlockBuff));

    logLine(cipherLabel + "testEncryptCBC() end..");
    logLine("==================================");

  }

}
