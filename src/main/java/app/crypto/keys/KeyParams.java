/*
 * Holds a modulus, generator, order and bit length, fixed at construction in final fields that the
 * getters return unchanged.
 */
package app.crypto.keys;

import java.math.BigInteger;

public class KeyParams {

    public final BigInteger modulus;
    public final BigInteger order;

    public final BigInteger generator;
    public final int bitLength;

    /**
     * Takes generator before order, unlike the field order; arguments are stored unchecked, nulls
     * included.
     */
    public KeyParams(BigInteger modulus, BigInteger generator, BigInteger order, int bitLength) {
        this.modulus = modulus;
        this.order = order;
        this.generator = generator;
        this.bitLength = bitLength;
    }

    public BigInteger getOrder() {
        return order;
    }

    public int getBitLength() {
        return bitLength;
    }

    public BigInteger getModulus() {
        return modulus;
    }

    public BigInteger getGenerator() {
        return generator;
    }
}
