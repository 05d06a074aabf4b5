package app.feature;

/**
 * The partner feature handed to the authenticators; they pass it on unchanged.
 */
public interface Feature {
}
