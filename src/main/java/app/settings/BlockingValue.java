/*
 * Guards a single value with the object's monitor so threads can block until a condition on it
 * holds; setValue wakes all waiters, which then recheck their condition.
 */
package app.settings;

public class BlockingValue<T> {
  public T value;

  public BlockingValue(T value) {
    this.value = value;
  }

  /**
   * A timeout of zero or less never expires, and wait(0) then blocks until the next setValue.
   */
  public final boolean isTimedOut(long start, long timeoutMillis) {
    return timeoutMillis > 0 && System.currentTimeMillis() > start + timeoutMillis;
  }

  public T getValue() {
    return value;
  }

  public synchronized T setValue(T value) {
    this.value = value;
    notifyAll();
    return this.value;
  }

  public synchronized T awaitValue(Converter2<T, Boolean> checker, long timeoutMillis) throws InterruptedException {
    long start = System.currentTimeMillis();
    while (!checker.func(value) && !isTimedOut(start, timeoutMillis)) {
      wait(timeoutMillis);
    }

    return value;
  }
}
