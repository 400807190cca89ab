/*
 * Overrides sha1Compress of AbstractSha1Random so that every call the base class makes to it is
 * served by cipherCompress with the ARIA block cipher instead.
 */
package dorlato.jce.provider.random;

import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * DSA random generator whose compression step is the ARIA block cipher.
 */
public class AriaDsaRng extends AbstractSha1Random
{
	private static final long serialVersionUID = 1L;

	@Override
	protected int[] sha1Compress(final int sha1H0, final int sha1H1,
		final int sha1H2, final int sha1H3, final int sha1H4, final byte[] message, int moffset)
		throws InvalidKeyException, BadPaddingException, IllegalBlockSizeException
	{
		// Passes the first four chaining words and the message block at moffset to cipherCompress
		// under the name ARIA, returning its words unchanged.
		return cipherCompress("ARIA", sha1H0, sha1H1, sha1H2, sha1H3, message, moffset);
	}
}
