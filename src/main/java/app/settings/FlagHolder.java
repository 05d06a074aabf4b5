/*
 * Holds one boolean flag, fixed once the object is constructed.
 */
package app.settings;

public class FlagHolder {
  final public boolean enabled;

  public FlagHolder(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEnabled() {
    return enabled;
  }
}
