package app.settings;

/**
 * An event carrying one boolean flag.
 */
public class BooleanFlag {
	private final boolean value;

	public BooleanFlag(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
