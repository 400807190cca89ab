/*
 * Generates 128-bit SEED keys, the only size isValidKeySize accepts. generateKey needs the random
 * source to be set; it fills a buffer, runs adjustParity, retries while isWeakKey says so (here
 * never) and returns a ProtectedSecretKey.
 */
package dorlato.jce.provider.keygen;

import javax.crypto.SecretKey;

public class SeedKeyGenerator extends AbstractKeyGenerator
{
    public SeedKeyGenerator()
    {
        super("SEED",128);
    }

    @Override
    protected SecretKey generateKey()throws CloneNotSupportedException
    {
        if (this.random == null)
		{
			throw new IllegalStateException("KeyGenerator not initialized.");
		}
		
		// 128 bits gives (128 + 7) / 8 = 16 bytes.
		byte[] keyBits = new byte[(this.keyBitLength(this.keysize) + 7) / 8];
		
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
		if (keysize == 128)
		    return true;

        return false;
    }

    @Override
    protected boolean isWeakKey(byte[] key)
    {
        return false;
    }
}
