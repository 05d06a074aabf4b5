/*
 * Keeps a sorted set of millisecond timestamps that round-trips through a settings string set:
 * loadTimes parses the stored strings, addTime and trimTo edit the set, and toStringSet converts
 * it back for saving. Subclasses assign times in their constructors from their own setting key,
 * and that must happen before any method that reads it.
 */
package app.history;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;

public class InitTimeHistory {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(InitTimeHistory.class.getSimpleName());
    public SettingsStore2 settings;
    /**
     * Ascending order, so pollFirst removes the oldest time and descendingIterator walks from
     * newest.
     */
    public TreeSet<Long> times;

    public InitTimeHistory(SettingsStore2 settings) {
        this.settings = settings;
    }

    public void addTime(long time) {
        log.warn("adding initTime: {}", time);
        times.add(time);
    }

    public TreeSet<Long> loadTimes(SettingKey key) {
        TreeSet<Long> times = new TreeSet<>();
        Set<String> timesStrings = settings.getStringSetValue(key);
        for (String ts: timesStrings) {
            try {
                Long time = Long.valueOf(ts);
                times.add(time);
                log.debug("buildInitTimes: Adding {}", time);
            } catch (NumberFormatException e) {
                // Entries that are not valid longs are skipped, so corrupt values vanish from the
                // next save.
                log.warn("Ignoring invalid initialization time: {}", ts);
            }
        }
        return times;
    }

    public Set<String> toStringSet() {
        Set<String> sTimes = new HashSet<>();
        for (Long time : times) {
            log.debug("buildTimesStrings: Adding {}", time);
            sTimes.add(String.valueOf(time));
        }
        return sTimes;
    }

    public void trimTo(int maxStoredEntries) {
        // Drops the oldest times until at most the limit remain: with {1,2,3,4,5} and limit 3 the
        // set becomes {3,4,5}.
        while (times.size() > maxStoredEntries) {
            times.pollFirst();
        }
    }

    public Set<Long> getTimesAfter(long when) {
        Set<Long> retVal = new HashSet<>();
        Iterator<Long> iterator = this.times.descendingIterator();
        while(iterator.hasNext()) {
            Long time = iterator.next();
            // Stops at the first time not strictly later than when, since everything further is
            // older: {100,200,300} with when 200 returns {300}.
            if (time <= when) {
                break;
            }
            retVal.add(time);
            log.warn("getTimes: Adding {}", time);
        }
        return retVal;
    }
}
