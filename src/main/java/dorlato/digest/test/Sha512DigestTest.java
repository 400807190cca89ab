/*
 * Checks SHA-512 from MessageDigest2 against two known answers inside runTest. A short ASCII
 * string is hashed with the one-call digest(byte[]) form; after a reset, a longer ASCII string is
 * hashed the same way. Each output is converted to hex text and compared with an upper-cased
 * expected literal.
 */
package dorlato.digest.test;

import dorlato.selftest.BaseTestCase;
import dorlato.selftest.TestSuite;
import dorlato.util.HexUtil;
import dorlato.xcrypto.MessageDigest2;

public class Sha512DigestTest extends BaseTestCase {
    
    private static String sha512Label = "[MesageDigest:SHA2_512] ";
    
    public Sha512DigestTest() {
        super("SHA2_512");
    }
    
    public static void main(String args[]) throws Exception {
        TestSuite testsuite = new TestSuite();
        testsuite.add(new Sha512DigestTest());
        testsuite.runAll();
    }
    
    @Override
    public void runTest() {
        this.logLine(sha512Label + "testDigest() start..");
        
        MessageDigest2 md = MessageDigest2.getInstance("SHA-512");        
        
        // Because the ASCII literal goes through getBytes with the default charset, the bytes are
        // the same under any ASCII-compatible charset.
        byte[] digest = md.digest("abc".getBytes());
        
        assertNotNull(digest);
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f".toUpperCase(), HexUtil.toString(digest));
        
        // The reset here means the second digest depends only on the long string and not on the
        // earlier "abc".
        md.reset();
        digest = md.digest("abcdefghbcdefghicdefghijdefghijkefghijklfghijklmghijklmnhijklmnoijklmnopjklmnopqklmnopqrlmnopqrsmnopqrstnopqrstu".getBytes());
        
        assertNotNull(digest);
        assertEquals("8e959b75dae313da8cf4f72814fc143f8f7779c6eb9f7fa17299aeadb6889018501d289e4900f7e4331b99dec4b5433ac7d329eeb6dd26545e96e55b874be909".toUpperCase(), HexUtil.toString(digest));
        
        // The last reset leaves md empty; the method logs its end and finishes without using md
        // again.
        md.reset();
        
        this.logLine(sha512Label + "testDigest() end..");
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
