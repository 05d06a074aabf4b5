package app.settings;

/**
 * Receives the result of an asynchronous request.
 */
public interface ResultHandler<T> {
    void onResult(T result);
}
