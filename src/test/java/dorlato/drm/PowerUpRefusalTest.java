package dorlato.drm;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dorlato.drm.container.EncryptedArchive;
import dorlato.drm.message.ReqMessage;
import dorlato.xcrypto.AccessDeniedException;

import org.junit.Test;

/**
 * EncryptedArchive and the DRM messages stand on CryptoEngine, whose generator is an
 * ApprovedSecureRandom: once the power-up has failed at DSA-RNG-ARIA, they are refused.
 */
public class PowerUpRefusalTest {

	@Test
	public void archiveAndMessagesMeetThePowerUpRefusal() {
		try {
			EncryptedArchive.randomPlainToken(8);
			fail();
		} catch (ExceptionInInitializerError e) {
			assertTrue(e.getCause() instanceof AccessDeniedException);
		}
		try {
			new ReqMessage("user", "getLicense");
			fail();
		} catch (NoClassDefFoundError e) {
			assertTrue(e.getMessage().contains("dorlato.crypto.engine.CryptoEngine"));
		}
	}
}
