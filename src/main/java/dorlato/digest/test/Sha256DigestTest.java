/*
 * Checks SHA-256 from MessageDigest2 against two known answers inside runTest. The one-call
 * digest(byte[]) form hashes a three-letter ASCII string and then, after a reset, a longer ASCII
 * string. Each output's hex text is compared with an upper-cased expected literal.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Sha256DigestTest extends BaseTestCase {
    
    private static String sha256Label = "[MesageDigest:SHA2_256] ";
    
    public Sha256DigestTest() {
        super("SHA2_256");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Sha256DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        this.logLine(sha256Label + "testDigest() start..");
        
        MessageDigest2 md = MessageDigest2.getInstance("SHA-256");        
        
        // getBytes uses the default charset; these inputs are plain ASCII, so their bytes are the
        // same under any ASCII-compatible charset.
        byte[] digest = md.digest("abc".getBytes());
        
        assertNotNull(digest);
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad".toUpperCase(), HexUtil.toString(digest));
        
        // The reset before the second digest ensures that only the second string contributes to
        // it.
        md.reset();
        digest = md.digest("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq".getBytes());
        
        assertNotNull(digest);
        assertEquals("248d6a61d20638b8e5c026930c3e6039a33ce45964ff2167f6ecedd419db06c1".toUpperCase(), HexUtil.toString(digest));
        
        // The final reset leaves md empty, and nothing after it in this method uses the object.
        md.reset();
        
        this.logLine(sha256Label + "testDigest() end..");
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
