package app.cache.engine.stats;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the cache requests a session has started (one per openCache).
 */
public class SessionRequestStats {
  public final AtomicLong started = new AtomicLong();

  public long recordStart() {
    return started.incrementAndGet();
  }

  public long getStarted() {
    return started.get();
  }
}
