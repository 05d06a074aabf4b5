/*
 * Identifies a statistic by a handle id: start and end of one handle share a stat key, while
 * finished timings are batched by url.
 */
package app.traffic.stats;

public class InternetHandleStat extends StatUrl {
    public Long handleId = null;

    public InternetHandleStat() {
    }

    public InternetHandleStat(Long handleId) {
        this.handleId = handleId;
    }

    public Long getHandleId() {
        return handleId;
    }

    @Override
    public String getCacheKey() {
        // Fails with an AssertionError naming the handle id when no url is set, rather than
        // building a batch key that ends in null.
        if (getUrl() == null) {
            throw new AssertionError("Url is null for hInternetHandle: " + getHandleId());
        }
        return String.valueOf(InternetHandleStat.class) + "-" + getUrl();
    }

    @Override
    public String getStatKey() {
        return InternetHandleStat.class.getName() + "-" + handleId;
    }
}
