package app.core.util.lang;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a hash code from a sequence of values: the total starts at the initial value and each
 * value adds its own hash after the total is multiplied. Equal sequences give equal codes, so a
 * class hashes the same fields that its equals compares. Arrays are hashed element by element.
 */
public class HashBuilder {

    private final int multiplier;
    private int total;

    public HashBuilder() {
        this(17, 37);
    }

    public HashBuilder(int initial, int multiplier) {
        this.total = initial;
        this.multiplier = multiplier;
    }

    /**
     * Hashes every non-static field of the object's class and its superclasses, transient fields
     * only when testTransients is set.
     */
    public static int reflectionHashCode(Object object, boolean testTransients) {
        HashBuilder builder = new HashBuilder();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> fields = new ArrayList<>(Arrays.asList(c.getDeclaredFields()));
            fields.sort(Comparator.comparing(Field::getName));
            for (Field field : fields) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || field.isSynthetic()
                        || (!testTransients && Modifier.isTransient(modifiers))) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    builder.append(field.get(object));
                } catch (IllegalAccessException | RuntimeException e) {
                    throw new IllegalStateException("Cannot read field " + field, e);
                }
            }
        }
        return builder.toHashCode();
    }

    public HashBuilder append(Object value) {
        if (value == null) {
            total = total * multiplier;
        } else if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                append(Array.get(value, i));
            }
        } else {
            total = total * multiplier + value.hashCode();
        }
        return this;
    }

    public HashBuilder append(int value) {
        total = total * multiplier + value;
        return this;
    }

    public HashBuilder append(long value) {
        total = total * multiplier + (int) (value ^ (value >>> 32));
        return this;
    }

    public HashBuilder append(boolean value) {
        total = total * multiplier + (value ? 0 : 1);
        return this;
    }

    public HashBuilder add(Object value) {
        return append(value);
    }

    public HashBuilder appendObjectArray(Object[] values) {
        return append((Object) values);
    }

    public HashBuilder appendIntArray(int[] values) {
        return append((Object) values);
    }

    /** Adds the superclass's hash code. */
    public HashBuilder appendSuper(int superHashCode) {
        total = total * multiplier + superHashCode;
        return this;
    }

    public int toHashCode() {
        return total;
    }

    public int build() {
        return total;
    }

    public int getHashCode() {
        return total;
    }

    public int hash() {
        return total;
    }
}
