/*
 * Implements KeyGeneratorSpi for secret keys. engineInit stores the randomness source and, in one
 * form, a key size that isValidKeySize accepts. engineGenerateKey draws key bytes, passes them
 * through adjustParity, and repeats while isWeakKey rejects them, then wraps the bytes in a
 * ByteSecretKey under the algorithm name. Subclasses supply the size and weak-key checks and may
 * override keyBitLength and adjustParity.
 */
package dorlato.jce.provider.keygen;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Base of the secret key generators: a key size in bits, checked by the subclass, and random key
 * bytes drawn until the subclass finds them strong.
 */
public abstract class AbstractKeyGenerator extends KeyGeneratorSpi
{
    /**
     * Null until an engineInit call, and generateKey refuses to run while it is null.
     */
    protected SecureRandom random = null;

    /**
     * Starts at the subclass's default and changes only through an engineInit(int, SecureRandom)
     * call that passes the size check.
     */
    protected int keysize;

    protected String algorithm;

    protected AbstractKeyGenerator(String algorithm, int defaultKeySize)
    {
        this.algorithm = algorithm;
        this.keysize = defaultKeySize;
    }

    protected abstract boolean isValidKeySize(int keysize);

    protected abstract boolean isWeakKey(byte[] key);

    /** the number of key bits a key size gives */
    protected int keyBitLength(int keysize)
    {
        return keysize;
    }

    /** these ciphers have no parity bits: the key stays as drawn */
    protected byte[] adjustParity(byte[] key)
    {
        return key;
    }

    protected SecretKey generateKey() throws CloneNotSupportedException
    {
        if (this.random == null)
        {
            throw new IllegalStateException("KeyGenerator not initialized.");
        }

        // Bits round up to whole bytes: 128 bits give 16 bytes, 129 give 17.
        byte[] keyBits = new byte[(this.keyBitLength(this.keysize) + 7) / 8];

        do
        {
            // Each retry draws new bytes, so the loop ends only on a key isWeakKey accepts.
            this.random.nextBytes(keyBits);
            keyBits = this.adjustParity(keyBits);
        }
        while (this.isWeakKey(keyBits));

        return new ByteSecretKey(this.algorithm, keyBits);
    }

    @Override
    protected void engineInit(SecureRandom random)
    {
        this.random = random;
    }

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
    {
        // Parameter specs are always rejected; only the random-only and key-size forms initialize
        // this generator.
        throw new InvalidAlgorithmParameterException("no parameters for " + this.algorithm);
    }

    @Override
    protected void engineInit(int keysize, SecureRandom random)
    {
        if (!this.isValidKeySize(keysize))
        {
            // The check runs before anything is stored, so a rejected size leaves the previous
            // size and source in place.
            throw new InvalidParameterException("invalid key size: " + keysize);
        }
        this.keysize = keysize;
        this.random = random;
    }

    @Override
    protected SecretKey engineGenerateKey()
    {
        try
        {
            return this.generateKey();
        }
        catch (CloneNotSupportedException e)
        {
            // The checked exception from generateKey is rethrown unchecked, since
            // engineGenerateKey cannot declare it.
            throw new IllegalStateException(e);
        }
    }
}
