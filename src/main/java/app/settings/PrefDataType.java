package app.settings;

/**
 * The value kinds a setting can hold; secure-store migration switches on these.
 */
public enum PrefDataType {
    BOOLEAN,
    INT,
    LONG,
    FLOAT,
    STRING,
    STRINGSET
}
