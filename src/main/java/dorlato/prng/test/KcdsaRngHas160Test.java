/*
 * Exercises the HAS160-based generator returned for "KCDSA-RNG-HAS160". runTest runs a
 * known-answer check, then a chaining check over 100 successive outputs while the inherited flag
 * is false. The known-answer check sets HasRandom.maxValue, a seed derived from a long string, and
 * KAT bytes, and compares 20 output bytes with an expected hex string. A provider-based method
 * obtains the generator through getInstance with a provider name and seeds it directly. Both
 * known-answer methods write the static HasRandom.maxValue, so whichever runs last determines its
 * value for later code.
 */
package dorlato.prng.test;

import dorlato.jce.provider.random.HasRandom;
import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.ApprovedSecureRandom;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class KcdsaRngHas160Test extends BaseTestCase {
	
	public static String kcdsaHas160Label = "[KCDSA_RNG:HAS160]";
	
	public KcdsaRngHas160Test() {
		super("DSA-RNG-HAS160");
	}
	
	public static void main(String args[]) throws Exception {
		TestSuite testsuite = new TestSuite();
		testsuite.add(new KcdsaRngHas160Test());
		testsuite.runAll();
	}
	
	@Override
	public void runTest() {
		testKcdsaRngHas160();
		
		//to ensure that PRNG does not produce the same random number twice
		if (!flag) {
		    testChainOfPrng();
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
	
	public void testChainOfPrng() {
	    logLine(kcdsaHas160Label + "testChainOfPRNG() start..");
	    
	    ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("KCDSA-RNG-HAS160");
	    // KAT mode is on for the chaining check as well; it gives no seed and no KAT bytes, and it
	    // does not touch HasRandom.maxValue.
	    fRandom.setKatMode(true);
	    byte[] bytes2 = null;
	    boolean equals = false;
	    // Each 20-byte block is compared only with the one before it. A match breaks the loop with
	    // equals true and fails the assertion; otherwise equals is false after 99 comparisons.
	    for(int i = 0 ; i < 100 ; i++) {
	        byte[] bytes = new byte[20];
	        fRandom.nextBytes(bytes);

	        if (bytes2 != null) {
	            equals = BytesUtil.equals(bytes, bytes2);
	            if (equals) {
	                break;
	            }
	        }
	        bytes2 = bytes;
	    }
	    this.assertEquals(false, equals);
	    logLine(kcdsaHas160Label + "testChainOfPRNG() end..");
		logLine("==================================");
	}

	public void testKcdsaRngHas160Provider() throws NoSuchAlgorithmException, NoSuchProviderException {
	    // maxValue is a static field, so this value stays in force for all code in the JVM until
	    // something reassigns it. It is set before the generator is created and used.
	    HasRandom.maxValue = new BigInteger("FFFFFFFF784ED44B841117AC893C5B650D8B3B27", 16);
	    
		// getInstance with an algorithm and a provider name selects that provider's
		// implementation, and the cast requires the returned object to be an ApprovedSecureRandom,
		// otherwise a ClassCastException is thrown.
		ApprovedSecureRandom fRandom = (ApprovedSecureRandom)ApprovedSecureRandom.getInstance("KCDSA-RNG-HAS160", "DorlatoJCE");
		
		//known-answer input: 0x80 followed by zero bytes
		byte testSeed[] = new byte[20];
		testSeed[0] = (byte)0x80;
		byte otherSeed[] = new byte[20];
		
		// This method sets no KAT mode; the fixed bytes reach the generator only through setSeed.
		fRandom.setSeed(testSeed);
		fRandom.nextBytes(otherSeed);
		this.assertNotNull(otherSeed);
		this.assertEquals("C921A9F7272F6DB0331423A16A347B23F20FFB9D"
		        , HexUtil.toString(otherSeed));
	}
	
	public void testKcdsaRngHas160() {
	    
        logLine(kcdsaHas160Label + "testKCDSA_RNG_HAS160() start..");
        
        String expected1 = "068c4ef355d8b6f53eff1df6f243f98563896c58".toUpperCase();
       
        byte otherSeed[] = new byte[20];

        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("KCDSA-RNG-HAS160");
        fRandom.setKatMode(true);
        
        // The static maxValue is assigned after the generator is created but before setSeed and
        // nextBytes, and it replaces whatever value an earlier test left there.
        HasRandom.maxValue = new BigInteger(1, HexUtil.fromString("c3ddd3717bf05b8f8dd725c162f0b9432c6f77fb"));
        String seedString = "saldjfawp399u374r098u98^%^%hkrgn;lwkrp47t93c%$89439859kjdmnvcm cvk o4u09r 4j oj2out209xfqw;l*&!^#@U#*#$)(# z xo957tc-95 5 v5oiuv9876 6 vj o5iuv-053,mcvlrkfworet";
        // new BigInteger(1, bytes) reads the string's bytes as a positive magnitude, and
        // toByteArray returns its minimal two's-complement form, which drops leading zero bytes
        // and adds one only when the top bit is set. This string starts with 's' (0x73, top bit
        // clear), so the seed equals the string's own bytes.
        fRandom.setSeed(new BigInteger(1, seedString.getBytes()).toByteArray());
        
        String mvString = "f2072ce30a0176568324564bfdbd7077173b7e3f";
        // The KAT bytes are decoded from hex and supplied after the seed, just before the 20
        // output bytes are drawn.
        fRandom.setKatBytes(HexUtil.fromString(mvString));
        fRandom.nextBytes(otherSeed);
        
        this.assertNotNull(otherSeed);
        this.assertEquals(expected1, HexUtil.toString(otherSeed));
        
        logLine(kcdsaHas160Label + "testKCDSA_RNG_HAS160() end..");
        logLine("==================================");
	}
}
