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
}
