/*
 * Checks SHA-384 from MessageDigest2 against two known answers inside runTest. A three-letter
 * ASCII string is hashed with the one-call digest(byte[]) form; after a reset, a longer ASCII
 * string is hashed the same way. Each output's hex text must equal an upper-cased expected
 * literal.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Sha384DigestTest extends BaseTestCase {
    
    private static String sha384Label = "[MesageDigest:SHA2_384] ";
    
    public Sha384DigestTest() {
        super("SHA2_384");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Sha384DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        this.logLine(sha384Label + "testDigest() start..");
        
        MessageDigest2 md = MessageDigest2.getInstance("SHA-384");        
        
        // getBytes encodes with the platform default charset; these inputs are plain ASCII, so
        // they give the same bytes under any ASCII-compatible charset.
        byte[] digest = md.digest("abc".getBytes());
        
        assertNotNull(digest);
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed8086072ba1e7cc2358baeca134c825a7".toUpperCase(), HexUtil.toString(digest));
        
        // The reset between the two calls keeps the first string's bytes out of the second hash.
        md.reset();
        digest = md.digest("abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu".getBytes());
        
        assertNotNull(digest);
        assertEquals("09330c33f71147e83d192fc782cd1b4753111b173b3b05d22fa08086e3b0f712fcc7c71a557e2db966c3e9fa91746039".toUpperCase(), HexUtil.toString(digest));
        
        
        // The closing reset returns md to an empty state, and the method does no further hashing
        // with it.
        md.reset();
        
        this.logLine(sha384Label + "testDigest() end..");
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
