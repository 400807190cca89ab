/*
 * Wraps one Bouncy Castle digest chosen by name and passes updates to it. digest() finishes and
 * returns the hash, after which the underlying digest starts over. clone copies the running state,
 * so a copy can be finished while the original keeps accumulating. Mac builds its HMAC digests
 * through newDigest too.
 */
package dorlato.xcrypto;

import dorlato.digest.Has160Digest;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.util.Memoable;

/**
 * Message digest: HAS-160 (HAS), MD2, MD4, MD5, SHA-1, SHA-256, SHA-384, SHA-512.
 */
public class MessageDigest2 implements Cloneable {

	private Digest digest;

	protected MessageDigest2(String algorithm) {
		digest = newDigest(algorithm);
	}

	public static MessageDigest2 getInstance(String algorithm) {
		return new MessageDigest2(algorithm);
	}

	public static MessageDigest2 forAlgorithm(String algorithm) {
		return new MessageDigest2(algorithm);
	}

	/** The digest of a name; case and dashes do not matter. */
	static Digest newDigest(String algorithm) {
		// "sha-256" and "SHA256" both become SHA256 and "Has-160" becomes HAS160; any other name
		// throws IllegalArgumentException.
		String name = algorithm.toUpperCase().replace("-", "");
		if (name.equals("HAS") || name.equals("HAS160")) {
			return new Has160Digest();
		} else if (name.equals("MD2")) {
			return new MD2Digest();
		} else if (name.equals("MD4")) {
			return new MD4Digest();
		} else if (name.equals("MD5")) {
			return new MD5Digest();
		} else if (name.equals("SHA1")) {
			return new SHA1Digest();
		} else if (name.equals("SHA256")) {
			return new SHA256Digest();
		} else if (name.equals("SHA384")) {
			return new SHA384Digest();
		} else if (name.equals("SHA512")) {
			return new SHA512Digest();
		}
		throw new IllegalArgumentException("algorithm is invalid: " + algorithm);
	}

	public void update(byte input) {
		digest.update(input);
	}

	public void update(byte[] input) {
		digest.update(input, 0, input.length);
	}

	public void update(byte[] input, int offset, int len) {
		digest.update(input, offset, len);
	}

	/** Completes the digest and resets this object. */
	public byte[] digest() {
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return out;
	}

	/**
	 * Earlier updates not yet finished are included in this hash too.
	 */
	public byte[] digest(byte[] input) {
		update(input);
		return digest();
	}

	public void reset() {
		digest.reset();
	}

	public int getDigestLength() {
		return digest.getDigestSize();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		MessageDigest2 copy = (MessageDigest2) super.clone();
		// Deep-copies the state; super.clone alone would leave both objects sharing one digest.
		// The cast needs the chosen digest to implement Memoable, or it throws ClassCastException.
		copy.digest = (Digest) ((Memoable) digest).copy();
		return copy;
	}
}
