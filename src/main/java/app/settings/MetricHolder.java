package app.settings;

/**
 * A named key-value store of its own (one SharedPreferences file), as handed out by a
 * ValueFactory.
 */
public interface MetricHolder extends KeyValueStore {
}
