package app.crypto.keys;

/**
 * Encoded cipher data an {@link Engine} reads from.
 */
public interface EncodedInput {
}
