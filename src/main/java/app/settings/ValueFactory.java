package app.settings;

public interface ValueFactory {

    /**
     * The store with the given name.
     */
    MetricHolder create(String in);
}
