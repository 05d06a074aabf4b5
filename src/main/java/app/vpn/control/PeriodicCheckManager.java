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

    void startCacheService();

    void scheduleAutoReenable();

    boolean isVpnEnabled();

    boolean isClientEnabledCheckDue();

    boolean canLoadPreferences();

    boolean isScreenOff();

    String getVersion();
}
