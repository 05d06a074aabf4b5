package app.cache.store2;

/**
 * A mutable int total, for summing affected row counts inside a transaction's work.
 */
public class IntCounter {
    private int value;

    public void add(int amount) {
        value += amount;
    }

    public int intValue() {
        return value;
    }
}
