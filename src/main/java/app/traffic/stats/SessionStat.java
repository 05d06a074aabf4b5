/*
 * Identifies a statistic by sessionId for start and end, and batches finished timings by url;
 * sessionId 7 gives a stat key ending "-7".
 */
package app.traffic.stats;

public class SessionStat extends StatUrl {

    public Long sessionId = null;

    @Override
    public String getCacheKey() {
        return String.valueOf(SessionStat.class) + "-" + getUrl();
    }

    @Override
    public String getStatKey() {
        return SessionStat.class.getName() + "-" + sessionId;
    }
}
