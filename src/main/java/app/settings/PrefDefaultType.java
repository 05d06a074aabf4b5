package app.settings;

/**
 * The type of a preference default, which decides the accessor that reads the key.
 */
public enum PrefDefaultType {
    Boolean,
    Int,
    Long,
    Float,
    String,
    StringSet
}
