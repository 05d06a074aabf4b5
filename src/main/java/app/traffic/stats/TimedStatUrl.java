/*
 * Identifies a statistic by url plus timestamp, so repeated events for one url are timed
 * separately but batched together by url.
 */
package app.traffic.stats;

public class TimedStatUrl extends StatUrl {

    public long timestamp;

    @Override
    public String getCacheKey() {
        return String.valueOf(TimedStatUrl.class) + "-" + getUrl();
    }

    @Override
    public String getStatKey() {
        return TimedStatUrl.class.getName() + "-" + getUrl() + "-" + timestamp;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException when no url is set.
        return getUrl().hashCode();
    }
}
