package app.core.util.lang;

import java.util.Arrays;

/**
 * Compares two objects field by field: each append compares one pair, and once a pair differs the
 * result stays false. Arrays are compared element by element.
 */
public class EqualsBuilder {

    private boolean equals = true;

    public EqualsBuilder append(Object lhs, Object rhs) {
        if (!equals || lhs == rhs) {
            return this;
        }
        if (lhs == null || rhs == null) {
            equals = false;
        } else if (lhs.getClass().isArray() && rhs.getClass().isArray()) {
            equals = Arrays.deepEquals(new Object[]{lhs}, new Object[]{rhs});
        } else {
            equals = lhs.equals(rhs);
        }
        return this;
    }

    public EqualsBuilder append(int lhs, int rhs) {
        equals = equals && lhs == rhs;
        return this;
    }

    public EqualsBuilder append(long lhs, long rhs) {
        equals = equals && lhs == rhs;
        return this;
    }

    public EqualsBuilder append(boolean lhs, boolean rhs) {
        equals = equals && lhs == rhs;
        return this;
    }

    public EqualsBuilder appendObjectArray(Object[] lhs, Object[] rhs) {
        equals = equals && Arrays.deepEquals(lhs, rhs);
        return this;
    }

    public EqualsBuilder appendIntArray(int[] lhs, int[] rhs) {
        equals = equals && Arrays.equals(lhs, rhs);
        return this;
    }

    /** Takes in the result of the superclass's equals. */
    public EqualsBuilder appendSuper(boolean superEquals) {
        equals = equals && superEquals;
        return this;
    }

    public boolean isEquals() {
        return equals;
    }

    public boolean isEqual() {
        return equals;
    }
}
