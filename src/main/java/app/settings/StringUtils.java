package app.settings;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * String helpers shared by the whole app. Every method accepts null where a string is expected.
 */
public final class StringUtils {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private StringUtils() {
    }

    // ---- emptiness

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isEmptyString(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNotEmptyString(CharSequence s) {
        return !isEmpty(s);
    }

    /** True when the string has at least one character. */
    public static boolean isPresent(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String defaultIfEmpty(String s, String defaultValue) {
        return isEmpty(s) ? defaultValue : s;
    }

    /** The trimmed string, or null when that is empty. */
    public static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /** Trimmed, with null read as an empty string, so the result can always be compared. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /** A value for an HTML form field: null is sent as an empty field. */
    public static String toFormValue(String s) {
        return nullToEmpty(s);
    }

    /** Trimmed, with line breaks and other control characters removed; null stays null. */
    public static String sanitize(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString().trim();
    }

    // ---- comparison

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsValue(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSameValue(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean safeEquals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean matches(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsMessage(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Two nulls are equal; ignoreCase compares letters without case. */
    public static boolean equalsNullSafe(String a, String b, boolean ignoreCase) {
        return ignoreCase ? equalsIgnoreCase(a, b) : Objects.equals(a, b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    public static boolean containsIgnoreCase(String s, String part) {
        if (s == null || part == null) {
            return false;
        }
        return s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    // ---- joining, splitting, cutting

    public static String join(Object[] items, String separator) {
        return items == null ? null : join(Arrays.asList(items), separator);
    }

    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Iterator<?> it = items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            if (item != null) {
                sb.append(item);
            }
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Splits at each separator (taken literally). A string without the separator gives one part;
     * only a null string throws IllegalStateException.
     */
    public static String[] splitOrThrow(String s, String separator) {
        if (s == null) {
            throw new IllegalStateException("Nothing to split");
        }
        return s.split(Pattern.quote(separator), -1);
    }

    /** At most max characters from the start. */
    public static String truncate(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, Math.max(0, max));
    }

    /** At most max characters from the start, the last three replaced by "..." when ellipsis is set. */
    public static String truncateWith(String s, int max, boolean ellipsis) {
        if (s == null || s.length() <= max) {
            return s;
        }
        if (ellipsis && max > 3) {
            return s.substring(0, max - 3) + "...";
        }
        return truncate(s, max);
    }

    /**
     * At most max characters: the start, "..." and the last keepEnd characters. For example
     * ("subdomain.example.com", 12, 3) gives "subdom...com".
     */
    public static String truncateMiddle(String s, int max, int keepEnd) {
        if (s == null || s.length() <= max) {
            return s;
        }
        int head = max - keepEnd - 3;
        if (head <= 0) {
            return truncate(s, max);
        }
        return s.substring(0, head) + "..." + s.substring(s.length() - keepEnd);
    }

    // ---- hex

    public static int unsigned(byte b) {
        return b & 0xff;
    }

    public static String toHexBytes(byte[] bytes) {
        return bytes == null ? "null" : toHexRange(bytes, 0, bytes.length);
    }

    /** The bytes from offset on, at most length of them and never past the array's end. */
    public static String toHexRange(byte[] bytes, int offset, int length) {
        if (bytes == null) {
            return "null";
        }
        int start = Math.max(0, offset);
        int end = Math.min(bytes.length, start + Math.max(0, length));
        StringBuilder sb = new StringBuilder((end - start) * 2);
        for (int i = start; i < end; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /** The bytes between the buffer's position and limit; the buffer itself is not moved. */
    public static String toHexFromBuffer(ByteBuffer buffer) {
        if (buffer == null) {
            return "null";
        }
        ByteBuffer view = buffer.duplicate();
        byte[] bytes = new byte[view.remaining()];
        view.get(bytes);
        return toHexRange(bytes, 0, bytes.length);
    }

    // ---- numbers and sizes

    public static double roundTo(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    /**
     * Human-readable size in powers of 1024: in storage format a byte size ("2 B", 1536 gives
     * "1.5 KB"), otherwise the bare figure that counts show ("2", "1.5 K").
     */
    public static String formatSize(long bytes, boolean useStorageFormat) {
        String unit = useStorageFormat ? "B" : "";
        if (bytes < 1024) {
            return useStorageFormat ? bytes + " B" : String.valueOf(bytes);
        }
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format("%.1f %c%s", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1), unit);
    }

    public static String formatBytes(long bytes) {
        return formatSize(bytes, true);
    }

    /**
     * The index into units (bytes, kilobytes, megabytes, gigabytes, ...) that suits the count, in
     * powers of 1024.
     */
    private static int unitIndex(long bytes, String[] units) {
        int index = 0;
        double value = Math.abs((double) bytes);
        while (value >= 1024 && index < units.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /**
     * The byte count in the unit unitFor picks, with one decimal above plain bytes, followed by a
     * space and the unit name when withUnit is set: 1536 gives "1.5 KB".
     */
    public static String formatCount(long bytes, boolean withUnit, String[] units) {
        int index = unitIndex(bytes, units);
        String number = index == 0
                ? String.valueOf(bytes)
                : String.format("%.1f", bytes / Math.pow(1024, index));
        return withUnit ? number + " " + units[index] : number;
    }

    public static String unitFor(long bytes, String[] units) {
        return units[unitIndex(bytes, units)];
    }

    /**
     * Reads back a size that formatCount wrote ("1.5 KB" gives 1536); a number without a known
     * unit is taken as bytes, and text that is not a number gives 0.
     */
    public static long parseSize(String text, String[] units) {
        if (isBlank(text)) {
            return 0;
        }
        String[] parts = text.trim().split("\\s+");
        double value;
        try {
            value = NumberFormat.getNumberInstance().parse(parts[0]).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
        int index = 0;
        if (parts.length > 1) {
            for (int i = 0; i < units.length; i++) {
                if (units[i].equalsIgnoreCase(parts[1])) {
                    index = i;
                    break;
                }
            }
        }
        return Math.round(value * Math.pow(1024, index));
    }

    /** A duration as h:mm:ss, or m:ss under an hour. */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours > 0
                ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.ROOT, "%d:%02d", minutes, secs);
    }

    /** Which address families the Wi-Fi and cellular interfaces have, for device reports. */
    public static String describeAddresses(boolean wifiIpv4, boolean wifiIpv6, boolean cellularIpv4, boolean cellularIpv6) {
        return "wifi=" + families(wifiIpv4, wifiIpv6) + " cellular=" + families(cellularIpv4, cellularIpv6);
    }

    private static String families(boolean ipv4, boolean ipv6) {
        if (ipv4 && ipv6) {
            return "ipv4+ipv6";
        }
        return ipv4 ? "ipv4" : (ipv6 ? "ipv6" : "none");
    }
}
