/*
 * Holds one bitrate cap in kbps, the uids it applies to, and domain and content-type lists that
 * callers query to decide whether traffic is throttled or excluded. The constructor replaces null
 * arrays with empty ones, so the query methods never need null checks on the lists. Content types
 * are matched case-insensitively, and domains through each config's own matches method.
 */
package app.api;

import com.velledex.common.config.DomainMatcherConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Effective bitrate configuration for a given uid.
 */
public class EffectiveBitrateConfig {
    /**
     * The uids covered by this EffectiveBitrateConfig
     */
    public final int[] uids;

    /**
     * Max bitrate in kilo bits per second.
     */
    public final int maxKbps;

    /**
     * The uid, may be null
     */
    public final Integer uid;

    /**
     * Domains to exclude
     */
    public final DomainMatcherConfig[] excludedDomains;

    /**
     * Domains to throttle
     */
    public final DomainMatcherConfig[] throttledDomains;

    /**
     * Content types to throttle
     */
    public final List<String> throttledContentTypes;

    /**
     * Content types to exclude
     */
    public final List<String> excludedContentTypes;

    /**
     * Name of the configuration
     */
    public final String configName;

    /**
     * The uids array and the uid are stored as passed; uids is not copied, so later changes made
     * by the caller show through.
     */
    public EffectiveBitrateConfig(String configName, int maxKbps, int[] uids, Integer uid,
                           DomainMatcherConfig[] throttledDomains,
                           String[] throttledContentTypes,
                           String[] excludedContentTypes,
                           DomainMatcherConfig[] excludedDomains) {
        this.configName = configName;
        this.uids = uids;
        this.maxKbps = maxKbps;
        this.uid = uid;
        this.excludedDomains = nullToEmpty(excludedDomains);
        this.throttledDomains = nullToEmpty(throttledDomains);
        // Arrays.asList wraps the passed array as a fixed-size view, so the list reflects later
        // writes to that array and rejects adds.
        this.throttledContentTypes = throttledContentTypes == null ?
                Collections.emptyList() : Arrays.asList(throttledContentTypes);
        this.excludedContentTypes = excludedContentTypes == null ?
                Collections.emptyList() : Arrays.asList(excludedContentTypes);
    }

    /**
     * Returns the same array when it is non-null and a fresh zero-length array otherwise, so loops
     * over the domain fields never meet null.
     */
    public final DomainMatcherConfig[] nullToEmpty(DomainMatcherConfig[] config) {
        if (config == null) return new DomainMatcherConfig[0];
        return config;
    }

    public DomainMatcherConfig[] getExcludedDomains() {
        return excludedDomains;
    }

    /**
     * @return Max bitrate in kilo bits per second.
     */
    public int getMaxKbps() {
        return maxKbps;
    }

    public List<String> getThrottledContentTypes() {
        return throttledContentTypes;
    }

    public DomainMatcherConfig[] getThrottledDomains() {
        return throttledDomains;
    }

    /**
     * @return the uid, may be null
     */
    public Integer getUid() {
        return uid;
    }

    public int[] getUids() {
        return uids;
    }

    public final boolean isContentTypeThrottled(String contentType) {
        return containsIgnoreCase(contentType, throttledContentTypes);
    }

    public boolean isContentTypeExcluded(String contentType) {
        return containsIgnoreCase(contentType, excludedContentTypes);
    }

    /**
     * A linear scan with equalsIgnoreCase, so "Video/MP4" matches an item "video/mp4"; a null key
     * or an empty list gives false before any item is read.
     */
    public static boolean containsIgnoreCase(String key, List<String> items) {
        if (key == null) return false;
        if (items.isEmpty()) return false;
        for (int i = 0, itemsSize = items.size(); i < itemsSize; i++) {
            if (items.get(i).equalsIgnoreCase(key)) return true;
        }
        return false;
    }

    /**
     * Returns true as soon as one excluded-domain config reports a match for the key; a null key
     * or no configs yields false.
     */
    public boolean isDomainExcluded(String key) {
        if (key == null) return false;
        DomainMatcherConfig[] configs = getExcludedDomains();
        if (configs.length > 0) {
            for (DomainMatcherConfig config : configs) {
                if (config.matches(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the domain arrays element by element instead of the array
        // identity.
        return "EffectiveBitrateConfig{" +
                "configName='" + configName + '\'' +
                ", maxKbps=" + maxKbps +
                ", uid=" + uid +
                ", throttledDomains=" + Arrays.toString(throttledDomains) +
                ", throttledContentTypes=" + throttledContentTypes +
                ", excludedDomains=" + Arrays.toString(excludedDomains) +
                ", excludedContentTypes=" + excludedContentTypes +
                '}';
    }
}
