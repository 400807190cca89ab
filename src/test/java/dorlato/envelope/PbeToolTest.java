/*
 * Drives the password-based encryption tool through its command line, run in a temporary folder by
 * the shared Tools.run helper, and through direct calls. Each check confirms that an encrypted
 * output decrypts back to the exact input bytes. The command-line test chains its steps in one
 * folder: files one command writes are the inputs of the next, so the order of calls matters.
 */
package dorlato.envelope;

import static dorlato.Tools.read;
import static dorlato.Tools.run;
import static dorlato.Tools.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import dorlato.Tools;

import java.io.File;
import java.security.KeyPair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PbeToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void commandsEncryptAndDecryptPrivateKeysAndEncryptedData() throws Exception {
		File dir = tmp.getRoot();
		KeyPair pair = Tools.rsa();
		byte[] pkcs8 = pair.getPrivate().getEncoded();
		byte[] pkcs1 = Tools.pkcs1(pair.getPrivate());
		byte[] r = "0123456789abcdefghij".getBytes();
		write(new File(dir, "p8.der"), pkcs8);
		write(new File(dir, "p1.der"), pkcs1);
		write(new File(dir, "r.bin"), r);

		// enc leaves its result in p8encPrivKeyInfo.der, the name that each later dec and decRSA
		// step reads.
		assertTrue(run(dir, PbeTool.class, "enc", "p8.der", "secret").endsWith("terminated successfully\n\nexit=0"));
		assertTrue(run(dir, PbeTool.class, "dec", "p8encPrivKeyInfo.der", "secret").endsWith("exit=0"));
		assertArrayEquals(pkcs8, read(new File(dir, "p8privKeyInfo.der")));
		// For a wrong password only the failure text is checked, not the exit code.
		assertTrue(run(dir, PbeTool.class, "dec", "p8encPrivKeyInfo.der", "wrong").contains("pbe-decryption failed"));
		assertTrue(run(dir, PbeTool.class, "decRSA", "p8encPrivKeyInfo.der", "secret").endsWith("exit=0"));
		assertArrayEquals(pkcs1, read(new File(dir, "p1privKey.der")));

		// encRSA takes the PKCS#1 key plus r.bin. Deleting r.bin afterwards shows that the next
		// decRSA recreates it from the encrypted file rather than finding the old copy.
		assertTrue(run(dir, PbeTool.class, "encRSA", "p1.der", "secret", "r.bin").endsWith("exit=0"));
		assertTrue(new File(dir, "r.bin").delete());
		assertTrue(run(dir, PbeTool.class, "decRSA", "p8encPrivKeyInfo.der", "secret").endsWith("exit=0"));
		assertArrayEquals(pkcs1, read(new File(dir, "p1privKey.der")));
		assertArrayEquals(r, read(new File(dir, "r.bin")));

		// The mode 3 input is made in-process because only the decED command is run from the
		// command line; decED writes its plaintext to p12safe-contents.der.
		write(new File(dir, "ed.der"), new PbeTool("secret").encryptWithSchemeMode3(pkcs8, "1.2.410.200004.1.15"));
		assertTrue(run(dir, PbeTool.class, "decED", "ed.der", "secret").endsWith("exit=0"));
		assertArrayEquals(pkcs8, read(new File(dir, "p12safe-contents.der")));
	}

	@Test
	public void everySchemeDecryptsWhatItEncrypts() throws Exception {
		byte[] pkcs8 = Tools.rsa().getPrivate().getEncoded();
		PbeTool tool = new PbeTool("secret");
		// Each of the two scheme identifiers must round-trip through mode 1 encryption and
		// decryptEncryptedInfo, and the scheme string is the assertion message, so a failure names
		// it.
		for (String scheme : new String[] {"1.2.840.113549.1.12.1.3", "1.2.840.113549.1.12.1.6"}) {
			assertArrayEquals(scheme, pkcs8, tool.decryptEncryptedInfo(tool.encryptWithSchemeMode1(pkcs8, scheme)));
		}
		assertArrayEquals(pkcs8, tool.decryptEncryptedInfo(tool.encrypt(true, "1.2.410.200004.1.4", pkcs8, PbeTool.MODE_PKCS8)));
	}
}
