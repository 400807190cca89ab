/*
 * Generates random ARIA keys of 128, 192 or 256 bits. generateKey fills a buffer from the
 * initialized random source, passes it through adjustParity and wraps it in a ProtectedSecretKey,
 * whose getEncoded refuses to hand out the raw bytes.
 */
package dorlato.jce.provider.keygen;

import javax.crypto.SecretKey;

public class AriaKeyGenerator extends AbstractKeyGenerator
{
    public AriaKeyGenerator()
    {
        super("ARIA",128);
    }

    @Override
    protected SecretKey generateKey()throws CloneNotSupportedException
    {
        if (this.random == null)
		{
			throw new IllegalStateException("KeyGenerator not initialized.");
		}
		
		// The bit length is rounded up to whole bytes, e.g. 128 bits gives (128 + 7) / 8 = 16
		// bytes.
		byte keyBits[] = new byte[(this.keyBitLength(this.keysize) + 7) / 8];
		
		while(true)
		{
    		this.random.nextBytes(keyBits);
    		
    		keyBits = this.adjustParity(keyBits);
    
    		if (this.isWeakKey(keyBits))
    			continue;

			return new ProtectedSecretKey(this.algorithm,keyBits);
		}
    }

    @Override
    protected boolean isValidKeySize(int keysize)
    {
		if (keysize == 128 | keysize == 192 | keysize == 256)
		    return true;

        return false;
    }

    @Override
    protected boolean isWeakKey(byte[] key)
    {
        return false;
    }
}
