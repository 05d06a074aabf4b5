package app.vpn.control;

/**
 * Scheduler for the periodic checks; ClientEnabledCheck consults isClientEnabledCheckDue before
 * contacting the MMC.
 */
public interface PeriodicCheckManager {
    void startProblemReportCheck();

    boolean isProblemReportCheckDue();

    boolean isStatusCheckDue();

    void startClientEnabledCheck();

    void startStatusCheck();

    void updateCheckTimes();

    void reenableIfAllowed();

    void start();

    void scheduleAutoReenable();

    boolean isActive();

    boolean isClientEnabledCheckDue();

    boolean isRunning();

    boolean isScreenOff();

    String getVersion();
}
