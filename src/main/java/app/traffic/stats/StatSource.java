/*
 * Enumerates traffic sources, each printing its display label, so BROWSER prints as "Browser".
 */
package app.traffic.stats;

public enum StatSource {
    BROWSER("Browser"),
    OFFICE("MS Office"),
    WEBCLIENT("WebClient Service"),
    SYNC("Sync");

    public final String label;

    private StatSource(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
