package app.reminder.util.lang;

/**
 * Text helpers for the CSV lines the stats tracker writes.
 */
public final class CsvText {
    private CsvText() {
    }

    /**
     * Escapes a value that the caller writes between double quotes: each double quote is doubled
     * and a null value is written as an empty field.
     */
    public static String escapeCsv(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("\"", "\"\"");
    }
}
