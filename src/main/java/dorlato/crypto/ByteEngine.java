/*
 * Contract for byte-oriented engines that are initialised with CryptoParams, fed with update or
 * writeByte, drained with processBytes, and reset.
 */
package dorlato.crypto;

public interface ByteEngine {
	public void init(CryptoParams params);

	public void update(byte[] bytes, int offset, int limit);

	public int processBytes(byte[] buffer, int offset);

	public int getBlockSize();

	public void reset();

	public void writeByte(byte __b);

	public String getAlgorithmName();
}
