/*
 * Receives the new checked state reported by a row's switch.
 */
package app.settings.features;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
