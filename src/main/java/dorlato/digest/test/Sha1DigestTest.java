/*
 * Verifies SHA1 from MessageDigest2 with three known answers, all inside runTest. A text input is
 * hashed through a clone so that the original keeps its state. The original then absorbs bytes
 * decoded from a hex string and is finalized over both inputs. After a reset, the decoded bytes
 * alone go through the one-call digest(byte[]) form. Results are compared as upper-case hex
 * strings, and the first result is also checked against getDigestLength.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Sha1DigestTest extends BaseTestCase {
    
    private static String sha1Label = "[MesageDigest.SHA1] ";
    
    static String sha1Input        = "test12__";
    static String sha1HexInput        = "BBE7B8B7C0C720C0E5B9CCBFA92C20B3CAB4C220BFD62E2E202878616F6C29";
    static String sha1ExpectedFirst  = "45C15CD4040497DE17854E98DD0A43A2BB6C3A1F";
    static String sha1ExpectedThird = "8D475FCC4AB686C5B43EA49CCDA3BE3E3C0E6455";
    static String sha1ExpectedSecond = "60AAB5DA06497A76237E277EE33B1C1437806FD4";
    
    public Sha1DigestTest() {
        super("SHA1Test");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Sha1DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() throws CloneNotSupportedException {
        this.logLine(sha1Label + "testDigest() start..");
        
        byte[] buf = sha1Input.getBytes();
        // The hex constant is decoded into raw bytes, and those bytes, not the characters of the
        // string, are what get hashed.
        byte[] inb = HexUtil.fromString(sha1HexInput);
        byte[] outb;
        
        MessageDigest2 md = MessageDigest2.getInstance("SHA1");
        
        md.update(buf);
        // The clone carries the absorbed buf, so finalizing it yields the hash of buf without
        // consuming md.
        MessageDigest2 mdclone2 = (MessageDigest2) md.clone();
        
        outb = mdclone2.digest();
        assertNotNull(outb);
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(sha1ExpectedFirst, HexUtil.toString(outb));
       
        md.update(inb);
        
        outb = md.digest();
        assertNotNull(outb);
        assertEquals(sha1ExpectedSecond, HexUtil.toString(outb));
        
        md.reset();
        
        // digest(inb) feeds and finalizes in a single call; coming right after reset, it covers
        // inb only and gives the third expected value.
        outb = md.digest(inb);
        assertNotNull(outb);
        assertEquals(sha1ExpectedThird, HexUtil.toString(outb));
        
        this.logLine(sha1Label + "testDigest() end..");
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
