/*
 * Checks the Cipher2 "DES-EDE" cipher against fixed ciphertexts in the same six scenarios as the
 * DES case: raw single-block encryption and decryption, one-shot CBC with PKCS5 padding on 4, 8
 * and 31 bytes, and CBC split across update calls followed by doFinal. runTest invokes the
 * scenarios in encrypt-then-decrypt pairs. Each method creates its own key spec, IV spec and
 * cipher from keyBytes and ivBytes. Only blockSize, set in printBegin, is shared; it feeds the
 * length assertions and the offsets used when encrypting block by block.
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

public class TripleDesTest extends BaseTestCase {
  public static String cipherLabel = "[Cipher:DES-EDE]";

  /**
   * 4 bytes, which pad to a single block.
   */
  static String plainBlock1 = "abcd";
  /**
   * 8 bytes, one block raw; under PKCS5 a full padding block follows, so the CBC output is 16
   * bytes.
   */
  static String plainBlock2 = "abcd1234";
  /**
   * 31 bytes (62 hex digits): three whole blocks and a 7-byte tail.
   */
  static String plainHexLong = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
  static String ecbCipherHex = "8B2C79C5DE3DB5EC";
  static String cbcCipherHex1 = "DCE065A266EFE411";
  static String cbcCipherHex2 = "6F65E3F3A52970403E320636BBF641FB";
  /**
   * 32 bytes, four blocks.
   */
  static String cbcCipherHexLong = "33A1263DC3B598A9F4F8B9C13B21C09A2EA9CFA0E9AED11BE35D13CE02C51F71";

  /**
   * Stays 0 until printBegin assigns it; the tests assume that has already happened.
   */
  int blockSize;

  byte[] keyBytes;
  byte[] ivBytes;
  {
    // The instance initializer runs before the constructor body. The key is 24 bytes, three times
    // the 8-byte DES key, and the IV is 8 bytes, one block.
    keyBytes = "abcd1234efgh5678pqrs4321".getBytes();
    ivBytes = "1a2b3c5e".getBytes();
  }
  
  public TripleDesTest() {
    super("TripleDESTest");
  }

  /**
   * Runs only this case through a single-entry suite.
   */
  public static void main(String args[]) throws Exception {
    TestSuite testSuite = new TestSuite();

    testSuite.add(new TripleDesTest());

    // run
    testSuite.runAll();
  }

  /**
   * The tests share no cipher object, so this order only fixes the sequence of the log output.
   */
  @Override
  public void runTest() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    testEncryptOneBlock2();
    testDecryptOneBlock2();
    testEncryptCBC2();
    testDecryptCBC2();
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
    // Block size of the bare cipher; the padded-length arithmetic uses a literal 8, so this is
    // expected to be 8.
    blockSize = Cipher2.getInstance("DES-EDE").getBlockSize();
  }

  // cipher mode 1 encrypts, mode 2 decrypts
  
  public void testDecryptCBC2() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    // Each of the three ciphertexts is decrypted after a fresh init with the same IV, just as
    // testEncryptCBC2 produces them one by one; padding removal yields 4, 8 and 31 bytes.
    logLine(cipherLabel + "testDecryptCBC() start..");
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES-EDE/CBC/PKCS5Padding");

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
    decryptedBuff = cipher.doFinal(HexUtil.fromString(cbcCipherHexLong));
    assertNotNull(decryptedBuff);
    // Compared as hex because these bytes are not text.
    assertEquals(plainHexLong, HexUtil.toString(decryptedBuff));

    logLine(cipherLabel + "testDecryptCBC() end..");
    logLine("==================================");
  }

  /**
   * Must yield the same 32 bytes as the one-shot doFinal in testEncryptCBC2, which confirms that
   * update calls carry the chaining value forward.
   */
  public void testEncryptCBCWithUpdate() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testEncryptCBC_withUpdate() start..");
     
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES-EDE/CBC/PKCS5Padding");

    // encrypt
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

    // big buff
    byte[] plainBuff = HexUtil.fromString(plainHexLong);
    int dataLen = plainBuff.length;

    // get size with padding
    int encryptedLen = (dataLen + 8) / 8;

    // (31 + 8) / 8 gives 4 padded blocks; 3 full ones go through update, and doFinal handles the
    // rest.
    int blockCount = encryptedLen - 1;
    // 3 * 8 = 24, the offset of the final padded block.
    int lastLen = blockCount * blockSize;

    // big buff
    encryptedLen = encryptedLen << 3;
    byte[] encBuff = new byte[encryptedLen];
    for (int i = 0; i < blockCount; i++) {
      // One full block per call, copied to offset i * 8 in encBuff.
      byte[] blockBuff = cipher.update(plainBuff, i * blockSize, blockSize);
      System.arraycopy(blockBuff, 0, encBuff, i << 3, blockBuff.length);
    }
    // The remaining 31 - 24 = 7 bytes, padded by doFinal into the block that fills bytes 24 to 31.
    byte[] blockBuff = cipher.doFinal(plainBuff, blockCount * blockSize, dataLen - blockCount * blockSize);
    System.arraycopy(blockBuff, 0, encBuff, lastLen, blockBuff.length);
    assertEquals(cbcCipherHexLong, HexUtil.toString(encBuff));

    logLine(cipherLabel + "testEncryptCBC_withUpdate() end..");
    logLine("==================================");
  }

  
  /**
   * Decrypts in CBC mode block by block, then trims the result to the length actually produced.
   */
  public void testDecryptCBCWithUpdate() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testDecryptCBC_withUpdate() start..");
    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES-EDE/CBC/PKCS5Padding");

    // decrypt
    cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
    byte[] buff = HexUtil.fromString(cbcCipherHexLong);
    // Padding removal only shortens the data, so 32 bytes is enough.
    byte[] decryptedBuff = new byte[buff.length];

    // process
    int j = 0;
    int totalLen = 0;
    // 32 / 8 - 1 = 3 update calls, which holds the last block back for doFinal to unpad.
    int blockCount = (buff.length / 8) - 1;
    for (j = 0; j < blockCount; j++) {
      byte[] decryptedBlock = cipher.update(buff, j << 3, 8);
      // Handles an update call that returns nothing, as when a decrypter keeps bytes back;
      // totalLen stays the write position.
      if (decryptedBlock != null && decryptedBlock.length > 0) {
        System.arraycopy(decryptedBlock, 0, decryptedBuff, totalLen, decryptedBlock.length);
        totalLen += decryptedBlock.length;
      }
    }

    // final
    int lastOffset = 0;
    // j ends at 3, so doFinal receives offset 24 and 8 bytes.
    lastOffset = j << 3;
    byte[] lastBlock = cipher.doFinal(buff, lastOffset, buff.length - lastOffset);
    System.arraycopy(lastBlock, 0, decryptedBuff, totalLen, lastBlock.length);
    totalLen += lastBlock.length;

    // Keeps 31 bytes and drops the unused tail of decryptedBuff.
    byte[] outBuff = new byte[totalLen];
    System.arraycopy(decryptedBuff, 0, outBuff, 0, totalLen);
    assertEquals(plainHexLong, HexUtil.toString(outBuff));

    logLine(cipherLabel + "testDecryptCBC_withUpdate() end..");
    logLine("==================================");
  }

  /**
   * A bare "DES-EDE": the 8 ASCII bytes give exactly one block, which is matched against
   * ecbCipherHex.
   */
  public void testEncryptOneBlock2() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testEncryptOneBlock() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    Cipher2 cipher = Cipher2.getInstance("DES-EDE");
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

    byte[] encBlockBuff = cipher.doFinal(plainBlock2.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize, encBlockBuff.length);
    assertEquals(ecbCipherHex, HexUtil.toString(encBlockBuff));

    logLine(cipherLabel + "testEncryptOneBlock() end..");
    logLine("==================================");

  }
  /**
   * Reverses the raw encryption; with no padding to strip, the output keeps all 8 bytes and is
   * decoded with the default charset.
   */
  public void testDecryptOneBlock2() throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

    logLine(cipherLabel + "testDecryptOneBlock() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    Cipher2 cipher = Cipher2.getInstance("DES-EDE");
       cipher.init(Cipher.DECRYPT_MODE, skeySpec);

    byte[] decryptedBuff = cipher.doFinal(HexUtil.fromString(ecbCipherHex));
    assertNotNull(decryptedBuff);
    assertEquals(blockSize, decryptedBuff.length);
    assertEquals(plainBlock2, new String(decryptedBuff));
    logLine(cipherLabel + "testDecryptOneBlock() end..");
    logLine("==================================");

  }

  /**
   * One-shot CBC: inputs of 4, 8 and 31 bytes give 8, 16 and 32 bytes.
   */
  public void testEncryptCBC2() throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
      BadPaddingException, IllegalBlockSizeException {
    logLine(cipherLabel + "testEncryptCBC() start..");

    // Create objects
    SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "DES-EDE");
    IvParameterSpec iv = new IvParameterSpec(ivBytes);
    Cipher2 cipher = Cipher2.getInstance("DES-EDE/CBC/PKCS5Padding");

    // encrypt
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    byte[] encBlockBuff = cipher.doFinal(plainBlock1.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize, encBlockBuff.length);
    assertEquals(cbcCipherHex1, HexUtil.toString(encBlockBuff));

    // block buff
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    // Re-initialises so this case also starts from the IV rather than from whatever state the
    // previous doFinal left.
    encBlockBuff = cipher.doFinal(plainBlock2.getBytes());
    assertNotNull(encBlockBuff);
    assertEquals(blockSize << 1, encBlockBuff.length);
    assertEquals(cbcCipherHex2, HexUtil.toString(encBlockBuff));

    // big buff
    cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
    byte[] plainBuff = HexUtil.fromString(plainHexLong);
    encBlockBuff = cipher.doFinal(plainBuff);
    // 39 / 8 = 4, then << 3 = 32; PKCS5 always adds between 1 and 8 bytes, so even block-aligned
    // input grows by one block.
    int encryptedLen = (plainBuff.length + 8) / 8;
    encryptedLen = encryptedLen << 3;
    assertNotNull(encBlockBuff);
    assertEquals(encryptedLen, encBlockBuff.length);
    assertEquals(cbcCipherHexLong, HexUtil.toString(encBlockBuff));

    logLine(cipherLabel + "testEncryptCBC() end..");
    logLine("==================================");

  }

}
