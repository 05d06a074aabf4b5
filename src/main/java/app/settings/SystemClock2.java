package app.settings;

/**
 * The wall clock as a TimeSource.
 */
public class SystemClock2 implements TimeSource {
  @Override
  public long getTimeMillis() {
    return System.currentTimeMillis();
  }
}
