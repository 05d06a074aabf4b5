package app.api;

/** Callback invoked when a boolean option toggles. */
public interface FlagSetter {
  /**
   * Receives the new selection state each time the option changes.
   */
  void onToggle(boolean selected);
}
