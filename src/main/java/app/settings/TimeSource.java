/*
 * Abstracts a clock that reports the time as a long millisecond count.
 */
package app.settings;

public interface TimeSource {
  long getTimeMillis();
}
