/*
 * Pairs a url with its TrafficRecord and, when the global config asks, lazily computes a CacheKey
 * form of the url. Subclasses supply getCacheKey, which groups finished timings into batches, and
 * getStatKey, which matches a start to its end.
 */
package app.traffic.stats;

import app.net.tls.CacheKey;

import com.velledex.common.config.MoboConfigInstance;

import java.io.Serializable;
import java.net.MalformedURLException;

/**
 * StatUrl encapsulates a url element and a record element.
 */
public abstract class StatUrl implements Serializable {
    public TrafficRecord record;

    public String url;

    public String obfuscatedUrl;

    public boolean obfuscated = false;

    /* Accessors */
    public TrafficRecord getRecord() {
        return record;
    }

    public String getObfuscatedUrl() {
        // The flag makes the CacheKey form compute once per url until setUrl clears it; while the
        // setting is off, the value returned is the raw url stored by setUrl.
        if (MoboConfigInstance.get().getGlobal().isObfuscateStatUrls() && !obfuscated) {
            obfuscatedUrl = obfuscateUrl(url);
            obfuscated = true;
        }
        return obfuscatedUrl;
    }

    public String getUrl() {
        return url;
    }

    public abstract String getCacheKey();

    public abstract String getStatKey();

    /* Returns the url unchanged if it cannot be parsed */
    public final String obfuscateUrl(String url) {
        try {
            url = (new CacheKey(url)).toString();
        } catch (MalformedURLException e) {
        }
        return url;
    }

    public void setRecord(TrafficRecord record) {
        this.record = record;
    }

    public void setUrl(String url) {
        // Clearing the flag makes the next read rebuild the CacheKey form for the new url.
        this.obfuscated = false;
        this.url = url;
        this.obfuscatedUrl = url;
    }

}
