/*
 * Checks the MD2 digest from MessageDigest2 against three known answers under the selftest
 * framework, with all of the work done in runTest. One digest object absorbs "a" and then "bc". A
 * clone taken after each step is finalized in place of the original, which gives the hashes of "a"
 * and of "abc" without consuming md. A reset then starts a fresh computation over the alphabet
 * string, and each result is checked for non-null, for the length from getDigestLength, and for
 * its upper-case hex form.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Md2DigestTest extends BaseTestCase {
    
    public static String md2Label = "[MessageDigest:MD2]";
    
    static String md2Input1        = "a";
    static String md2Input2        = "bc";
    static String md2Input3        = "abcdefghijklmnopqrstuvwxyz";
    static String md2ExpectedFirst  = "32ec01ec4a6dac72c0ab96fb34c0b5d1".toUpperCase();
    static String md2ExpectedSecond = "da853b0d3f88d99b30283a69e6ded6bb".toUpperCase();
    static String md2ExpectedThird = "4e8ddff3650292ab5a4108c3aa47940b".toUpperCase();
    
    public Md2DigestTest() {
        super("MD2Test");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Md2DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() throws CloneNotSupportedException {
        this.logLine(md2Label + "testDigest() start..");
        
        byte[] buf = md2Input1.getBytes();
        byte[] buf2 = md2Input2.getBytes();
        byte[] buf3 = md2Input3.getBytes();
        byte[] outb;
                
        MessageDigest2 md = MessageDigest2.getInstance("MD2");
        
        md.update(buf);
        // md1 is a snapshot taken after "a"; finalizing it leaves md free to keep absorbing input.
        MessageDigest2 md1 = (MessageDigest2)md.clone();
        
        outb = md1.digest();
        
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(md2ExpectedFirst, HexUtil.toString(outb));
       
        md.update(buf2);
        
        // This second snapshot holds "a" followed by "bc" and is finalized in place of md, so md's
        // own state stays untouched until the reset below.
        MessageDigest2 md2 = (MessageDigest2)md.clone();        

        outb = md2.digest();
        
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(md2ExpectedSecond, HexUtil.toString(outb));
       
        // The reset discards the absorbed "abc" so that the third digest covers buf3 only; md
        // itself is finalized here because no later step reuses its state.
        md.reset();
        md.update(buf3);
        outb = md.digest();
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(md2ExpectedThird, HexUtil.toString(outb));
        
        this.logLine(md2Label + "testDigest() end..");
        this.logLine("==================================");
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
