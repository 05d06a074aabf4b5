package app.settings;

import java.text.ParseException;

/**
 * A dotted version number such as "3.0.0.335", compared part by part as numbers (a missing part
 * counts as 0). Text after the numbers of a part (such as "335-beta") is ignored; a part that
 * does not start with a digit is an error.
 */
public class Version implements Comparable<Version> {
	private final int[] parts;
	private final String text;

	public Version(String text) throws ParseException {
		if (text == null || text.trim().isEmpty()) {
			throw new ParseException("Empty version", 0);
		}
		this.text = text.trim();
		String[] split = this.text.split("\\.");
		parts = new int[split.length];
		int offset = 0;
		for (int i = 0; i < split.length; i++) {
			String digits = split[i].replaceAll("\\D.*$", "");
			if (digits.isEmpty()) {
				throw new ParseException("Not a version: " + this.text, offset);
			}
			try {
				parts[i] = Integer.parseInt(digits);
			} catch (NumberFormatException ex) {
				throw new ParseException("Version part too large: " + this.text, offset);
			}
			offset += split[i].length() + 1;
		}
	}

	@Override
	public int compareTo(Version other) {
		int n = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < n; i++) {
			int a = i < parts.length ? parts[i] : 0;
			int b = i < other.parts.length ? other.parts[i] : 0;
			if (a != b) {
				return a < b ? -1 : 1;
			}
		}
		return 0;
	}

	public boolean isGreaterThan(Version other) {
		return compareTo(other) > 0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Version && compareTo((Version) o) == 0;
	}

	@Override
	public int hashCode() {
		int h = 0;
		int last = parts.length;
		while (last > 0 && parts[last - 1] == 0) {
			last--;
		}
		for (int i = 0; i < last; i++) {
			h = 31 * h + parts[i];
		}
		return h;
	}

	@Override
	public String toString() {
		return text;
	}
}
