/*
 * Wraps a BigInteger array; both accessors clone it, so null values throw NullPointerException.
 */
package app.crypto.keys;

import java.math.BigInteger;

public class IntegerVector {
    public BigInteger[] values;

    public BigInteger[] getValues() {
        return values.clone();
    }

    public void setValues(BigInteger[] values) {
        this.values = values.clone();
    }
}
