package dorlato.crypto;

/**
 * What a ByteEngine is initialized with.
 */
public interface CryptoParams {
}
