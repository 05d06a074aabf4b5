/*
 * Source of the single yes-or-no answer to whether the device is rooted.
 */
package app.posture;

public interface RootSignals {
    boolean isRooted();
}
