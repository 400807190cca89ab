package dorlato.xcrypto;

import java.security.InvalidKeyException;
import java.security.Key;

import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * HMAC over the digests of MessageDigest2: HmacMD5, HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512,
 * HmacHAS160.
 */
public class Mac {

	private final HMac hmac;

	private Mac(String algorithm) {
		if (!algorithm.regionMatches(true, 0, "Hmac", 0, 4)) {
			throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
		}
		hmac = new HMac(MessageDigest2.newDigest(algorithm.substring(4)));
	}

	public static Mac getInstance(String algorithm) {
		return new Mac(algorithm);
	}

	public static Mac forAlgorithm(String algorithm) {
		return new Mac(algorithm);
	}

	public void init(Key key) throws InvalidKeyException {
		byte[] encoded = key.getEncoded();
		if (encoded == null) {
			throw new InvalidKeyException("key has no encoding");
		}
		hmac.init(new KeyParameter(encoded));
	}

	/** The MAC of data; the MAC is then ready for the next message under the same key. */
	public byte[] doFinal(byte[] data) {
		hmac.update(data, 0, data.length);
		byte[] out = new byte[hmac.getMacSize()];
		hmac.doFinal(out, 0);
		return out;
	}
}
