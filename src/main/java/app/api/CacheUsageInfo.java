package app.api;

import app.settings.NameProvider;

import java.util.List;

/**
 * Read-only view of one cache's usage and configuration.
 */
public interface CacheUsageInfo extends NameProvider {
    boolean isAllowed(String name);
    boolean isBlocked(String name);
    String resolveKey(String name);
    String getDirectory();
    String getLabel();
    String getUserAgent();
    boolean isEnabled();
    String getPath();
    /**
     * The boolean flag is passed through unchanged. What it does depends on the implementation.
     */
    String getSizeText(boolean foo);
    String getLimitText(boolean foo);
    List<String> getEntries();
    boolean isLimitReached();
    boolean isOverLimit();
    String getUsageText(boolean foo);

    /*
     * Telephony information the management console agent and billing read through this interface
     * (phone number, device id, SIM operator), and the rules on what the agent may run without.
     */

    /** The line's phone number; refresh, when true, reads it again instead of the cached value. */
    String getPhoneNumber(Boolean refresh);

    String readPhoneNumber(boolean refresh);

    String readDeviceId(boolean refresh);

    /** Whether a phone number or device id value counts as not known. */
    boolean isMissing(String value);

    String getDeviceModel();

    String getSubscriberId();

    String getSimOperator();

    List<String> getSimOperatorList();

    /** Whether the console's preBootstrap credentials are needed before registering. */
    boolean isPreBootstrapRequired();

    /** Whether registration should wait until the phone state permission has been asked for. */
    boolean needToWaitForPhoneStatePermission(String agentGuid);

    /** A device id to use when none can be read. */
    String getFallbackDeviceId();

    boolean canRunWithoutDeviceId();

    boolean canRunWithoutPhoneNumber();
}
