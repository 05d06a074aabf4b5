/*
 * Keeps the store and its label in final fields that are set once in the constructor and read
 * through getters.
 */
package app.settings;

/**
 * Pairs a key-value store with its name.
 */
public class NamedStore {
  public final String name;
  public final KeyValueStore store;

  public NamedStore(KeyValueStore store, String name, SettingsProvider settingsProvider) {
    this.store = store;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public KeyValueStore getStore() {
    return store;
  }
}
