package app.cache.engine;

import com.velledex.common.config.BandwidthManagedConfigBase;
import com.velledex.common.config.BandwidthManagedRequestConfig;
import com.velledex.common.config.BandwidthManagementConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.api.EffectiveBitrateConfig;
import app.api.SystemStatsTracker;
import app.cache.engine.file.util.HandleMap;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Tracks per-handle values, keeps a FIFO wait queue of handles, and holds the bandwidth management
 * entries built from the global config.
 */
public class BandwidthThrottler implements SystemStatsTracker {
    public SystemStatsTracker.Callback2 listener;
    /**
     * lock guards bytesByHandle and queueLock guards waitQueue. They are separate, so the map and
     * the queue never need each other's lock.
     */
    public final Object lock = new Object();
    public final List<String> contentTypes = new ArrayList();
    public final HandleMap<Long> bytesByHandle = new HandleMap<>();
    public final Queue<Integer> waitQueue = new LinkedList();
    public final Object queueLock = new Object();
    /**
     * Read once when the object is built, so later config changes do not alter this multiplier.
     */
    public final double bandwidthMultiplier = MoboConfigInstance.get().getGlobal().getBandwidthMultiplier();
    public final List<EffectiveBitrateConfig> bandwidthConfigs = new ArrayList();
    public final SettingsStore2 settings;
    public final IdResolver appIdResolver;
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(BandwidthThrottler.class.getSimpleName());

    @Inject
    public BandwidthThrottler(SettingsStore2 settings, IdResolver appIdResolver) {
        this.settings = settings;
        this.appIdResolver = appIdResolver;
    }

    public void addContentType(String contentType) {
        try {
            this.contentTypes.add(contentType);
        } catch (PatternSyntaxException e) {
            logger.warn("Invalid pattern: " + contentType);
        }
    }

    /**
     * Throws NullPointerException if any element is null.
     */
    public int[] toIntArray(Integer[] values) {
        int[] ret = new int[values.length];
        int i = 0;
        for (Integer element : values) {
            ret[i] = element.intValue();
            i++;
        }
        return ret;
    }

    @Override
    public void recordValue(int ref, long subType) {
        synchronized (this.lock) {
            this.bytesByHandle.put(ref, Long.valueOf(subType));
        }
    }

    @Override
    public long getElapsedTime(int ref) {
        Long handle;
        synchronized (this.lock) {
            handle = this.bytesByHandle.get(ref);
        }
        return handle == null ? 0L : handle.longValue();
    }

    /**
     * Rebuilds the entries from the current global config. contentTypes only grows, so types from
     * earlier loads are kept.
     */
    @Override
    public void reload() {
        loadConfig(MoboConfigInstance.get().getGlobal());
    }

    /**
     * Enqueues the handle once; duplicates are ignored. onStop is sent only when the queue goes
     * from empty to non-empty.
     */
    @Override
    public void enqueue(int ref) {
        boolean added = false;
        boolean start = false;
        synchronized (this.queueLock) {
            if (!this.waitQueue.contains(Integer.valueOf(ref))) {
                added = true;
                start = this.waitQueue.isEmpty();
                this.waitQueue.offer(Integer.valueOf(ref));
            }
        }
        if (added) {
            if (logger.isTraceEnabled()) {
                logger.trace("Added handle to wait queue: " + ref);
            }
            // The listener is called outside queueLock, so a callback that re-enters this class
            // cannot deadlock on it.
            if (start && this.listener != null) {
                this.listener.onStop();
            }
        }
    }

    @Override
    public boolean mayTransfer(int id) {
        Integer nextHandle;
        boolean allowed;
        synchronized (this.queueLock) {
            nextHandle = this.waitQueue.peek();
            allowed = nextHandle == null || nextHandle.intValue() == id;
        }
        if (logger.isTraceEnabled()) {
            logger.trace("Allow waiting handle (id=" + id + ")? " + allowed + " nextAllowed=" + nextHandle);
        }
        return allowed;
    }

    @Override
    public List<EffectiveBitrateConfig> getEntries() {
        return this.bandwidthConfigs;
    }

    @Override
    public void dequeue(int handle) {
        boolean success;
        boolean isStart;
        synchronized (this.queueLock) {
            success = this.waitQueue.remove(Integer.valueOf(handle));
            isStart = this.waitQueue.isEmpty();
        }
        if (success && logger.isTraceEnabled()) {
            logger.trace("Removed handle from wait queue: " + handle);
        }
        if (isStart && this.listener != null) {
            this.listener.onStart();
        }
    }

    @Override
    public long computeBytesSaved(int[] supportedRates, int throttledRate, double bandwidth, long unmodifiedBytesIn) {
        int unthrottledRate;
        double maxRateBytesPerSec = throttledRate * 8.0d / 1000.0d;
        if (supportedRates.length > 0) {
            unthrottledRate = pickRate(this.bandwidthMultiplier * bandwidth, supportedRates);
        } else {
            logger.warn("unthrottled rate not available");
            unthrottledRate = 0;
        }
        // A non-positive throttled rate, or a ratio of 1 or less, means no savings and returns 0.
        if (maxRateBytesPerSec > 0.0d) {
            double ratio = unthrottledRate / maxRateBytesPerSec;
            if (ratio > 1.0d) {
                double bytesIn = unmodifiedBytesIn;
                long savingsBytes = (long) (ratio * bytesIn - bytesIn);
                if (logger.isDebugEnabled()) {
                    logger.debug("getVideoSavings: ratio: " + ratio + " bandwidth: " + bandwidth + ", multipliedBandwidth: " + (bandwidth * this.bandwidthMultiplier) + ", maxThrottledBytesPerSecond: " + maxRateBytesPerSec + ", unthrottledRateBytesPerSecond: " + unthrottledRate + ", bytesIn: " + unmodifiedBytesIn + ", savings: " + savingsBytes);
                }
                return savingsBytes;
            }
        }
        return 0L;
    }

    /**
     * Scans from the end and returns the last entry that is at least currentRate, or the first
     * entry when none is. For example, {1,4,16} with 20 returns 1. The array must not be empty.
     */
    public int pickRate(double currentRate, int[] supportedBitRates) {
        for (int i = supportedBitRates.length - 1; i >= 0; i--) {
            if (supportedBitRates[i] >= currentRate) {
                return supportedBitRates[i];
            }
        }
        return supportedBitRates[0];
    }

    public final EffectiveBitrateConfig createEffectiveBitRate(BandwidthManagementConfig globalConfig, BandwidthManagedRequestConfig managedRequest) throws NotFoundException {
        BandwidthManagedConfigBase excluded = globalConfig.getExcluded();
        if (logger.isDebugEnabled()) {
            logger.debug("EffectiveBitRate name: {}, domains: {}, unthrottled: {} throttled: {}", globalConfig.getName(), managedRequest.getDomains(), globalConfig.getUnthrottledRates(), Integer.valueOf(globalConfig.getMaxKbps()));
        }
        int[] intUnthrottledRates = toIntArray(globalConfig.getUnthrottledRates());
        // The app id is resolved only when the request names an app. A failed lookup throws
        // NotFoundException and the entry is skipped by loadConfig.
        EffectiveBitrateConfig bitRate = new EffectiveBitrateConfig(globalConfig.getName(), globalConfig.getMaxKbps(), intUnthrottledRates, managedRequest.getApp() == null ? null : Integer.valueOf(this.appIdResolver.resolveId(managedRequest.getApp())), managedRequest.getDomains(), managedRequest.getContentTypes(), excluded.getContentTypes(), excluded.getDomains());
        return bitRate;
    }

    public void loadConfig(GlobalConfig configuration) {
        Set<String> configs = this.settings.getStringSetValue(SettingKey.ENABLED_BANDWIDTH_MANAGEMENT_CONFIGS);
        // Cleared before rebuilding, so configs that are no longer enabled in settings drop out.
        this.bandwidthConfigs.clear();
        if (configuration.getBandwidthManagement() != null) {
            for (BandwidthManagementConfig config : configuration.getBandwidthManagement().values()) {
                // Only configs whose name is enabled in settings and that have managed requests
                // are used.
                if (configs.contains(config.getName()) && config.getManaged() != null) {
                    logger.info("Added bandwidth mgmt config: " + config.getName());
                    for (BandwidthManagedRequestConfig request : config.getManaged()) {
                        try {
                            this.bandwidthConfigs.add(createEffectiveBitRate(config, request));
                        } catch (NotFoundException e) {
                        }
                    }
                }
            }
        }
        if (configuration.getThrottledContentTypes() != null) {
            for (String prefix : configuration.getThrottledContentTypes()) {
                addContentType(prefix);
                logger.info("Adding throttled content type: " + prefix);
            }
        }
    }
}
