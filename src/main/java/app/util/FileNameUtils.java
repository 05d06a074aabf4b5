package app.util;

/**
 * File names derived from URLs.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The same URL always gives the same name: every character other than a letter, digit, dot,
     * dash or underscore becomes an underscore.
     */
    public static String toFileName(final String url) {
        final StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            final char c = url.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append('_');
            }
        }
        return sb.toString();
    }
}
