package app.settings;

/**
 * A dotted version number such as "3.0.0.335", compared part by part as numbers; a part that is
 * not a number counts as 0, a missing part as 0.
 */
public class Version implements Comparable<Version> {
	private final int[] parts;
	private final String text;

	public Version(String text) {
		this.text = text == null ? "" : text.trim();
		String[] split = this.text.isEmpty() ? new String[0] : this.text.split("[.\\-_ ]");
		parts = new int[split.length];
		for (int i = 0; i < split.length; i++) {
			String digits = split[i].replaceAll("\\D.*$", "");
			parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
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
