package app.core.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at a literal separator.
 */
public final class Splitter {
    private Splitter() {
    }

    /**
     * Splits text at each occurrence of separator into at most max parts (the last part keeps
     * the rest of the text); with keepEmpty false empty parts are left out.
     */
    public static String[] split(String text, String separator, int max, boolean keepEmpty) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        while (parts.size() < max - 1) {
            int i = text.indexOf(separator, start);
            if (i < 0) {
                break;
            }
            String part = text.substring(start, i);
            if (keepEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            start = i + separator.length();
        }
        String last = text.substring(start);
        if (keepEmpty || !last.isEmpty()) {
            parts.add(last);
        }
        return parts.toArray(new String[0]);
    }
}
