/*
 * Runs tasks through one enum-wide scheduler. schedule registers the caller's name, hands a
 * wrapped task to the platform executor and, once that succeeds, bumps one of three counters
 * chosen by repeating, delayed or one-shot. Only non-Apple platforms get the built-in thread-pool
 * executor in the constructor; elsewhere setExecutor must be called before scheduling. A one-shot
 * task releases its counter and name when it ends, a repeating one only on cancel.
 */
package app.settings;

import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.FatalError;
import com.velledex.utilities.logging.MoboLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;

/**
 * Scheduler for asynchronous tasks.
 *
 * Per platform execution is delegated to an embedded Scheduler.
 */
public enum TaskScheduler {
  INSTANCE;

  public static final Logger logger = MoboLogger.INSTANCE.getLogger(TaskScheduler.class.getSimpleName());
  /**
   * registerTask warns once a name already has more than this many live tasks.
   */
  public static final Integer maxConcurrentTasks = 5;

  public Scheduler executor;
  /**
   * Set from a RuntimeException thrown inside a task; in debug mode every later schedule call
   * throws FatalError wrapping it.
   */
  public RuntimeException fatalError = null;
  public final AtomicInteger oneShotCount = new AtomicInteger();
  public final AtomicInteger delayedCount = new AtomicInteger();
  public final AtomicInteger repeatCount = new AtomicInteger();
  /**
   * Live task count per caller name, created only in debug mode; when null, registerTask and
   * unregisterTask do nothing.
   */
  public final Map<String,Integer> taskCounts = Asserts.isDebug() ? new ConcurrentHashMap<String,Integer>() : null;
  /**
   * Time of the last warning from schedule; for 60 seconds after it, one-shot adds beyond 40 log
   * at debug level instead.
   */
  public long lastWarnTime;

  TaskScheduler() {
    if (!Platform.isApple()) {
      setExecutor(new DefaultExecutor());
    }
  }

  public static class ScheduledTaskImpl extends BaseTask {
    public ScheduledFuture<?> future;

    public ScheduledTaskImpl(Runnable runnable, long delayMillis, long periodMillis, String taskName) {
      super(runnable, delayMillis, periodMillis, taskName);
    }

    @Override
    public boolean cancelInternal() {
      // A task with no future yet counts as cancelled; otherwise the future is cancelled and a
      // running execution is interrupted.
      return future == null || future.cancel(true);
    }

    public void setFuture(Object future) {
      this.future = (ScheduledFuture<?>)future;
    }

    @Override
    public boolean isDone() {
      // Done requires the cancelled flag and, when a future exists, a finished future.
      return super.isDone() && (future == null || future.isDone());
    }
  }

  public static abstract class BaseTask implements Scheduler.ScheduledTask, Runnable {
    public final long delayMillis;
    public final long periodMillis;
    public final Runnable runnable;
    public final String taskName;
    /**
     * Shared by run and cancel: for a one-shot task, whichever sets it first decides whether the
     * runnable runs; repeating tasks set it only on cancel.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public BaseTask(final Runnable command, long delayMillis, long periodMillis, String who) {
      this.delayMillis = delayMillis;
      this.periodMillis = periodMillis;
      this.taskName = who;
      this.runnable = command;
    }

    public boolean isRepeating() {
      return periodMillis > 0;
    }

    public abstract boolean cancelInternal();

    /**
     * Once the flag is set, by an earlier cancel or by run claiming a one-shot task, this returns
     * true without touching counters. Otherwise it cancels the future, decrements this kind's
     * counter only if that worked, and unregisters the name, logging an error if the name was not
     * registered.
     */
    public boolean cancel() {
      boolean cancelled2 = cancelled.getAndSet(true);
      if (cancelled2) {
        Asserts.assertCondition(!isRepeating());
        return true;
      }

      boolean cancelled = cancelInternal();
      Asserts.assertCondition(cancelled);

      long count = getCounter(INSTANCE, isRepeating(), delayMillis > 0).get();
      if (cancelled) {
        count = getCounter(INSTANCE, isRepeating(), delayMillis > 0).decrementAndGet();
      }

      if (!finishTask(taskName)) {
        getLogger().error("CTS: cancel task not found: cancelled={} cnt={} {}", cancelled, count, this);
      } else {
        getLogger().debug("CTS: cancel task found: cancelled={}, cnt={} {}", cancelled, count, this);

      }

      return cancelled;
    }

    public boolean isDone() {
      return cancelled.get();
    }

    public void run() {
      long startTime = System.currentTimeMillis();

      try {
        if (!isRepeating()) {
          boolean cancelled2 = cancelled.getAndSet(true);
          if (cancelled2) {
            Asserts.assertCondition(!isRepeating());
            return;
          }
        }

        getLogger().debug("CTS: task start: cnt={} {}", getCounter(INSTANCE,isRepeating(), (delayMillis > 0)), this);

        runnable.run();
      } catch (Throwable er) {
        if (er instanceof RuntimeException) {
          setFatalError(INSTANCE, (RuntimeException)er);
        }

        getLogger().error("Unexpected error", er);
        Asserts.assertCondition(false);
      } finally {
        AtomicInteger counter = getCounter(INSTANCE, isRepeating(), (delayMillis > 0));
        // Only one-shot tasks release their counter and name here; repeating tasks release them in
        // cancel.
        if (!isRepeating()) {
          counter.decrementAndGet();
          finishTask(taskName);
        }

        long value = System.currentTimeMillis() - startTime;
        if (value > 10000L) {
          getLogger().warn("CTS: task took={} > {}: cnt={} {}", 10000L, value, counter, this);
        } else {
          getLogger().debug("CTS: task took={}: cnt={} {}", value, counter, this);
        }
      }
    }

    @Override
    public String toString() {
      String id = "task@" + System.identityHashCode(this);
      return id + "{when=" + periodMillis + "/" + delayMillis + ", who=" + taskName + "}";
    }
  }

  /**
   * An inner rather than static class, so growPool can read the enclosing scheduler's one-shot
   * counter; it starts with four core threads named CTS-1, CTS-2 and so on.
   */
  public class DefaultExecutor implements Scheduler {
    public final AtomicInteger threadCounter = new AtomicInteger(1);
    public final ScheduledThreadPoolExecutor pool = new ScheduledThreadPoolExecutor(
        4, new ThreadFactory() {
          public Thread newThread(Runnable r) {
            return new Thread(r, "CTS-" + threadCounter.getAndIncrement());
          }
        });

    public final void growPool() {
      // Raises the core size toward the live one-shot count, capped at 8, and never lowers it.
      // Example: 6 live with core 4 gives 6, and 12 live gives 8. The count excludes the task
      // being added, because schedule increments it afterwards.
      int oneShotCount = getOneShotCounter(TaskScheduler.this).get();
      if (oneShotCount > pool.getCorePoolSize() && pool.getCorePoolSize() < 8) {
        pool.setCorePoolSize(Math.min(oneShotCount, 8));
        getLogger().warn("Increased thread pool to {}", pool.getCorePoolSize());
      }
    }

    @Override
    public ScheduledTaskImpl scheduleOnce(Runnable command, long delayMillis, String who) {
      growPool();

      ScheduledTaskImpl task = new ScheduledTaskImpl(command, delayMillis, 0, who);

      // The wrapper rather than the raw command goes to the pool, so run's claim, counting and
      // timing apply.
      task.setFuture(pool.schedule(task, delayMillis, TimeUnit.MILLISECONDS));
      return task;
    }

    @Override
    public ScheduledTaskImpl scheduleRepeating(Runnable command, long delayMillis, long period, String who) {
      growPool();
      ScheduledTaskImpl task = new ScheduledTaskImpl(command, delayMillis, period, who);

      // The task wrapper is scheduled, so run() error handling and timing apply to repeating tasks.
      task.setFuture(pool.scheduleAtFixedRate(task, delayMillis, period, TimeUnit.MILLISECONDS));
      return task;
    }
  }

  public final AtomicInteger selectCounter(boolean isRepeating, boolean isDelayed) {
    // Repeating takes precedence over delayed, so a delayed repeating task counts in repeatCount;
    // only a non-repeating task with a delay of zero or less is one-shot.
    return isRepeating ? repeatCount : (isDelayed ? delayedCount : oneShotCount);
  }

  public void setExecutor(Scheduler executor) {
    // Allows one assignment; non-Apple platforms already got one in the constructor, so a second
    // call fails the assertion.
    Asserts.assertCondition(this.executor == null);
    this.executor = executor;
  }

  public Scheduler.ScheduledTask scheduleWithInterval(Runnable command, long delayMillis, long interval) {
    return schedule(command, delayMillis, interval);
  }

  public final Scheduler.ScheduledTask schedule(Runnable runnable, long delayMillis, long interval) {
    Scheduler.ScheduledTask task = null;

    if (fatalError != null && Asserts.isDebug()) {
      throw new FatalError(fatalError);
    }

    boolean filter = getLogger().isDebugEnabled() || Asserts.isDebug();
    // The caller location two frames up becomes the task name only when debug logging or debug
    // mode is on; otherwise the name is null.
    String taskName = filter ? Asserts.callerLocation(2) : null;

    try {
      // Registered before scheduling; the finally block unregisters the name if no task results.
      registerTask(taskName);

      // An interval of zero or less means run once; a repeating interval is asserted to be at
      // least 1000 ms.
      if (interval <= 0) {
        task = executor.scheduleOnce(runnable, delayMillis, taskName);
      } else {
        Asserts.assertFormatted(interval >= 1000, "Bad schedule interval: {}", interval);
        task = executor.scheduleRepeating(runnable, delayMillis, interval, taskName);
      }
      Asserts.assertCondition(task != null);
    } catch (RuntimeException er) {
      getLogger().error("CTS: error scheduling {}: {}", runnable, er.getMessage());
      throw er;
    } finally {
      if (task != null) {
        long count = selectCounter((interval > 0), (delayMillis > 0)).incrementAndGet();
        // Example: the 41st live one-shot task logs a warning and sets lastWarnTime, and further
        // ones within 60 seconds log at debug. Every repeating add logs a warning.
        if (interval <= 0 && (count <= 40 || lastWarnTime >= System.currentTimeMillis() - 60000)) {
          getLogger().debug("CTS: task added cnt={} {} {} {}", count, task, taskCounts, Asserts.isDebug() ? Asserts.callerStackTrace(2, 4) : "");
        } else {
          lastWarnTime = System.currentTimeMillis();
          getLogger().warn("CTS: task added cnt={} > {} {} {} {}", count, interval <= 0 ? 40 : "REPEAT", task, taskCounts, Asserts.isDebug() ? Asserts.callerStackTrace(2, 4) : "");
        }
      } else {
        unregisterTask(taskName);
      }
    }

    return task;
  }

  public Scheduler.ScheduledTask submitCallback(final SimpleCallbackAPI<Void> callback) {
    Runnable runnable = new Runnable() {
      public void run() {
        callback.callback(null);
      }
    };
    return execute(runnable);
  }

  public Scheduler.ScheduledTask execute(Runnable command) {
    return schedule(command, 0, 0);
  }

  public Scheduler.ScheduledTask scheduleAfter(Runnable runnable, long delayMillis) {
    return schedule(runnable, delayMillis, 0);
  }

  public static void registerTask(String taskName) {
    if (INSTANCE.taskCounts == null) {
      return;
    }

    // The lock makes the get-then-put atomic, which the concurrent map alone does not.
    synchronized (INSTANCE.taskCounts) {
      Integer old = INSTANCE.taskCounts.get(taskName);
      if (old == null) {
        INSTANCE.taskCounts.put(taskName, 1);
      } else {
        if (old > TaskScheduler.maxConcurrentTasks) {
          getLogger().warn("CTS: max tasks exceeded: cnt={} {}", old, Asserts.isDebug() ? Asserts.callerStackTrace(3, 4) : taskName);
        }
        // The previous count must be 1 to 39, so a name's 40th concurrent registration fails the
        // assertion. Example: a previous count of 6 warns, passes and stores 7.
        Asserts.assertFormatted(old > 0 && old < 40, "Too many CTS tasks: cnt={} who={} {}", old, taskName, Asserts.isDebug() ? INSTANCE.taskCounts : "");
        INSTANCE.taskCounts.put(taskName, old + 1);
      }
    }
  }

  static public boolean unregisterTask(String taskName) {
    if (INSTANCE.taskCounts == null) {
      return true;
    }

    synchronized (INSTANCE.taskCounts) {
      Integer old = INSTANCE.taskCounts.get(taskName);
      if (old != null) {
        // The last registration removes the entry; a missing entry means an unmatched release and
        // returns false.
        if (old == 1) {
          INSTANCE.taskCounts.remove(taskName);
        } else {
          Asserts.assertCondition(old > 1);
          INSTANCE.taskCounts.put(taskName, old - 1);
        }
        return true;
      } else {
        getLogger().warn("CTS: task not found: {}", taskName);
        return false;
      }
    }
  }

  public static boolean finishTask(String taskName) {
    return unregisterTask(taskName);
  }

  public static RuntimeException setFatalError(TaskScheduler inst, RuntimeException fatalError) {
    inst.fatalError = fatalError;
    return fatalError;
  }

  static public AtomicInteger getCounter(TaskScheduler inst, boolean repeat, boolean delay) {
    return inst.selectCounter(repeat, delay);
  }

  static public AtomicInteger getOneShotCounter(TaskScheduler inst) {
    return inst.oneShotCount;
  }

  public static Logger getLogger() {
    return logger;
  }
}
