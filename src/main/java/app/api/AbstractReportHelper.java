/*
 * Abstract base that adds no members and only implements CacheUsageInfo.
 */
package app.api;

public abstract class AbstractReportHelper implements CacheUsageInfo {
}
