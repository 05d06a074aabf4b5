package app.cache.engine;

/**
 * A start/end byte range.
 */
public class Range {
    /**
     * The start range.
     */
    public final int start;

    /**
     * The end range.
     */
    public final int end;

    /**
     * Creates a new range with start/end information.
     */
    public Range(int startByteIndex, int endByteIndex, boolean fresh, String length, String raw, boolean isOptimized) {
        this.start = startByteIndex;
        this.end = endByteIndex;

        // Attempt to parse the content length.
        if (length != null) {
            try {
                // The parsed length is discarded; a non-numeric length is ignored.
                Integer.parseInt(length);
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
