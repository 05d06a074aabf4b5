package app.feature;

/**
 * The partner request service handed to the authenticators; they pass it on unchanged.
 */
public interface Service2 {
}
