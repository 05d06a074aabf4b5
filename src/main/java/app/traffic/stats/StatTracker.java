package app.traffic.stats;

import app.account.Account2;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

public abstract class StatTracker {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(StatTracker.class.getSimpleName());

    /**
     * Shared by all trackers, keyed by cache key; always accessed while locked on this map.
     */
    public static Map<String, StatBatch> pendingBatches = new HashMap<String, StatBatch>();
    public int maxBatchSize = 20;
    /**
     * Shared by all trackers, keyed by stat key; holds timings that are started but not yet ended.
     */
    public static final Map<String, StatTiming> startedTimings = new HashMap<String, StatTiming>();

    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Hands over all pending batches and empties the shared map under one lock, so no batch is
     * reported twice.
     */
    public Map<String, StatBatch> drainBatches() {
        Map<String, StatBatch> values = new HashMap<String, StatBatch>();

        synchronized (pendingBatches) {
            for (Map.Entry<String, StatBatch> entry : pendingBatches.entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }

            pendingBatches.clear();
        }

        return values;
    }

    public TrafficRecord createRecord(Account2 session, Boolean cached, Boolean complete, String userAgent, String sessionId,
                                    String pageTitle, ConnectionType connectionType) {
        // The account uid becomes the status code and the account url becomes the key.
        TrafficRecord record = new TrafficRecord(session.getUid(), session.getUrl(), connectionType);

        try {
            // If this lookup throws NotFoundException, the url stays null.
            record.setUrl(session.getAppTypeRequired());
        } catch (NotFoundException nfe) {
        }

        record.setHost(session.getUsername());

        // Null arguments leave the field unset, so the totals code will throw on unboxing a flag
        // that was never set.
        if (cached != null) {
            record.setCached(cached);
        }

        if (complete != null) {
            record.setComplete(complete);
        }

        if (userAgent != null) {
            record.setUserAgent(userAgent);
        }

        if (sessionId != null) {
            record.setSessionId(sessionId);
        }

        if (pageTitle != null) {
            record.setPageTitle(pageTitle);
        }

        return record;
    }

    /**
     * End the statistic with a single value.
     *
     * @param statUrl  the stat url object
     * @param property the property name
     * @param value    the property value
     * @param record   the associated traffic record, or null to keep the current one
     * @param endTime  the end time, or null for the current time
     */
    public void endStatisticWithValue(StatUrl statUrl, String property, String value, TrafficRecord record, Long endTime) {
        Map<String, String> extra = new HashMap<String, String>();
        extra.put(property, value);

        endStatistic(statUrl, extra, record, endTime);
    }

    /**
     * Complete a statistic with the given key.
     *
     * @param statUrl the stat url object
     * @param extras  the extra properties, or null to keep the current ones
     * @param record  the associated traffic record, or null to keep the current one
     * @param endTime the end time, or null for the current time
     */
    public void endStatistic(StatUrl statUrl, Map<String, String> extras, TrafficRecord record, Long endTime) {

        LOG.trace("endStatistic for new key: " + statUrl.getStatKey());

        StatTiming timing = null;

        synchronized (startedTimings) {
            timing = startedTimings.get(statUrl.getStatKey());
        }

        // The lookup and the later removal are separate locked steps, so another thread may end
        // the same key in between.
        if (timing != null) {
            timing.stop(endTime);

            if (extras != null) {
                timing.setExtras(extras);
            }

            synchronized (startedTimings) {
                // A TimedStatUrl timing stays registered, so its later starts are ignored.
                if (!(statUrl instanceof TimedStatUrl)) startedTimings.remove(statUrl.getStatKey());
            }

            synchronized (pendingBatches) {
                // The batch is keyed by the stat the timing was started with, not the one passed
                // here.
                StatUrl currentStatUrl = timing.getStatUrl();

                if (record != null) {
                    currentStatUrl.setRecord(record);
                }

                StatBatch sb = pendingBatches.get(currentStatUrl.getCacheKey());

                if (sb == null) {
                    sb = new StatBatch();
                    sb.setStatUrl(currentStatUrl);
                    pendingBatches.put(currentStatUrl.getCacheKey(), sb);
                } else if (statUrl instanceof TimedStatUrl) {
                    pendingBatches.put(currentStatUrl.getCacheKey(), sb);
                }
                // Trims only when the batch already exceeds the limit, so one batch can hold up to
                // maxBatchSize + 1 timings (21 by default).
                if (sb.getTimings().size() > getMaxBatchSize()) {
                    sb.getTimings().removeLast();
                }

                // Newest first, so removeLast drops the oldest timing.
                sb.getTimings().addFirst(timing);
            }
        } else {
            LOG.error("endStatistic for key: " + statUrl.getStatKey() + ", was never started.");
        }
    }

    /**
     * Start recording statistics for the key. This marks the start time for an event.
     * Additional events with the same key are ignored until the endStatistic method is called for the key.
     *
     * @param statUrl the stat url object
     */
    public void startStatistic(StatUrl statUrl) {

        synchronized (startedTimings) {

            // The first start wins; repeated starts keep the original start time.
            if (startedTimings.get(statUrl.getStatKey()) == null) {
                StatTiming timing = new StatTiming();

                timing.setStatUrl(statUrl);
                timing.start();
                startedTimings.put(statUrl.getStatKey(), timing);

                LOG.trace("startStatistic for new key: " + statUrl.getStatKey());
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("startStatistic already called ignoring for key: " + statUrl.getStatKey());
                }

            }
        }
    }
}
