package app.feature.validation;

/**
 * The registry of partner validators handed to the request service and feature.
 */
public interface Registry {
}
