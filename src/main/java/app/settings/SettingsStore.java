/*
 * Extends the key-value store contract without adding any members.
 */
package app.settings;

public interface SettingsStore extends KeyValueStore {

}
