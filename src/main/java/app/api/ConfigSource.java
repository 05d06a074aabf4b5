/*
 * Interface for reading string and boolean settings by key, with a caller-supplied default as
 * fallback.
 */
package app.api;

public interface ConfigSource {

    String getString(String key, String defaultValue);

    boolean getBoolean(String key, boolean defaultValue);
}
