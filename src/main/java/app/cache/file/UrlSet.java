/*
 * Answers whether a string key is in a hash set; each lookup locks on the set itself, so code that
 * changes the set under that lock is never seen mid-change.
 */
package app.cache.file;

import com.velledex.utilities.logging.MoboLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Thread-safe membership lookup for a set of keys.
 */
public class UrlSet {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(UrlSet.class.getSimpleName());

    public final Set<String> urls = new HashSet<String>();

    public UrlSet() {
        new HashMap<>();
    }

    public boolean contains(String key) {
        synchronized(urls) {
            return urls.contains(key);
        }
    }
}
