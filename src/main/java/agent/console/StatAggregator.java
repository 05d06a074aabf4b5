/*
 * Buckets per-request timing samples into fixed-width time intervals, kept separately for each
 * combination of stat type, network state, cache result and three string fields. addBatch turns a
 * batch's record into a GroupKey, finds or creates the matching Group in a shared map, and hands
 * each timing to Group.addSample, which places it in the interval covering its start time. drain
 * returns and empties every group's intervals, while clear only empties them; the groups
 * themselves stay in the map. One lock guards the map, every group and the interval length, so the
 * four public mutators may run on different threads.
 */
package agent.console;

import app.core.util.lang.HashBuilder;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import app.settings.StringUtils;
import app.traffic.stats.InternetHandleStat;
import app.traffic.stats.SessionStat;
import app.traffic.stats.StatBatch;
import app.traffic.stats.StatTiming;
import app.traffic.stats.StatUrl;
import app.traffic.stats.TrafficRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Aggregates traffic statistics into time-based intervals, grouped by type, network state, cache
 * result, app, and domain. Statistics are aggregated into the smallest possible unit of time which
 * is 1 minute.
 */
public class StatAggregator {

  public enum StatType {
    PAGE, OBJECT;
  }

  public enum NetworkState {
    ONLINE, OFFLINE;
  }

  public enum CacheResult {
    CACHE_HIT, CACHE_MISS;
  }

  /**
   * One time bucket of one group: the half-open range [bucketStart, bucketEnd) plus the count, sum
   * and maximum of durations and the summed object bytes. Its six identifying fields are copied
   * from the owning Group.
   */
  public static class Interval {

    public final StatType statType;
    public final NetworkState networkState;
    public final CacheResult cacheResult;
    public final String packageName;
    public final String appName;
    public final String domain;
    /**
     * The bounds are set by Group.addSample right after construction, and the four totals start at
     * zero until the first sample is added.
     */
    public long bucketStart;
    public long bucketEnd;
    public long sampleCount;
    public long totalAmount;
    public long totalObjectBytes;
    public long peakAmount;

    public Interval(StatType statType, NetworkState networkState, CacheResult cacheResult,
        String packageName, String appName, String domain) {
      this.statType = statType;
      this.networkState = networkState;
      this.cacheResult = cacheResult;
      this.packageName = StringUtils.normalize(packageName);
      this.appName = StringUtils.normalize(appName);
      this.domain = StringUtils.normalize(domain);
    }
  }

  /**
   * Map key for groups; equals and hashCode both cover exactly the same six fields, so two keys
   * built from equal values find the same Group.
   */
  public static class GroupKey {

    public final StatType statType;
    public final NetworkState networkState;
    public final CacheResult cacheResult;
    public final String packageName;
    public final String appName;
    public final String domain;

    public GroupKey(StatType statType, NetworkState networkState, CacheResult cacheResult,
        String packageName, String appName, String domain) {
      this.statType = statType;
      this.networkState = networkState;
      this.cacheResult = cacheResult;
      this.packageName = StringUtils.normalize(packageName);
      this.appName = StringUtils.normalize(appName);
      this.domain = StringUtils.normalize(domain);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Exact class comparison, so an instance of a subclass never equals a GroupKey.
      if (GroupKey.class != obj.getClass()) {
        return false;
      }
      final GroupKey other = (GroupKey) obj;
      if (this.cacheResult != other.cacheResult) {
        return false;
      }
      if (this.networkState != other.networkState) {
        return false;
      }
      if (this.statType != other.statType) {
        return false;
      }
      // Strings are compared with a null-safe equality, so two null fields count as equal.
      if (!Objects.equal(this.packageName, other.packageName)) {
        return false;
      }
      if (!Objects.equal(this.appName, other.appName)) {
        return false;
      }
      if (!Objects.equal(this.domain, other.domain)) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      HashBuilder builder = new HashBuilder(253, 67);
      builder.add(statType);
      builder.add(networkState);
      builder.add(cacheResult);
      builder.add(packageName);
      builder.add(appName);
      builder.add(domain);
      return builder.hash();
    }
  }

  /**
   * Aggregation for all data points with each time interval.
   */
  public static class Group {

    public final StatType statType;
    public final NetworkState networkState;
    public final CacheResult cacheResult;
    public final String packageName;
    public final String appName;
    public final String domain;
    /**
     * Newest-first list: addSample pushes new intervals onto the head, so the scan and drain see
     * the most recent bucket first.
     */
    public LinkedList<Interval> entries;
    /**
     * Cache of the interval that took the previous sample; drain and clear reset it, and it is
     * checked against the bucket range before reuse.
     */
    public Interval lastEntry;

    public Group(StatType statType, NetworkState networkState, CacheResult cacheResult,
        String packageName, String appName, String domain) {
      this.statType = statType;
      this.networkState = networkState;
      this.cacheResult = cacheResult;
      this.packageName = StringUtils.normalize(packageName);
      this.appName = StringUtils.normalize(appName);
      this.domain = StringUtils.normalize(domain);
      this.entries = new LinkedList<Interval>();
    }

    /**
     * Copies the intervals out and then empties the group, so the caller owns the returned
     * Interval objects and later samples start new buckets instead of adding to them.
     */
    public List<Interval> drain() {
      List<Interval> list = new ArrayList<Interval>(entries);
      entries.clear();
      lastEntry = null;
      return list;
    }

    public void clear() {
      entries.clear();
      lastEntry = null;
    }

    /**
     * Adds one timing to the interval whose range holds startTime, creating an interval aligned to
     * a multiple of intervalLengthMillis when none does.
     */
    public void addSample(long intervalLengthMillis, long startTime, long endTime,
        long durationMillis, long objectBytes) {

      // Try to find an existing interval using the last entry.

      Interval interval = lastEntry;
      // A cached interval counts only if startTime falls inside its range, so one from another
      // bucket is skipped.
      if (interval == null || interval.bucketStart > startTime
          || startTime >= interval.bucketEnd) {
        interval = null;
      }

      // Find the interval that will hold this data point.

      if (interval == null) {
        // Linear scan from the newest interval, needed when a sample falls outside the cached
        // interval, for example when samples arrive out of order.
        for (Interval entry : entries) {
          if (entry.bucketStart <= startTime && startTime < entry.bucketEnd) {
            interval = entry;
            break;
          }
        }

        // Create a new interval.

        if (interval == null) {
          interval =
              new Interval(statType, networkState, cacheResult, packageName, appName, domain);
          // Integer division rounds a positive start time down to the bucket boundary: with a
          // five-minute length of 300000 ms, startTime 1000000 gives 3 * 300000 = 900000, so the
          // bucket is [900000, 1200000).
          long startMod = (startTime / intervalLengthMillis) * intervalLengthMillis;
          interval.bucketStart = startMod;
          interval.bucketEnd = startMod + intervalLengthMillis;
          // push adds at the head of the LinkedList, keeping the newest-first order.
          entries.push(interval);
        }
      }

      // Add the sample data to the interval.

      interval.totalObjectBytes += objectBytes;
      interval.totalAmount += durationMillis;
      interval.sampleCount += 1L;
      interval.peakAmount = Math.max(interval.peakAmount, durationMillis);

      // Remembering this interval lets the next sample in the same bucket skip the scan.
      lastEntry = interval;
    }
  }

  /**
   * One lock for all shared state; addBatch, drain, clear and setIntervalMinutes each take it
   * before touching groups or intervalMillis.
   */
  public final Lock lock;
  public final Map<GroupKey, Group> groups;
  public long intervalMillis;

  public StatAggregator() {
    this.intervalMillis = TimeUnit.MINUTES.toMillis(5);
    this.lock = new ReentrantLock();
    // Initial capacity is 2 * 2 * 2 * 4 = 32. Insertion order is kept, so drain returns groups in
    // the order their keys first appeared.
    this.groups = new LinkedHashMap<GroupKey, Group>(
        StatType.values().length * NetworkState.values().length * CacheResult.values().length * 4);
  }

  /**
   * Adds a statistics batch to the aggregation.
   * @param stat the source statistic
   */
  public void addBatch(StatBatch stat) {
    StatUrl statKey = stat.getStatUrl();
    // checkArgument throws IllegalArgumentException with this message when the condition is false.
    Preconditions.checkArgument(statKey != null, "Statistic does not have a StatKey.");
    final TrafficRecord trafficRecord = statKey.getRecord();
    Preconditions.checkArgument(trafficRecord != null, "Statistic does not have an AccountStat.");
    // Resolved once before the loop; an unsupported StatUrl type throws here, before any timing is
    // added.
    final StatType statType = statTypeOf(statKey);
    for (StatTiming timing : stat.getTimings()) {
      // The lock is taken per timing, not per batch, so a concurrent drain can run between timings
      // and split one batch across two drains.
      this.lock.lock();
      try {
        // The record's cached flag selects ONLINE or OFFLINE and its complete flag selects
        // CACHE_HIT or CACHE_MISS. The user agent, session id and page title fill the package, app
        // and domain fields.
        GroupKey key =
            keyOf(statType, trafficRecord.getCached(), trafficRecord.getComplete(),
                trafficRecord.getUserAgent(), trafficRecord.getSessionId(),
                trafficRecord.getPageTitle());
        Group entry = this.groups.get(key);
        if (entry == null) {
          entry =
              new Group(key.statType, key.networkState, key.cacheResult, key.packageName,
                  key.appName, key.domain);
          this.groups.put(key, entry);
        }
        final long startTime = timing.getStartTime();
        final long endTime = timing.getEndTime();
        final long duration = timing.getDuration();
        String objectSize = (String) timing.getExtras().get("OBJECT_SIZE_BYTES");
        // A missing size counts as zero bytes. A value that is not a decimal long makes parseLong
        // throw NumberFormatException, which leaves the batch's earlier timings already added,
        // while finally still releases the lock.
        long objectBytes = (objectSize == null) ? 0 : Long.parseLong(objectSize);
        // Reads intervalMillis under the same lock that setIntervalMinutes uses, so each sample
        // sees one consistent length.
        entry.addSample(this.intervalMillis, startTime, endTime, duration, objectBytes);
      } finally {
        this.lock.unlock();
      }
    }
  }

  /**
   * Drains all aggregated samples currently in the aggregator.
   * @return a list of aggregated interval data points.
   */
  public List<Interval> drain() {
    // Group objects stay in the map after draining; only their intervals are removed.
    List<Interval> list = new ArrayList<Interval>();
    this.lock.lock();
    try {
      for (Group entry : this.groups.values()) {
        list.addAll(entry.drain());
      }
    } finally {
      this.lock.unlock();
    }
    return list;
  }

  public void clear() {
    this.lock.lock();
    try {
      for (Group entry : this.groups.values()) {
        entry.clear();
      }
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Sets the length of the aggregation interval.
   * @param minutes number of minutes in the interval.
   */
  public void setIntervalMinutes(int minutes) {
    // The accepted range is 1 to 60 minutes inclusive. Existing intervals keep their old bounds,
    // so a later sample whose start falls inside one still lands there; only new buckets use the
    // new length.
    Preconditions.checkArgument(minutes >= 1, "Interval must be greater or equal to 1 minute.");
    Preconditions.checkArgument(minutes <= 60, "Interval must be less than one hour.");
    this.lock.lock();
    try {
      this.intervalMillis = TimeUnit.MINUTES.toMillis(minutes);
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * SessionStat maps to OBJECT and InternetHandleStat to PAGE; the checks run in that order, so an
   * instance of both is treated as OBJECT.
   */
  public StatType statTypeOf(final StatUrl stat) {
    if (stat instanceof SessionStat) {
      return StatType.OBJECT;
    }

    if (stat instanceof InternetHandleStat) {
      return StatType.PAGE;
    }

    throw new RuntimeException("Aggregation can only handle Object and Page stats.");
  }

  /**
   * Converts the two flags to their enum values, with true giving ONLINE and CACHE_HIT, and builds
   * a new key; it neither touches the map nor takes the lock.
   */
  public GroupKey keyOf(StatType statType, boolean networkState, boolean cacheResult,
      String packageName, String appName, String domain) {
    GroupKey key =
        new GroupKey(statType, (networkState ? NetworkState.ONLINE : NetworkState.OFFLINE),
            (cacheResult ? CacheResult.CACHE_HIT : CacheResult.CACHE_MISS), packageName, appName,
            domain);
    return key;
  }
}
