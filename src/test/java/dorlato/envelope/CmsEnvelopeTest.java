/*
 * Checks CmsEnvelope as a command-line tool and as an API. A file is enveloped to a certificate
 * and opened with the recipient's passphrase-encrypted private key. Data is encrypted to two
 * recipients under each of two content algorithms, and the recipient list is reset. Finally, a
 * private key that is not RSA is refused.
 */
package dorlato.envelope;

import static dorlato.Tools.read;
import static dorlato.Tools.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import dorlato.Tools;

import java.io.File;
import java.security.KeyPair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CmsEnvelopeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final byte[] data = "a letter for the recipient only".getBytes();

	@Test
	public void envelopedFileOpensWithTheRecipientsEncryptedKey() throws Exception {
		KeyPair pair = Tools.rsa();
		File cert = write(tmp.newFile("cert.der"), Tools.certificate(pair, "recipient", 1));
		// The encoded private key is encrypted by PbeTool under the passphrase, and the open
		// command gets the same passphrase as its last argument.
		File key = write(tmp.newFile("key.der"), new PbeTool("passphrase").encryptWithDefaultMode1(pair.getPrivate().getEncoded()));
		File plain = write(tmp.newFile("data.txt"), data);
		File enveloped = new File(tmp.getRoot(), "enveloped.der");
		File opened = new File(tmp.getRoot(), "open.res");

		// envelop takes the input, output and recipient certificate; open adds the key file and
		// passphrase after the certificate.
		CmsEnvelope.main(new String[] {"envelop", plain.getPath(), enveloped.getPath(), cert.getPath()});
		CmsEnvelope.main(new String[] {"open", enveloped.getPath(), opened.getPath(), cert.getPath(), key.getPath(), "passphrase"});
		assertArrayEquals(data, read(opened));
	}

	@Test
	public void eachRecipientOpensItsOwnCopyInSeedAndTripleDes() throws Exception {
		KeyPair first = Tools.rsa();
		KeyPair second = Tools.rsa();
		byte[][] certs = {Tools.certificate(first, "first", 1), Tools.certificate(second, "second", 2)};
		KeyPair[] pairs = {first, second};
		// Each algorithm gets its own sender, and one envelope carries both certificates.
		for (String alg : new String[] {CmsEnvelope.SEED_CBC, CmsEnvelope.DES_EDE3_CBC}) {
			CmsEnvelope sender = CmsEnvelope.create("sender-" + alg);
			sender.setContentAlgorithm(alg);
			sender.addRecipientCertificate(certs[0]);
			sender.addRecipientCertificate(certs[1]);
			byte[] enveloped = sender.encrypt(data);
			// Each recipient opens the same bytes using only its own certificate and private key.
			for (int i = 0; i < 2; i++) {
				CmsEnvelope recipient = CmsEnvelope.create("recipient" + i);
				recipient.setCertificate(certs[i]);
				recipient.setPrivateKey(pairs[i].getPrivate());
				assertArrayEquals(alg + i, data, recipient.decrypt(enveloped));
			}
			// After reset only the second certificate is added, and the second recipient must
			// still open the new envelope.
			sender.reset();
			sender.addRecipientCertificate(certs[1]);
			CmsEnvelope recipient = CmsEnvelope.create("recipient-after-reset");
			recipient.setCertificate(certs[1]);
			recipient.setPrivateKey(second.getPrivate());
			assertArrayEquals(alg, data, recipient.decrypt(sender.encrypt(data)));
		}

		CmsEnvelope toFirst = CmsEnvelope.create("sender-to-first");
		toFirst.addRecipientCertificate(certs[0]);
		CmsEnvelope dsaHolder = CmsEnvelope.create("dsa-holder");
		dsaHolder.setCertificate(certs[0]);
		// The DSA holder has the first recipient's certificate but a DSA private key, so decrypt
		// must refuse with a message naming the key algorithm.
		dsaHolder.setPrivateKey(java.security.KeyPairGenerator.getInstance("DSA").generateKeyPair().getPrivate());
		try {
			dsaHolder.decrypt(toFirst.encrypt(data));
			fail();
		} catch (UnsupportedOperationException e) {
			assertEquals("invalid rsa private key : DSA", e.getMessage());
		}
	}
}
