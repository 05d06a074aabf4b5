/*
 * Single-method callback signalling completion without passing any value.
 */
package app.feature.callbacks;

public interface Callback2 {
    void onDone();
}
