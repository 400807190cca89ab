/*
 * Same round trip as the HAS160 test, using the same p, q, g, x, y and m but through
 * SHA1withKCDSA. m is signed under x, the non-null signature is verified under y by a second
 * Signature instance, and a failed check throws IllegalArgumentException from the base asserts.
 * TestSuite.registerTests registers this test in every mode, and main can also run it alone.
 */
package dorlato.selftest.kcdsa;

import dorlato.jce.provider.kcdsa.KcdsaParameters;
import dorlato.jce.provider.kcdsa.KcdsaPrivateKey;
import dorlato.jce.provider.kcdsa.KcdsaPublicKey;
import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.Signature;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.SignatureException;

public class KcdsaSha1SignatureTest extends BaseTestCase {
	public static String tag = "[Signature:SHA1:KCDSA]";
	
	public KcdsaSha1SignatureTest() {
		super("KCDSA_SHA1");
	}
	
	/**
	 * The single-test suite skips registerTests, so output is printed because verbose defaults to
	 * true.
	 */
	public static void main(String[] args) throws Exception {
		TestSuite ts = new TestSuite();
		ts.add(new KcdsaSha1SignatureTest());
		ts.runAll();
	}
	
	@Override
	public void runTest() throws InvalidKeyException, SignatureException {
		logLine(tag + "testSignature() start..");
		
		byte[] p = HexUtil.fromString("ec30df95bafb9917a344ccb0ef555299022386b0216df4e805c936e"
				+ "a04a65fd1388af9b68796b1c5ffee6038f966bbeecce1ab0024"
				+ "9ed155efd72087a51c003ff95f6fa0a4b4e4afccb8d82d9ed57"
				+ "49e70da52d922e9f5190501352f26df8ba869224e97fc40b7fd"
				+ "faa48de592721b5f58319a00c2fc44956092d91013b13e6b");
		
		byte[] q = HexUtil.fromString("d3549bcd5a5d2eb061335c60d8dda421c7059c1b");
		byte[] g = HexUtil.fromString("58c17ebe86db744ef4973677261ce796fad54f7d8fb0899d84d3"
				+ "42952e4a71b68e16f98e0e5dca241a1a5b5c7d6391e3ea1434"
				+ "08e43fbcc3fcedc350bf1290557dc831c33a6d25c077770bb1"
				+ "91b1aa0d1f9f702f0031a1bbb668e871947e0f672e819e0afd"
				+ "6eeaa241df2c4ef7fefb83e95add3c5f582b16385608cd0596f133");
		
        // x is 20 bytes with leading byte 0x0f, smaller than the 20-byte q with leading byte 0xd3.
        byte[] privX = HexUtil.fromString("0f30bf26d81aafc3e02831de51b2e59ce14ba0db");
        byte[] pubY = HexUtil.fromString("0526fc24774c316de299eb457b5175e0c226a6723def3bd4404917"
        		+ "5c058aa73d89f1b3335d67337d518699bd1e185ba7250db05"
        		+ "0fed78aae99a4fde9d7d06941603254a191abb3e65311ca8f"
        		+ "e2d06d966e31273bd78de88e0725680872b4e58da42e72ca0"
        		+ "6b866c0c359ff7a2581f304458c85c505a87881a09c0ad9fe8e3d69");
        
		byte[] m = HexUtil.fromString("1f48380ece1e97e3f7f34578b8eee80eb360c1f3b2de94993f821"
				+ "0f1b131d66afbce51f191aa07fb0d066ed21cdfa4fadd55e065"
				+ "cb84673edcd521d7a43a4fa574086fa113cb5f5b7fa2cffb12"
				+ "72f860241f436c72de497ad62ac7015886a181d84feb9ddef9"
				+ "33a7d9c97072f1b3652ac1b42b1ab81dfab422b45db6ebd3da39");
		
		// BigInteger(1, bytes) keeps every value non-negative; p starts with 0xec, so a signed
		// reading would make it negative.
		KcdsaParameters param = new KcdsaParameters(new BigInteger(1,p), new BigInteger(1,q), new BigInteger(1,g));
		KcdsaPrivateKey sk = new KcdsaPrivateKey(param, new BigInteger(1,privX));
		Signature sig = Signature.getInstance("SHA1withKCDSA");
		sig.initSign(sk);
		sig.update(m);
		byte[] s = sig.sign();
		
		assertNotNull(s);
		
		// Verification uses its own instance and a public key built from y with the same
		// parameters, rather than reusing the signing instance.
		sig = Signature.getInstance("SHA1withKCDSA");
		sig.initVerify(new KcdsaPublicKey(param,new BigInteger(1,pubY)));
		sig.update(m);
		assertEquals(true, sig.verify(s));
		

		logLine(tag + "testSiganture() end..");
		logLine("==================================");
	}
	
	@Override
	public void printEnd() {
		super.printEnd();
	}

	@Override
	public void printBegin() {
		super.printBegin();
	}
}
