/*
 * Self-tests the SEED-based generator that ApprovedSecureRandom.forAlgorithm returns for
 * "DSA-RNG-SEED". runTest runs a known-answer check first: it supplies fixed KAT bytes and a seed,
 * draws 20 bytes, and compares their hex text with an expected string. Only while the inherited
 * flag is false does it then run a chaining check over 100 successive outputs. The two methods
 * each create their own generator, so neither sees the other's state.
 */
package dorlato.prng.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.ApprovedSecureRandom;

public class DsaRngSeedTest extends BaseTestCase {
    
    public static String dsaSeedLabel = "[DSA_RNG:SEED]";
    
    public DsaRngSeedTest() {
        super("DSA-RNG-SEED");
    }
    
    public static void main(String[] args) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new DsaRngSeedTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        testDsaRngSeed();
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
        logLine(dsaSeedLabel + "testChainOfPRNG() start..");
        
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SEED");
        // KAT mode is on for the chaining check too, though no KAT bytes or seed are given here.
        fRandom.setKatMode(true);
        
        byte bytes2[] = null;
        boolean equals = false;
        // Each block is compared only with its immediate predecessor. A match breaks out with
        // equals still true, so the assertion fails; otherwise equals is false after 99
        // comparisons.
        for(int i = 0 ; i < 100 ; i++) {
            byte[] bytes = new byte[20];
            fRandom.nextBytes(bytes);
            
            if (bytes2 != null) {
                equals = BytesUtil.equals(bytes, bytes2);
                if (equals) {
                    break;
                }
            }
            // Because bytes is newly allocated each pass, keeping a reference in bytes2 is enough
            // to hold the previous output.
            bytes2 = bytes;
        }
        
        this.assertEquals(false, equals);
        logLine(dsaSeedLabel + "testChainOfPRNG() end..");
        logLine("==================================");
    }
    
    public void testDsaRngSeed() {
        logLine(dsaSeedLabel + "testDSA_RNG_SEED() start..");
        
        byte testSeed[] = new byte[20];
        byte otherSeed[] = new byte[20];
        
        //known-answer input: 0x80 followed by zero bytes
        testSeed[0] = (byte)0x80;
        
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-SEED");
        
        // The KAT settings are in place before setSeed and nextBytes, which is the order this
        // fixed expected value depends on.
        fRandom.setKatMode(true);
        fRandom.setKatBytes(testSeed);
        
        fRandom.setSeed(new byte[20]);
        fRandom.nextBytes(otherSeed);
        
        this.assertNotNull(otherSeed);
        this.assertEquals("7056CE7554C3B10A1D1491AF68FC4B280E47B86F".toUpperCase(), HexUtil.toString(otherSeed));
        
        logLine(dsaSeedLabel + "testDSA_RNG_SEED() end..");
        logLine("==================================");
    }
}
