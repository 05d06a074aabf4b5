package app.settings;

public interface ValueFactory {

    /**
     * Builds an AppModule from the given string.
     */
    AppModule create(String in);
}
