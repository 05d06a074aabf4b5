package app.core.text.util;

/**
 * Prepares a configured (localized) text for display, such as a chart series name.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /**
     * A missing text (null) is shown as "", so labels never read "null"; other text is trimmed.
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }
}
