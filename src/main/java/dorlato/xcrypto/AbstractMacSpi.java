/*
 * Declares the hooks a concrete MAC supplies: keyed initialisation, byte or range updates,
 * finishing, tag length, reset and cloning.
 */
package dorlato.xcrypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

public abstract class AbstractMacSpi {
    
    protected abstract void updateByte(byte input);

    protected abstract void initMac(Key key,
            AlgorithmParameterSpec params)
            throws InvalidAlgorithmParameterException, InvalidKeyException;

    /**
     * Redeclared public and abstract, so each subclass must implement it and outside callers can
     * copy an instance.
     */
    @Override
    public abstract Object clone() throws CloneNotSupportedException;

    protected abstract void updateBytes(byte[] input, int inOffset, int inLen);

    protected abstract byte[] doFinal();

    protected abstract int getMacLength();

    protected abstract void reset();
}
