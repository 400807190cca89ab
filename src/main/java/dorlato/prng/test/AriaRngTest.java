/*
 * Self-tests the ARIA-based generator that ApprovedSecureRandom.forAlgorithm returns for
 * "DSA-RNG-ARIA". runTest first runs a known-answer check, which supplies fixed KAT bytes and a
 * seed and compares 20 output bytes with an expected hex string. Then, only while the inherited
 * flag is false, a chaining check draws 100 successive 20-byte blocks. Each test builds its own
 * generator, so the two tests share no generator state.
 */
package dorlato.prng.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.BytesUtil;
import dorlato.util.HexUtil;
import dorlato.xcrypto.ApprovedSecureRandom;

public class AriaRngTest extends BaseTestCase {
    
    public static String ariaLabel = "[DSA_RNG:ARIA]";
    
    public AriaRngTest() {
        super("DSA-RNG-ARIA");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new AriaRngTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        testDsaRngAria();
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
        logLine(ariaLabel + "testChainOfPRNG() start..");
        
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-ARIA");
        // The chaining check also turns KAT mode on, but it supplies no KAT bytes and no seed.
        fRandom.setKatMode(true);
        
        byte bytes2[] = null;
        boolean equals = false;
        // Only adjacent outputs are compared: each new block is checked against the one just
        // before it. The loop stops at the first repeat, leaving equals true for the assertion; if
        // there is no repeat, the loop ends after 100 draws and 99 comparisons with equals false.
        for(int i = 0 ; i < 100 ; i++) {
            byte[] bytes = new byte[20];
            fRandom.nextBytes(bytes);
            
            if (bytes2 != null) {
                equals = BytesUtil.equals(bytes, bytes2);
                if (equals) {
                    break;
                }
            }
            
            // A fresh array is allocated on every pass, so bytes2 keeps the previous block instead
            // of pointing at a buffer that nextBytes overwrites.
            bytes2 = bytes;
        }
        
        this.assertEquals(false, equals);
        logLine(ariaLabel + "testChainOfPRNG() end..");
        logLine("==================================");
    }
    
    public void testDsaRngAria() {
        logLine(ariaLabel + "testDSA_RNG_ARIA() start..");
        
        byte testSeed[] = new byte[20];
        byte otherSeed[] = new byte[20];
        
        //known-answer input: 0x80 followed by zero bytes
        testSeed[0] = (byte)0x80;
        
        ApprovedSecureRandom fRandom = ApprovedSecureRandom.forAlgorithm("DSA-RNG-ARIA");
        
        // KAT mode and the KAT bytes are set before setSeed and nextBytes, and this is the order
        // the known-answer comparison below is built on.
        fRandom.setKatMode(true);
        fRandom.setKatBytes(testSeed);
        
        fRandom.setSeed(new byte[20]);
        fRandom.nextBytes(otherSeed);        
        
        this.assertNotNull(otherSeed);
        this.assertEquals("008dd6a758916cc49d8a87008fbfd99b067d8090".toUpperCase(), HexUtil.toString(otherSeed));
        
        logLine(ariaLabel + "testDSA_RNG_ARIA() end..");
        logLine("==================================");
    }
}
