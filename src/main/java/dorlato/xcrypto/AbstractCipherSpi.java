/*
 * Declares, without any implementation, the operations a concrete cipher must supply: reporting
 * block and output sizes, choosing mode and padding by name, initialising from a bare key,
 * parameters or a parameter spec, processing data incrementally and at the end, and wrapping or
 * unwrapping keys. Each data operation comes in two forms, one returning a new array and one
 * writing into a caller's buffer and returning an int.
 */
package dorlato.xcrypto;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public abstract class AbstractCipherSpi {
	protected abstract int getBlockSize();

	protected abstract int getOutputSize(int len);

	/**
	 * Writes into output from out_offset and returns an int; the declared ShortBufferException is
	 * the standard signal that output has too little room, so callers may size it first with
	 * getOutputSize.
	 */
	protected abstract int finishInto(byte[] input, int inp_olen, int inp_len,
			byte[] output, int out_offset) throws CloneNotSupportedException,
			BadPaddingException, IllegalBlockSizeException,
			ShortBufferException;

	protected abstract Key unwrap(byte[] wrappedKey, String algorithm,
			int wrappedKeyType) throws CloneNotSupportedException;

	protected abstract void initWithParams(int opmode, Key key,
			AlgorithmParameters params, SecureRandom random)
			throws InvalidKeyException;

	protected abstract void initWithKey(int opmode, Key key, SecureRandom random)
			throws CloneNotSupportedException, InvalidKeyException;

	protected abstract void initWithSpec(int opmode, Key key,
			AlgorithmParameterSpec params, SecureRandom random)
			throws CloneNotSupportedException,
			InvalidAlgorithmParameterException, InvalidKeyException;

	protected abstract void setMode(String modeName)
			throws NoSuchAlgorithmException;

	protected abstract byte[] wrap(Key key) throws CloneNotSupportedException,
			IllegalBlockSizeException;

	protected abstract byte[] processBytes(byte[] b, int offset, int len)
			throws CloneNotSupportedException;

	protected abstract int updateInto(byte[] input, int inp_olen, int inp_len,
			byte[] outBuffer, int out_offset)
			throws CloneNotSupportedException, ShortBufferException;

	protected abstract void setPadding(String paddingName)
			throws NoSuchPaddingException;

	protected abstract byte[] doFinalBytes(byte[] input, int offset, int len)
			throws CloneNotSupportedException, BadPaddingException,
			IllegalBlockSizeException;
}
