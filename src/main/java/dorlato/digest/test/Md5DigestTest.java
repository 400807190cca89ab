/*
 * Runs a three-step MD5 known-answer check through MessageDigest2, started from runTest through
 * testDigest2. A short ASCII string and a block of bytes decoded from a hex string are hashed in
 * three ways. First the string alone is hashed through a clone, so the original keeps its state.
 * Next the original accumulates the string followed by the decoded bytes, and last the decoded
 * bytes are hashed alone after a reset. Each digest's upper-case hex text must equal the matching
 * expected constant.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Md5DigestTest extends BaseTestCase {
    
    public static String md5Label = "[MessageDigest:MD5]";
    
    static String md5Input        = "test12__";
    static String md5HexInput        = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
    static String md5ExpectedFirst  = "16FABED4E6983A3536894BD094C4418D";
    static String md5ExpectedThird = "06A69E52091CCAB3846C3FB45145CC7E";
    static String md5ExpectedSecond = "84E2762B85D400C89F5CC850C511BFEF";
    
    public Md5DigestTest() {
        super("MD5Test");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Md5DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() throws CloneNotSupportedException {
        testDigest2();
    }
    
    @Override
    public void printEnd() {
        super.printEnd();
    }
    
    @Override
    public void printBegin() {
        super.printBegin();
    }
    
    public void testDigest2() throws CloneNotSupportedException {
        logLine(md5Label + "testDigest() start..");
        
        byte[] buf = md5Input.getBytes();
        // HexUtil.fromString turns the hex constant into raw bytes, so the digest input is those
        // bytes and not the characters of the string.
        byte[] inb = HexUtil.fromString(md5HexInput);
        byte[] outb;
        
        MessageDigest2 md = MessageDigest2.getInstance("MD5");
        
        md.update(buf);
        // The clone carries the absorbed buf, so finalizing it gives the hash of buf alone while
        // md goes on to take inb.
        MessageDigest2 mdclone2 = (MessageDigest2) md.clone();
        outb = mdclone2.digest();
        
        assertNotNull(outb);
        assertEquals(md5ExpectedFirst, HexUtil.toString(outb));
        
        md.update(inb);
        // By this point md has absorbed buf and then inb, so this result is the hash of their
        // concatenation and is checked against the second expected value.
        outb = md.digest();
        
        assertNotNull(outb);
        assertEquals(md5ExpectedSecond, HexUtil.toString(outb));
        
        // The reset drops buf from md, so the third digest covers the decoded bytes alone.
        md.reset();
        md.update(inb);
        outb = md.digest();
        
        assertNotNull(outb);
        assertEquals(md5ExpectedThird, HexUtil.toString(outb));
        
        logLine(md5Label + "testDigest() end..");
		logLine("==================================");
    }
}
