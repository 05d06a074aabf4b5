package dns.transport;

import java.util.regex.Pattern;

/**
 * Header line folding (RFC 7230 3.2.4 obs-fold): a line break followed by spaces or tabs
 * continues the previous header line.
 */
public final class HeaderFolder {

    private static final Pattern FOLD = Pattern.compile("\r?\n[ \t]+");

    private HeaderFolder() {}

    /** Joins folded header lines: each line break with its following whitespace becomes one space. */
    public static String unfold(String text) {
        return text == null ? null : FOLD.matcher(text).replaceAll(" ");
    }
}
