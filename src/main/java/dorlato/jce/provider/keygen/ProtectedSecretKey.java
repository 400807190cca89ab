/*
 * A ByteSecretKey whose getEncoded always throws. Key bytes leave only through the protected
 * getKeyMaterial, which returns a clone, or through the copy constructor built on it.
 */
package dorlato.jce.provider.keygen;

public class ProtectedSecretKey extends ByteSecretKey
{
	private static final long serialVersionUID2 = -5998170674919891033L;

    protected ProtectedSecretKey(final ProtectedSecretKey key)throws CloneNotSupportedException
    {
        super(key.getAlgorithm(),key.getKeyMaterial());
    }

    public ProtectedSecretKey(final String name,final byte []key_data)throws CloneNotSupportedException
    {
        super(name,key_data);
    }
    
    /**
     * Throws IllegalArgumentException once finalize has cleared the bytes.
     */
    protected byte[] getKeyMaterial()throws CloneNotSupportedException
    {
        if (this.encoded == null)
			throw new IllegalArgumentException("secret-key is null");
		else
			return (byte[])this.encoded.clone();
    }

    @Override
    public byte[] getEncoded()
    {
		throw new UnsupportedOperationException("secret-key exposure denied");
    }
}
