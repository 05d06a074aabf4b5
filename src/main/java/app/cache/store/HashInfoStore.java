/*
 * Collects one property map per cached response, holding the account uid, host, request headers,
 * checksum and size, and hands them out in batches. Adding and draining both lock on the list, so
 * each entry is returned by exactly one drain.
 */
package app.cache.store;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.file.CacheManager;
import app.cache.storage.PropertyMap;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class HashInfoStore {

    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(HashInfoStore.class.getSimpleName());

    public final List<PropertyMap> entries = new LinkedList<>();

    public void storeResponseHash(final CacheManager.CacheEntry entry, long length) {

        PropertyMap values = new PropertyMap();

        // Every value is read before the map is added, so an entry whose getters throw
        // NotFoundException is logged and dropped whole, never stored half-filled.
        try {
            values.putInt("ACCOUNT_UID", entry.getAccount().getUid());
            values.putString("REQUEST_URL", entry.getHost());
            values.putString("REQUEST_HEADERS", entry.getRequestHeaders());
            values.putLong("RESPONSE_HASH", entry.getChecksumValue());
            values.putLong("RESPONSE_SIZE", length);
            synchronized (entries) {
                entries.add(values);
            }
        } catch (NotFoundException e) {
            LOG.warn("Unable to store ResponseHashInfo", e);
        }
    }

    public List<PropertyMap> drainEntries() {
        synchronized (entries) {
            List<PropertyMap> result = new ArrayList<>(entries.size());
            for (PropertyMap entry : entries) {
                result.add(entry);
            }
            entries.clear();
            return result;
        }
    }
}
