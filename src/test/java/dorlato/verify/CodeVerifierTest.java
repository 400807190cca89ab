/*
 * Builds small jars in a temporary folder that carry, under META-INF, a to-be-signed list of class
 * digests, its signature and the signer certificate, and runs the code verifier over them. A jar
 * signed by the key whose certificate the btwcrypto.signer.cert property names must verify. A jar
 * whose class content differs from its signed digest, or one signed by another key, must be
 * rejected with a specific message.
 */
package dorlato.verify;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.Tools;
import dorlato.util.Base64;
import dorlato.xcrypto.MessageDigest2;
import dorlato.xcrypto.Signature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.security.KeyPair;
import java.security.SignatureException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeVerifierTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void put(ZipOutputStream zip, String name, byte[] content) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	/** a jar of two classes, signed over their digests; the first class's content may differ from what was signed */
	private File jar(KeyPair signer, byte[] firstClass) throws Exception {
		byte[] a = "class A".getBytes();
		byte[] b = "class B".getBytes();
		// Each entry lists a class path and the Base64 SHA-1 of the bytes meant for it, always
		// "class A" and "class B". A different firstClass therefore makes the stored A.class
		// disagree with its signed digest.
		String tbs = "Name: dorlato/A.class\nSHA1-Digest: " + Base64.encode(MessageDigest2.getInstance("SHA-1").digest(a))
				+ "\n\nName: dorlato/B.class\nSHA1-Digest: " + Base64.encode(MessageDigest2.getInstance("SHA-1").digest(b)) + "\n";
		// The signature covers only the TBS text; the class files are tied to it through the
		// digests inside it.
		Signature sig = Signature.getInstance("SHA1withRSAandMGF1");
		sig.initSign(signer.getPrivate());
		sig.update(tbs.getBytes());

		File jar = tmp.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		put(zip, "META-INF/BTW-CRYPTO.TBS", tbs.getBytes());
		put(zip, "META-INF/BTW-CRYPTO.SIG", sig.sign());
		// The certificate put in the jar always belongs to the signing key, so a jar signed with a
		// fresh key carries a matching but unexpected certificate.
		put(zip, "META-INF/BTW-CRYPTO.CERT", Tools.certificate(signer, "signer", 7));
		put(zip, "dorlato/A.class", firstClass);
		put(zip, "dorlato/B.class", b);
		zip.close();
		return jar;
	}

	@Test
	public void signedJarVerifiesAndAChangedOrReSignedOneDoesNot() throws Exception {
		KeyPair signer = Tools.rsa();
		// The expected certificate is written to its own file and named through a system property,
		// which the verifier is expected to read.
		System.setProperty("btwcrypto.signer.cert", Tools.write(tmp.newFile(), Tools.certificate(signer, "signer", 7)).getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main reports only by printing, so System.out is swapped for a buffer and restored in
		// finally even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			CodeVerifier.main(new String[] {jar(signer, "class A".getBytes()).getPath()});
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains(" -> verification result : true"));

		try {
			new CodeVerifier().verify(CodeVerifier.FILE_RSC_TYPE, jar(signer, "class A, changed".getBytes()));
			fail();
		} catch (SignatureException e) {
			assertTrue(e.getMessage().equals("invalid class: dorlato/A.class"));
		}
		try {
			// Signing with a newly generated key, whose certificate differs from the one the
			// property names, must give the signer rejection rather than a digest mismatch.
			new CodeVerifier().verify(CodeVerifier.FILE_RSC_TYPE, jar(Tools.rsa(), "class A".getBytes()));
			fail();
		} catch (SignatureException e) {
			assertTrue(e.getMessage().equals("untrusted signer certificate"));
		}
	}
}
