package app.settings;

/**
 * Runs tasks once after a delay or repeatedly (TaskScheduler.DefaultExecutor on Android).
 */
public interface Scheduler {

	/**
	 * A task handed to the scheduler.
	 */
	interface ScheduledTask {
		/**
		 * Stops the task; true when it will not run (again).
		 */
		boolean cancel();

		boolean isDone();
	}

	ScheduledTask scheduleOnce(Runnable command, long delayMillis, String taskName);

	ScheduledTask scheduleRepeating(Runnable command, long delayMillis, long periodMillis, String taskName);
}
