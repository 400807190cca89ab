/*
 * Implements KCDSA as a JCA Signature around a MessageDigest2 kept primed: each init stores the
 * key and calls begin, which resets the digest and feeds it z, so later update calls append the
 * message. engineSign and engineVerify take H from the digest and use hashW and e to build R and
 * E. Both then call begin again, so the same object can handle the next message under the same
 * key. Signing needs x from engineInitSign; verifying uses only y.
 */
package dorlato.jce.provider.kcdsa;

import dorlato.xcrypto.MessageDigest2;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * KCDSA signature (TTAS.KO-12.0001) over a hash h: H = h(z || M), z being the low 512 bits of y;
 * W = g^k mod p, R = h(W), E = (R xor H) mod q, S = x(k - E) mod q. The signature is R || S.
 * Verification recomputes W = y^S g^E mod p.
 */
public class KcdsaSignature extends Signature {

	/**
	 * 64 bytes are the 512 bits of z.
	 */
	private static final int Z_BYTES = 64;

	private final MessageDigest2 md;
	private final SecureRandom random = new SecureRandom();
	private KcdsaParameters params;
	private BigInteger x;
	private BigInteger y;

	public KcdsaSignature(String algorithm, String digest) {
		super(algorithm);
		md = MessageDigest2.getInstance(digest);
	}

	protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
		if (!(key instanceof KcdsaPrivateKey)) {
			throw new InvalidKeyException("KCDSA private key required");
		}
		params = ((KcdsaPrivateKey) key).getParams();
		x = ((KcdsaPrivateKey) key).getX();
		// The public value is needed even when signing, because z comes from y.
		begin(((KcdsaPrivateKey) key).getY());
	}

	protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
		if (!(key instanceof KcdsaPublicKey)) {
			throw new InvalidKeyException("KCDSA public key required");
		}
		params = ((KcdsaPublicKey) key).getParams();
		begin(((KcdsaPublicKey) key).getY());
	}

	private void begin(BigInteger y) {
		this.y = y;
		md.reset();
		// Reducing y mod 2^512 keeps its low 512 bits, and asUnsignedByteArray left-pads them to
		// exactly 64 bytes, so a shorter y still gives a full-width z.
		md.update(BigIntegers.asUnsignedByteArray(Z_BYTES, y.mod(BigInteger.ONE.shiftLeft(8 * Z_BYTES))));
	}

	protected void engineUpdate(byte b) {
		md.update(b);
	}

	protected void engineUpdate(byte[] b, int off, int len) {
		md.update(b, off, len);
	}

	/** h(W), W in the byte length of p */
	private byte[] hashW(BigInteger w) {
		// md.digest(input) hashes only W, since the callers have already finished and reset the
		// digest. W is padded to p's byte length: a 1024-bit p gives 128 bytes whatever W's size.
		return md.digest(BigIntegers.asUnsignedByteArray((params.getP().bitLength() + 7) / 8, w));
	}

	/** (R xor H) mod q */
	private BigInteger e(byte[] r, byte[] h) {
		byte[] xor = new byte[h.length];
		for (int i = 0; i < xor.length; i++) {
			xor[i] = (byte) (r[i] ^ h[i]);
		}
		// R and H come from the same digest, so they have equal length; the xor is read as a
		// positive number before the reduction mod q.
		return new BigInteger(1, xor).mod(params.getQ());
	}

	protected byte[] engineSign() throws SignatureException {
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		// Taking H first resets the digest, so hashW can reuse it inside the loop.
		byte[] h = md.digest();
		byte[] r;
		BigInteger s;
		do {
			// A fresh k in 1..q-1 is drawn for each attempt, and the loop repeats only when S
			// comes out zero.
			BigInteger k = BigIntegers.createRandomInRange(BigInteger.ONE, q.subtract(BigInteger.ONE), random);
			r = hashW(g.modPow(k, p));
			s = x.multiply(k.subtract(e(r, h))).mod(q);
		} while (s.signum() == 0);
		// Primes the digest with z again so the next message starts correctly.
		begin(y);
		// The signature is R followed by S padded to q's byte length: a 20-byte hash with a
		// 160-bit q gives 40 bytes.
		byte[] sig = Arrays.copyOf(r, r.length + (q.bitLength() + 7) / 8);
		byte[] sBytes = BigIntegers.asUnsignedByteArray((q.bitLength() + 7) / 8, s);
		System.arraycopy(sBytes, 0, sig, r.length, sBytes.length);
		return sig;
	}

	protected boolean engineVerify(byte[] sig) throws SignatureException {
		BigInteger p = params.getP(), q = params.getQ(), g = params.getG();
		byte[] h = md.digest();
		boolean valid = false;
		// Any other length is rejected without computing, and S must lie in 1..q-1.
		if (sig.length == h.length + (q.bitLength() + 7) / 8) {
			byte[] r = Arrays.copyOf(sig, h.length);
			BigInteger s = new BigInteger(1, Arrays.copyOfRange(sig, h.length, sig.length));
			if (s.signum() > 0 && s.compareTo(q) < 0) {
				valid = Arrays.equals(hashW(y.modPow(s, p).multiply(g.modPow(e(r, h), p)).mod(p)), r);
			}
		}
		// The digest is re-primed on every path, rejection included, so the next verification
		// starts with z.
		begin(y);
		return valid;
	}

	@Deprecated
	protected void engineSetParameter(String param, Object value) {
		// This class takes no parameters, so every name is rejected.
		throw new InvalidParameterException("no parameters");
	}

	@Deprecated
	protected Object engineGetParameter(String param) {
		throw new InvalidParameterException("no parameters");
	}
}
