/*
 * One-shot start latch: signal sets started and wakes one waiter under the lock, and awaitStart
 * blocks for up to 10 seconds unless started is already true, then returns the flag.
 */
package app.foreground;

import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

public class StartServiceWaiter {

  public static final Logger logger =
      MoboLogger.INSTANCE.getLogger(StartServiceWaiter.class.getSimpleName());

  public volatile Object lock;
  public volatile boolean started;

  public StartServiceWaiter() {
    lock = new Object();
    started = false;
  }

  public void signal() {
    synchronized (lock) {
      started = true;
      lock.notify();
    }
  }

  public boolean awaitStart() {
    synchronized (lock) {
      // The flag is checked under the same lock that signal holds, so a signal that came first is
      // not missed.
      if (!started) {
        try {
          lock.wait(10000);
        } catch (InterruptedException e) {
          logger.warn("Interrupted wait for service start", e);
        }
      }
    }
    return started;
  }
}
