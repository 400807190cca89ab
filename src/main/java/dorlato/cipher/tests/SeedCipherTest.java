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

/**
 * Self test for the SEED cipher.
 */
public class SeedCipherTest extends BaseTestCase {

	public static String logPrefix = "[Cipher:SEED]";
	
	/**
	 * The hex vectors are expected values only, so any edit must keep each plain/cipher pair
	 * matching its key and IV. cbcPlainHex is 31 bytes, which pads to the 32 bytes of
	 * cbcCipherHex3.
	 */
	static String 
        plainBlockHex = "000102030405060708090A0B0C0D0E0F", // plain 1 block in hex
        zeroBlockHex = "00000000000000000000000000000000", // 1 block with 0
        plainMessage = "abcd1234", // plain msg
        cbcPlainHex = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C2"
        +"20BFD62E2E202878616F6C29", // cbc test plain hex
        
        oneBlockCipherHex = "5EBAC6E0054E166819AFF1CC6D346CDB", // 1 block cipher
        oneBlockCipher2Hex = "C11F22F20140505084483597E4370F43", // 1 block cipher2
        cbcCipherHex1 = "1112C29CBD529EA56809216700DE6358", // cbc cipher 1
        cbcCipherHex2 = "E054684E4A475728BE410238DC12DE1FAEAFFDBE987083126E301A4F6CC5931A", // cbc cipher 2
        cbcCipherHex3 = "9458ED669467875C38E375BD3CF0823D73D550880"
        +"F09FB5C757A6555814B0CA6"; // cbc cipher 3

	int blockSize; // size of block

	/**
	 * Each of these is 16 bytes: the two hex blocks decode to 16 bytes, and the two strings are 16
	 * ASCII characters. That matches the 128-bit key and block size of SEED.
	 */
	byte[] zeroKey = HexUtil.fromString(zeroBlockHex),
		sequentialKey = HexUtil.fromString(plainBlockHex),
		key = "abcd1234abcd1234".getBytes(),
		iv = "1a2b3c4d1a2b3c4d".getBytes();

	public SeedCipherTest() {
		super("SEEDTest");
	}

	/// main
	public static void main(String[] args)
		throws Exception 
	{
		// construct suite
		TestSuite suite = new TestSuite();
		suite.add(new SeedCipherTest());
		
		// TEST
		suite.runAll();
	}

    /// /// RUNNING
	/** runs the single block tests (unless flagged), the CBC tests and the update tests (unless flagged) */
	@Override
	public void runTest()
            throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException 
    {

		// When flag is set, only the two CBC doFinal tests run. The single block tests and the
		// update tests are skipped.
		if(!flag) {
			testEncryptOneBlock4();
			testDecryptOneBlock4();
		}
		testEncryptCBC4();
		testDecryptCBC4();
		
		if(!flag) {
			testEncryptCBCWithUpdate();
			testDecryptCBCWithUpdate();
		}
	}
	/// ////////////////////////
	
	@Override
	public void printEnd() {
		super.printEnd();
	}

	@Override
	public void setUp() {
		super.setUp();
		// Filled here before any test runs. The update tests mix this value with a literal 16, so
		// they hold only while it is 16.
		blockSize = Cipher2.getInstance("SEED").getBlockSize();
	}

	/**
	 * decrypt the CBC test ciphers with PKCS5Padding.
	 * assert: value
	 */
	public void testDecryptCBC4()
        throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {

		// start log
		logLine(logPrefix+"testDecryptCBC() start..");

		// init key, iv
		SecretKeySpec skey = new SecretKeySpec(key, "SEED");
		IvParameterSpec iv2 = new IvParameterSpec(iv); // iv as param

		// init cipher
		Cipher2 c22 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");

		// decrypt, assert
		c22.init(Cipher.DECRYPT_MODE, skey, iv2);
		byte[] data2 = c22.doFinal(HexUtil.fromString(cbcCipherHex1));
		assertNotNull(data2);
		// plainMessage is 8 bytes, so PKCS5 padding fills it to one 16-byte block, which
		// cbcCipherHex1 is.
		assertEquals(plainMessage, new String(data2));

		// decrypt (multi block)
		c22.init(Cipher.DECRYPT_MODE, skey, iv2);
		byte[] data3 = c22.doFinal(HexUtil.fromString(cbcCipherHex2));

		// check data
		assertNotNull(data3);
		// cbcCipherHex2 is 32 bytes. Removing the padding block leaves the 16-byte plainBlockHex.
		assertEquals(plainBlockHex, HexUtil.toString(data3));

		// init, decrypt (cbc test)
		c22.init(Cipher.DECRYPT_MODE, skey, iv2);
		byte[] data4 = c22.doFinal(HexUtil.fromString(cbcCipherHex3));
		assertNotNull(data4);
		assertEquals(cbcPlainHex, HexUtil.toString(data4));
		
		// end log
		logLine(logPrefix+"testDecryptCBC() end..");
		logLine("==================================");
	}

	/**
	 * test encryption block by block with update() and a final doFinal()
	 */
	public void testEncryptCBCWithUpdate()
        throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {

		// start log
		logLine(logPrefix+"testEncryptCBC_withUpdate() start..");

		// init key, iv
		SecretKeySpec skey = new SecretKeySpec(key, "SEED");
		IvParameterSpec iv2 = new IvParameterSpec(iv); // iv as param

		// init cipher-CBC mode
		Cipher2 c22 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");

		// do encrypt
		c22.init(Cipher.ENCRYPT_MODE, skey, iv2);
		byte[] payloadData = HexUtil.fromString(cbcPlainHex);

		// number of blocks after padding
		int totalBlocks = ( payloadData.length + 16 ) / 16;
		
		// send block after block.
		// NOTE: the final block is left for doFinal
		int blocks = totalBlocks - 1;
		
		byte[] outData = new byte[ totalBlocks << 4 ]; // expected size of padded output
		for (int i = 0; i < blocks; i++) {
			// Each call feeds exactly one whole block. With 31 bytes that is one call, for bytes
			// 0..15.
			byte[] data2 = c22.update(payloadData, blockSize * i, blockSize); // i*16~i*16+16
			
			System.arraycopy(data2, 0, outData, blockSize * i, data2.length);
		}
		
		// send final block as doFinal
		int offset = blockSize * blocks;
		// For 31 bytes this is offset 16, length 15. doFinal pads it and returns one 16-byte
		// block, filling outData to 32 bytes.
		byte[] data2 = c22.doFinal(payloadData, offset, payloadData.length - offset); // last
		System.arraycopy(data2, 0, outData, offset, data2.length);
		
		// assert
		assertEquals(cbcCipherHex3, HexUtil.toString(outData)); // ciphered hex
		
		// end log
		logLine(logPrefix+"testEncryptCBC_withUpdate() end..");
		logLine("==================================");
	}
	
	/**
	 * test decryption block by block with update() and a final doFinal()
	 */
	public void testDecryptCBCWithUpdate()
        throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {

		// start log
		logLine(logPrefix+"testDecryptCBC_withUpdate() start..");

		// init key, iv
		SecretKeySpec skey = new SecretKeySpec(key, "SEED");
		IvParameterSpec iv2 = new IvParameterSpec(iv); // iv as param

		// init cipher-CBC mode
		Cipher2 c22 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");

		// do decrypt
		c22.init(Cipher.DECRYPT_MODE, skey, iv2);
		byte[] encodedPayloadData = HexUtil.fromString(cbcCipherHex3);

		int offset = 0;
		int outPos = 0;
		
		// send block after block.
		// NOTE: the final block is left for doFinal
		int blocks = encodedPayloadData.length / 16 - 1;

		byte[] encodedData = new byte[encodedPayloadData.length];
		for (int i = 0; i < blocks; i++) {
			byte[] data2 = c22.update(encodedPayloadData, offset, blockSize); // i*16~i*16+16
			offset += blockSize;

			// concat decoded data block
			if(data2!=null && data2.length>0) {
				System.arraycopy(data2, 0, encodedData, outPos, data2.length);
				outPos += data2.length;
			}
		}
		
		// send final block as doFinal
		byte[] data2 = c22.doFinal(encodedPayloadData, offset, encodedPayloadData.length - offset); // last
		// doFinal returns whatever update held back, with the padding removed.
		System.arraycopy(data2, 0, encodedData, outPos, data2.length);
		outPos += data2.length;
		
        // trim to the written length
        byte[] realData = new byte[outPos];
        System.arraycopy(encodedData, 0, realData, 0, outPos);
		byte[] outDataCopy = realData;
		
		// assert
		assertEquals(cbcPlainHex, HexUtil.toString(outDataCopy)); // plain hex

		// end log
		logLine(logPrefix+"testDecryptCBC_withUpdate() end..");
		logLine("==================================");
	}
	
	/**
	 * encrypt 1 block with the plain SEED cipher.
	 * assert: size, value. 
	 * 
 	 * note: zeroKey and sequentialKey encrypt the pairs below: 
 	 * 	plainBlockHex / oneBlockCipherHex, zeroBlockHex / oneBlockCipher2Hex 
	 */
	public void testEncryptOneBlock4()
        throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {
		
		// start log
        logLine(logPrefix+"testEncryptOneBlock() start..");
		
		// init with ZEROkey
		SecretKeySpec skey = new SecretKeySpec(zeroKey, "SEED"); // plain key
		// No mode or padding is named. The size checks below require that exactly one block in
		// gives exactly one block out.
		Cipher2 c2 = Cipher2.getInstance("SEED");
		c2.init(Cipher.ENCRYPT_MODE, skey);
		
		// encrypt a block
		byte[] data = c2.doFinal(HexUtil.fromString(plainBlockHex));
		
		// assert
		assertNotNull(data);
		// One block out shows that no padding block was added.
		assertEquals(blockSize, data.length); // size
		assertEquals(oneBlockCipherHex, HexUtil.toString(data)); // value
	
		// next, sequentialKey encrypt
		c2.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sequentialKey, "SEED"));
		byte[] data2 = c2.doFinal(HexUtil.fromString(zeroBlockHex));

		// assert
		assertNotNull(data2);
		assertEquals(blockSize, data2.length);
		assertEquals(oneBlockCipher2Hex, HexUtil.toString(data2));
		
		// end log
		logLine(logPrefix+"testEncryptOneBlock() end..");
		logLine("==================================");
	}
	
 	/**
	 * decrypt 1 block with the plain SEED cipher.
	 * assert: size, value
	 */
	public void testDecryptOneBlock4()
        throws CloneNotSupportedException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {
		
		// start log
        logLine(logPrefix+"testDecryptOneBlock() start..");
		
		// init with ZEROkey
		SecretKeySpec skey = new SecretKeySpec(zeroKey, "SEED"); // plain key
		Cipher2 c2 = Cipher2.getInstance("SEED");
		c2.init(Cipher.DECRYPT_MODE, skey);
		
		// decrypt a block
		byte[] data = c2.doFinal(HexUtil.fromString(oneBlockCipherHex));
		
		// assert
		assertNotNull(data);
		assertEquals(blockSize, data.length);
		assertEquals(plainBlockHex, HexUtil.toString(data));
		
		// next, sequentialKey decrypt
		c2.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sequentialKey, "SEED"));
		byte[] data2 = c2.doFinal(HexUtil.fromString(oneBlockCipher2Hex));
		
		// assert
		assertNotNull(data2);
		// The decrypted length equals one block, so nothing was taken off as padding.
		assertEquals(blockSize, data2.length); // data without padding
		assertEquals(zeroBlockHex, HexUtil.toString(data2));
		
		// end log
		logLine(logPrefix+"testDecryptOneBlock() end..");
		logLine("==================================");
	}

	/**
	 * encrypt the CBC test messages with PKCS5Padding.
	 * assert: size, value
	 */
	public void testEncryptCBC4()
        throws CloneNotSupportedException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException 
    {

		// start log
		logLine(logPrefix+"testEncryptCBC() start..");

		// init key, iv
		SecretKeySpec skey = new SecretKeySpec(key, "SEED");
		IvParameterSpec iv2 = new IvParameterSpec(iv); // iv as param

		// init cipher-CBC mode
		Cipher2 c22 = Cipher2.getInstance("SEED/CBC/PKCS5Padding");

		// do encrypt
		c22.init(Cipher.ENCRYPT_MODE, skey, iv2);
		byte[] data2 = c22.doFinal(plainMessage.getBytes());
		
		// check data and size
		assertNotNull(data2);
		assertEquals(blockSize, data2.length); // 1 blocksize
		assertEquals(cbcCipherHex1, HexUtil.toString(data2)); // cipher code
		
		// init, encrypt (multi block)
		c22.init(Cipher.ENCRYPT_MODE, skey, iv2);
		byte[] data3 = c22.doFinal(HexUtil.fromString(plainBlockHex));

		// check data and size
		assertNotNull(data3);
		// A full 16-byte input gets a full 16-byte padding block under PKCS5, so the output is 2
		// blocks.
		assertEquals(blockSize << 1, data3.length); // 2 blocksize
		assertEquals(cbcCipherHex2, HexUtil.toString(data3));
		
		// init, encrypt (multi block with PKCS5Padding)
		c22.init(Cipher.ENCRYPT_MODE, skey, iv2);

		// do encrypt
		byte[] pd = HexUtil.fromString(cbcPlainHex),
			ed = c22.doFinal(pd);

		// assert
		int expectSize = (((pd.length + 16) / 16) << 4); // size after padding
		assertNotNull(ed);
		// For cbcPlainHex this is ((31+16)/16) << 4 = 2 * 16 = 32 bytes.
		assertEquals(expectSize, ed.length); 
		assertEquals(cbcCipherHex3, HexUtil.toString(ed)); // ciphered hex
		
		// end log
		logLine(logPrefix+"testEncryptCBC() end..");
		logLine("==================================");
	}

}
