/*
 * Checks MD4 known answers through MessageDigest2 in one run. It hashes "a" on a clone, continues
 * the original to "abc", then resets and hashes the alphabet, so a single run covers clone
 * independence, continued update and reset.
 */
package dorlato.test.selftest.digest;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

/**
 * Known-answer check of MD4 (RFC 1320 test suite) covering clone, continued update, and reset.
 */
public class Md4DigestTest extends BaseTestCase {
    
    public static String md4Label = "[MessageDigest:MD4]";
    
    /**
     * Upper-case hex, to match HexUtil.toString.
     */
    static String md4ExpectedA = "BDE52CB31DE33E46245E05FBDBD6FB24";
    static String md4ExpectedAbc = "A448017AAF21D8525FC10AE87AA6729D";
    static String md4ExpectedAlphabet = "D79E1C308AA5BBCDEEA8ED63DF412DA9";
    
    public Md4DigestTest() {
        super("MD4Test");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Md4DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() throws CloneNotSupportedException {
        logLine(md4Label + "testDigest() start..");
        
        MessageDigest2 md = MessageDigest2.getInstance("MD4");
        
        md.update("a".getBytes());
        // The clone is finished, so md still holds "a" for the next update.
        byte[] outb = ((MessageDigest2) md.clone()).digest();
        assertNotNull(outb);
        assertEquals(md4ExpectedA, HexUtil.toString(outb));
        
        // Appending to the original gives "abc"; a mismatch here would mean the clone shared its
        // state.
        md.update("bc".getBytes());
        outb = md.digest();
        // MD4 gives 16 bytes.
        assertEquals(md.getDigestLength(), outb.length);
        assertEquals(md4ExpectedAbc, HexUtil.toString(outb));
        
        // digest() has already restarted md, so the alphabet hash depends on nothing that came
        // before.
        md.reset();
        md.update("abcdefghijklmnopqrstuvwxyz".getBytes());
        assertEquals(md4ExpectedAlphabet, HexUtil.toString(md.digest()));
        
        logLine(md4Label + "testDigest() end..");
        logLine("==================================");
    }
}
