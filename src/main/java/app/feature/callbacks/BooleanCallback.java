/*
 * Single-method callback that is handed one boolean result.
 */
package app.feature.callbacks;

public interface BooleanCallback {
    void onResult(boolean b);
}
