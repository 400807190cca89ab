/*
 * Key generator named Rijndael and constructed with 256; it accepts 128-, 192- or 256-bit sizes,
 * reports no key as weak and inherits key creation.
 */
package dorlato.jce.provider.keygen;

public final class RijndaelKeyGenerator extends AbstractKeyGenerator
{
    public RijndaelKeyGenerator()
    {
        super("Rijndael",256);
    }

    @Override
    protected final boolean isValidKeySize(int keysize)
    {
        if (keysize == 128 || keysize == 192 || keysize == 256)
            return true;

        return false;
    }

    @Override
    protected final boolean isWeakKey(byte[] key)
    {
        return false;
    }
}
