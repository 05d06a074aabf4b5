package app.settings;

/**
 * An event carrying one boolean value.
 */
public class BoolValue {
	private final boolean value;

	public BoolValue(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}
}
