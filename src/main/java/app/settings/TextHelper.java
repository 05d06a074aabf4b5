package app.settings;

/**
 * Null-safe text checks.
 */
public final class TextHelper {
	private TextHelper() {
	}

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
