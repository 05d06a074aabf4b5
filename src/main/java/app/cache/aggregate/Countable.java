/*
 * Declares a single int-returning count() for types that report a tally.
 */
package app.cache.aggregate;

public interface Countable {
  public int count();
}
