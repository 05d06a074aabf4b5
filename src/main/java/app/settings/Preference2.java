package app.settings;

import java.util.Set;

/**
 * A typed preference value, used for defaults and for batches of values to store. The type is
 * fixed by the constructor; a typed getter of another type throws ClassCastException.
 */
public class Preference2 implements TimeSource {

    /**
     * STATIC values are constants; DYNAMIC values are taken from the current configuration when
     * the default is looked up.
     */
    public enum Scope {
        STATIC,
        DYNAMIC
    }

    private final Scope scope;
    private final PrefDefaultType type;
    private final Object value;

    public Preference2(String value) {
        this(Scope.STATIC, value);
    }

    public Preference2(int value) {
        this(Scope.STATIC, value);
    }

    public Preference2(long value) {
        this(Scope.STATIC, value);
    }

    public Preference2(boolean value) {
        this(Scope.STATIC, value);
    }

    public Preference2(Set<String> value) {
        this(Scope.STATIC, value);
    }

    public Preference2(Scope scope, String value) {
        this(scope, PrefDefaultType.String, value);
    }

    public Preference2(Scope scope, int value) {
        this(scope, PrefDefaultType.Int, value);
    }

    public Preference2(Scope scope, long value) {
        this(scope, PrefDefaultType.Long, value);
    }

    public Preference2(Scope scope, boolean value) {
        this(scope, PrefDefaultType.Boolean, value);
    }

    public Preference2(Scope scope, Set<String> value) {
        this(scope, PrefDefaultType.StringSet, value);
    }

    private Preference2(Scope scope, PrefDefaultType type, Object value) {
        this.scope = scope;
        this.type = type;
        this.value = value;
    }

    public Scope getScope() {
        return scope;
    }

    public PrefDefaultType getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean getBooleanValue() {
        return (Boolean) value;
    }

    public int getIntValue() {
        return (Integer) value;
    }

    public long getLongValue() {
        return (Long) value;
    }

    public float getFloatValue() {
        return (Float) value;
    }

    public String getStringValue() {
        return (String) value;
    }

    /** The stored set itself, not a copy. */
    @SuppressWarnings("unchecked")
    public Set<String> getStringSetValue() {
        return (Set<String>) value;
    }

    /** A Long value read as a time in milliseconds. */
    public long toMillis() {
        return getLongValue();
    }

    @Override
    public long getTimeMillis() {
        return getLongValue();
    }
}
