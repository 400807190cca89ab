package dorlato.xcrypto;

import java.io.Serializable;

/**
 * Random generator behind an ApprovedSecureRandom.
 */
public abstract class RandomEngine implements Serializable {
	private static final long serialVersionUID = 1L;

	/** true: KAT mode, the state is set from outside and no repetition check is made */
	protected abstract void setSeedMode(boolean seedMode);

	protected abstract void setSeed(byte[] seed);

	protected abstract byte[] generateSeed(int length);

	protected abstract void setState(byte[] state);

	protected abstract void nextBytes(byte[] bytes);
}
