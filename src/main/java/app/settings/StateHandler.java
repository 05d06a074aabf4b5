package app.settings;

/**
 * Keeps the state of the new-feature introduction and upgrade reminders.
 */
public interface StateHandler {
	void handle();

	boolean isConfigured();

	void reset();

	void onFeaturesIntroduced();

	void onNewFeaturesShown();
}
