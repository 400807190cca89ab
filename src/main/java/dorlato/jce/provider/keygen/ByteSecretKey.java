/*
 * Holds raw key bytes under an algorithm name and reports them in RAW format. The constructor and
 * getEncoded each work on a clone, so callers never share the internal array.
 */
package dorlato.jce.provider.keygen;

import dorlato.xcrypto.CryptoContext;

import javax.crypto.SecretKey;

public class ByteSecretKey implements SecretKey
{
	private static final long serialVersionUID = 2828935606600875580L;

    protected byte[] encoded;
    
	protected String algorithm;

    public ByteSecretKey(final String name,final byte []key_data)throws CloneNotSupportedException
    {
        this.algorithm = name;
        
        this.encoded = (byte[])key_data.clone();
    }

    @Override
    public void finalize()
    {
		if (this.encoded != null)
			CryptoContext.getInstance().zerorize(this.encoded);
		
		this.encoded = null;
    }

	@Override
	public String getAlgorithm()
    {
        return this.algorithm;
    }

	@Override
	public byte[] getEncoded()
	{
		try
		{
			return (byte[])this.encoded.clone();
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	@Override
	public String getFormat()
	{
		return "RAW";
	}

	/**
	 * Throws t as unchecked by way of the type parameter, and never returns.
	 */
	private static <T extends Throwable> RuntimeException rethrow(final Throwable t)
			throws T
	{
		throw (T)t;
	}
}
