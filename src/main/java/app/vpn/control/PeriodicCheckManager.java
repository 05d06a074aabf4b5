package app.vpn.control;

/**
 * Scheduler for the periodic checks; ClientEnabledCheck consults isCheckDue before contacting the
 * MMC.
 */
public interface PeriodicCheckManager {
    void cancel();

    boolean isEnabled();

    boolean isSuspended();

    void pause();

    void reset();

    void resume();

    void scheduleNextCheck();

    void start();

    void stop();

    boolean isActive();

    boolean isCheckDue();

    boolean isRunning();

    boolean isPending();

    String getVersion();
}
