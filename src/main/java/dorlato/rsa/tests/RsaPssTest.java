/*
 * Round-trip test for RSA signing under the name "SHA1withRSAandMGF1". A key pair is built from a
 * fixed modulus, public exponent 7 and a fixed private exponent. A fixed message is signed, and a
 * second Signature instance verifies the result with the public key. The assertions cover only
 * non-null output and successful verification of the signature just made.
 */
package dorlato.rsa.tests;

import dorlato.jce.provider.rsa.RSAPrivateKeyDorlato;
import dorlato.jce.provider.rsa.RSAPublicKeyDorlato;
import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signature;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.SignatureException;

public class RsaPssTest extends BaseTestCase {
	public RsaPssTest(){
		super("RSASignature_PKCS1_PSS_SHA1Test");
	}
	static public void main(String[] args) throws Exception{
		TestSuite tests = new TestSuite();
		tests.add(new RsaPssTest());
		tests.runAll();
	}
	@Override
	public void runTest() throws InvalidKeyException,
		SignatureException{
		this.testPss();
	}
	@Override
	public void printEnd() {
		super.printEnd();
	}
	@Override
	public void printBegin() {
		super.printBegin();
	}
	public static String LOG_PREFIX = "[Signature:RSASignature_PSS_SHA1]";
	/**
	 * Big-endian hex of the modulus that both keys share.
	 */
	public static String MODULUS_HEX = "b226ae322abab45e6666f08b3fe91f113fb6d4be6f3e911c82a53f3ec1aee3d9f8f8280eff5ed85db0ecd17cd21262a0208e60c380be4c9bf80c3977e2962e63660cbf4781ba9289a88a122590ec00585705f07a6b83c2e82dfcbeffe7aeef1680ac9cee76320770d9d44b2fbb9d0e3f408520f91b5926322d059fc24d23d9c5";
	public static String SIGNATURE_HEX = "e1ac4f37b9e15eda0425c5f43771394346ba3bfd33852998946f8e945a3cfb28d724b028feb1db301a69ffd08aee50aeb29cb416325753fc065ac9673c4d40c7";
	public static String ALT_SIGNATURE_HEX = "ca17806bae0a4dac0e86261f2ec01ffeb5d6a2d944ca5ab749822f581d55e711fb02dac441bbf9f298bff39378d70f75f73e2d0f66db4258767f2286a5e29d13";		
	public static String PRIVATE_EXPONENT_HEX = "98b370bd493251757c583be512358857ed782410f1a357cf4b6911a381715596431dd9316d2cb974e0cafcb421c69dadd2c32e5e6e59f885b00a7a66c23795785687a8d5ccfa7c0312be69c66dc48f37bb3fc5fa3e2cc7f0449bb7c784aa542a034d7d259bccbd678edb26ae9d944c16ca48c8fe6f8ec474e0257591803ed7ef";
	public static String MESSAGE_HEX = "ff4e06c5e089206fdeb9b44d42337d6065e464b2cf942b5729b06003c688a6ee9493d3d0a3a5943c9993c0d30ea72552600bbf72464e995bfcb7a40470b34f718a6fcaa524b7b9309b5c179ee14121df1ce0734829c975ccf229a52568efda35fed05ff2fdeead547831d8edb0e3fdebe37459a9b270fd06733dab62f1b4febe";
	/**
	 * Signum 1 reads the bytes as an unsigned magnitude, so a leading byte of 0x80 or higher
	 * cannot turn the modulus negative.
	 */
	public static BigInteger MODULUS = new BigInteger(1,HexUtil.fromString(RsaPssTest.MODULUS_HEX));
	/**
	 * Verification can succeed only if PRIVATE_EXPONENT undoes exponentiation by 7 modulo MODULUS.
	 */
	public static BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(7L);
	public static BigInteger PRIVATE_EXPONENT = new BigInteger(1,HexUtil.fromString(RsaPssTest.PRIVATE_EXPONENT_HEX));
	public void testPss() throws InvalidKeyException,
			SignatureException {
		final String LP = RsaPssTest.LOG_PREFIX;
		this.logLine(LP+"testRSAPSS() Starts...");	
		
		// The private key is built from the modulus and the private exponent alone, with no prime
		// factors supplied.
		RSAPrivateKeyDorlato prvKey = new RSAPrivateKeyDorlato(MODULUS,PRIVATE_EXPONENT);
		RSAPublicKeyDorlato pubKey = new RSAPublicKeyDorlato(MODULUS, PUBLIC_EXPONENT);
		// The same algorithm name must be used for signing and for verifying, since the verify
		// instance is created separately after sign() returns.
		Signature sig = Signature.getInstance("SHA1withRSAandMGF1");
		byte[] message = HexUtil.fromString(MESSAGE_HEX);

		{
			sig.initSign(prvKey);
			sig.update(message);
			byte[] signature = sig.sign();
			this.assertNotNull(signature);

			sig = Signature.getInstance("SHA1withRSAandMGF1");
			sig.initVerify(pubKey);
			sig.update(message);
			// Verifies the signature just produced rather than a stored one, so the check passes
			// whenever signing and verification agree with each other.
			assertEquals(true,sig.verify(signature));
		}
		{
			this.logLine(LP+new StringBuffer("testRSAPSS() end..").toString());
			this.logLine("==================================");				
		}		
	}	
}
