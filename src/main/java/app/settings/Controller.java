package app.settings;

/**
 * Something that can be started (such as a reminder notification manager).
 */
public interface Controller {
	void start();

	boolean isRunning();

	void stop();
}
