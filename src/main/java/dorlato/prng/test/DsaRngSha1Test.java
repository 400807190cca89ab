/*
 * Self-tests the SHA1-based generator that ApprovedSecureRandom.forAlgorithm returns for
 * "DSA-RNG-SHA1". runTest runs only the known-answer check, which turns on KAT mode, supplies
 * fixed KAT bytes, draws 20 bytes, and compares them as hex with an expected string. A separate
 * chaining method draws 100 successive 20-byte blocks and asserts that no block equals the one
 * before it. Each method creates its own generator, so they share no state.
 */
package dorlato.prng.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.ApprovedSecureRandom;

public class DsaRngSha1Test extends BaseTestCase {
    
    public static String dsaSha1Label = "[DSA_RNG:SHA1]";
    
    public DsaRngSha1Test() {
        super("DSA-RNG-SHA1");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new DsaRngSha1Test());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        testDsaRngSha1();
    }
    
    @Override
    public void printEnd() {
        super.printEnd();
    }
    
    @Override
    public void printBegin() {
        super.printBegin();
    }
    
    //to ensure that PRNG does not produce the same random number twice
    public void testChainOfPrng() {
        logLine(dsaSha1Label + "testChainOfPRNG() start..");
        
        // A new generator is created here, so this check does not depend on the known-answer test
        // having run first.
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
        
        fRandom.setKatMode(true);
        
        byte bytes2[] = null;
        boolean equals = false;
        // Only consecutive blocks are compared. The first match stops the loop with equals true,
        // and the assertion then fails; with no match, 99 comparisons leave equals false.
        for(int i = 0 ; i < 100 ; i++) {
            byte[] bytes = new byte[20];
            fRandom.nextBytes(bytes);
            
            if (bytes2 != null) {
                equals = BytesUtil.equals(bytes, bytes2);
                if (equals) {
                    break;
                }
            }
            
            // Every pass allocates a new array, so bytes2 holds the previous block rather than an
            // alias of the current one.
            bytes2 = bytes;
        }
        
        this.assertEquals(false, equals);
        logLine(dsaSha1Label + "testChainOfPRNG() end..");
        logLine("==================================");
    }
    
    public void testDsaRngSha1() {
        logLine(dsaSha1Label + "testDSA_RNG_SHA1() start..");
        
        byte testSeed[] = new byte[20];
        byte otherSeed[] = new byte[20];
        
        //known-answer input: 0x80 followed by zero bytes
        testSeed[0] = (byte)0x80;
        
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SHA1");
        
        // Unlike the ARIA and SEED checks, this one calls no setSeed; the output is drawn right
        // after the KAT mode and bytes are set.
        fRandom.setKatMode(true);
        fRandom.setKatBytes(testSeed);
        
        fRandom.nextBytes(otherSeed);        
        
        this.assertNotNull(otherSeed);
        this.assertEquals("3b4bdff07dec71b4e971defecd7987e39cb021f8".toUpperCase(), HexUtil.toString(otherSeed));
        
        logLine(dsaSha1Label + "testDSA_RNG_SHA1() end..");
        logLine("==================================");
        
    }
}
