/*
 * Parses one blacklist change line of the form "+ domain,category" or "- domain,category" into an
 * immutable Entry, or returns null when the line does not fit that shape. A "+ " prefix maps to
 * TYPE_ADD and "- " to TYPE_REMOVE; the rest must split into exactly two comma-separated fields.
 */
package app.blacklist;

public class BlacklistEntryParser {
    public enum ChangeType {
        TYPE_ADD,
        TYPE_REMOVE
    }

    /**
     * Returns null rather than throwing on any malformed line, so callers must null-check.
     * Example: "+ ads.example.com,ads" gives TYPE_ADD, domain "ads.example.com", category "ads",
     * while "* x,y" or "+ x" give null.
     */
    public static Entry parse(String rawEntry) {
        ChangeType type = null;
        if (rawEntry.startsWith("+ ")) {
            type = ChangeType.TYPE_ADD;
        }
        else if (rawEntry.startsWith("- ")) {
            type = ChangeType.TYPE_REMOVE;
        }

        if (type != null) {
            // Drops the two-character prefix before splitting. Fields are not trimmed, so "+
            // a.com, ads" yields category " ads". Trailing empty fields are dropped by split, so
            // "+ a.com," has one part and is rejected; "+ a,b,c" has three and is rejected too.
            String[] parts = rawEntry.substring(2).split(",");
            if (parts.length == 2) {
                return new Entry(type, parts[0], parts[1]);
            }
        }

        return null;
    }

    /**
     * Value holder for one parsed line; all fields are final and set only by the constructor.
     */
    public static class Entry {
        public final ChangeType type;
        public final String domain;
        public final String category;

        public Entry(ChangeType type, String domain, String category) {
            this.type = type;
            this.domain = domain;
            this.category = category;
        }

        public String getDomain() {
            return domain;
        }

        public String getCategory() {
            return category;
        }

        public ChangeType getType() {
            return type;
        }
    }
}
