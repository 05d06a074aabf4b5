/*
 * Callback interface that receives a single long value on each tick.
 */
package app.stats.report;

public interface DataListener {
    void onTick(long value);
}
