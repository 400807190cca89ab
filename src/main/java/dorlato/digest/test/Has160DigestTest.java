/*
 * Runs a known-answer check of the HAS digest that MessageDigest2 provides, driven by the selftest
 * framework: main wraps one instance in a TestSuite, and runTest delegates to testDigest3. The
 * input is fed in pieces and the digest is cloned mid-stream, so one object yields three hashes:
 * the first input alone, the first two inputs joined, and the third input after a reset. Each
 * result is checked for non-null, for the length from getDigestLength, and for its hex text
 * against an upper-cased expected string.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Has160DigestTest extends BaseTestCase {
    
    public static String has160Label = "[MesageDigest:HAS160]";
    
    static String has160Input1        = "a";
    static String has160Input2        = "bc";
    static String has160Input3        = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Each expected value is upper-cased once here, so every assertion compares against hex text
     * in a single fixed case.
     */
    static String has160ExpectedFirst  = "4872bcbc4cd0f0a9dc7c2f7045e5b43b6c830db8".toUpperCase();
    static String has160ExpectedSecond = "975e810488cf2a3d49838478124afce4b1c78804".toUpperCase();
    static String has160ExpectedThird = "596185c9ab6703d0d0dbb98702bc0f5729cd1d3c".toUpperCase();
    
    public Has160DigestTest() {
        super("HASTest");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Has160DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() throws CloneNotSupportedException {
        testDigest3();
    }
    
    @Override
    public void printEnd() {
        super.printEnd();
    }
    
    @Override
    public void printBegin() {
        super.printBegin();
    }
    
    public void testDigest3() throws CloneNotSupportedException {
        logLine(has160Label + "testDigest() start..");
        
        // getBytes uses the platform default charset, and these plain ASCII inputs encode the same
        // under any ASCII-compatible charset.
        byte[] buf = has160Input1.getBytes();
        byte[] buf2 = has160Input2.getBytes();
        byte[] buf3 = has160Input3.getBytes();
        byte[] outb;
                
        MessageDigest2 md = MessageDigest2.getInstance("HAS");
        
        md.update(buf);
        // Cloning after the first update lets md1 finish the hash of "a" while md keeps its
        // absorbed state, so the next update continues from "a" and the second digest covers
        // "abc".
        MessageDigest2 md1 = (MessageDigest2)md.clone();
        
        outb = md1.digest();
        
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(has160ExpectedFirst, HexUtil.toString(outb));
       
        md.update(buf2);
        
        outb = md.digest();
        
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(has160ExpectedSecond, HexUtil.toString(outb));
       
        // The explicit reset makes the third hash cover buf3 alone, whatever state the earlier
        // digest() call left behind.
        md.reset();
        md.update(buf3);
        outb = md.digest();
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(has160ExpectedThird, HexUtil.toString(outb));
        
        logLine(has160Label + "testDigest() end..");
    }

}
