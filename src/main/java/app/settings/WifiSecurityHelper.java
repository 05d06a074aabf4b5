package app.settings;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Small string and formatting helpers shared by the settings, config and statistics code.
 */
public final class WifiSecurityHelper {
	public static final Charset UTF8 = StandardCharsets.UTF_8;

	private static final String[] DEFAULT_UNITS = { "B", "KB", "MB", "GB", "TB" };

	private WifiSecurityHelper() {
	}

	public static boolean isEmptyString(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmptyString(String s) {
		return !isEmptyString(s);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Equal when both are null or both hold the same text (ignoring case when asked).
	 */
	public static boolean equalsNullSafe(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/**
	 * The first maxLength characters of s (s itself when shorter; null stays null).
	 */
	public static String truncate(String s, int maxLength) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		return s.substring(0, Math.max(0, maxLength));
	}

	/**
	 * s shortened to maxLength by putting dotCount dots in place of its middle.
	 */
	public static String truncateMiddle(String s, int maxLength, int dotCount) {
		if (s == null || s.length() <= maxLength) {
			return s;
		}
		int keep = Math.max(0, maxLength - dotCount);
		int head = (keep + 1) / 2;
		int tail = keep - head;
		StringBuilder sb = new StringBuilder(s.substring(0, head));
		for (int i = 0; i < dotCount; i++) {
			sb.append('.');
		}
		return sb.append(s.substring(s.length() - tail)).toString();
	}

	public static String formatBytes(long bytes) {
		return formatBytesWithUnits(bytes, true, DEFAULT_UNITS);
	}

	/**
	 * Bytes in the largest unit (steps of 1024) that keeps the value at least 1, with one decimal
	 * below 10; units names B, KB, MB, ... in order; withSpace puts a space before the unit.
	 */
	public static String formatBytesWithUnits(long bytes, boolean withSpace, String[] units) {
		if (units == null || units.length == 0) {
			units = DEFAULT_UNITS;
		}
		double value = bytes;
		int unit = 0;
		while (Math.abs(value) >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		String number = (unit == 0 || Math.abs(value) >= 10) ? String.valueOf(Math.round(value))
				: String.format(Locale.US, "%.1f", value);
		return number + (withSpace ? " " : "") + units[unit];
	}

	/**
	 * The reverse of formatBytesWithUnits: "1.5 MB" gives 1572864; text without a known unit is
	 * read as bytes, text that is no number gives 0.
	 */
	public static long parseSize(String text, String[] units) {
		if (text == null) {
			return 0;
		}
		if (units == null || units.length == 0) {
			units = DEFAULT_UNITS;
		}
		String t = text.trim();
		long factor = 1;
		for (int i = units.length - 1; i >= 0; i--) {
			if (t.toLowerCase(Locale.ROOT).endsWith(units[i].toLowerCase(Locale.ROOT))) {
				t = t.substring(0, t.length() - units[i].length()).trim();
				factor = 1L << (10 * i);
				break;
			}
		}
		try {
			return Math.round(Double.parseDouble(t.replace(',', '.')) * factor);
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * Milliseconds as "1h 2m 3s" (leading zero parts left out; under a second "0s").
	 */
	public static String formatDuration(long millis) {
		long seconds = Math.abs(millis) / 1000;
		long h = seconds / 3600;
		long m = (seconds % 3600) / 60;
		long s = seconds % 60;
		StringBuilder sb = new StringBuilder(millis < 0 ? "-" : "");
		if (h > 0) {
			sb.append(h).append("h ");
		}
		if (h > 0 || m > 0) {
			sb.append(m).append("m ");
		}
		return sb.append(s).append('s').toString();
	}
}
