package app.settings;

/**
 * An event telling whether something is now enabled.
 */
public class EnabledState {
	private final boolean enabled;

	public EnabledState(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
