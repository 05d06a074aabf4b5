package app.cache.aggregate.stat;

import static org.junit.Assert.assertEquals;

import com.velledex.agent.messaging.model.ConnectionType;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class NetworkKeyTest {

    private static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void usageOfOneNetworkIsCountedOncePerDayAndConnectionType() {
        Map<NetworkKey, Long> bytes = new HashMap<>();
        NetworkKey[] keys = {
            new NetworkKey("home", at(4, 0, 0), ConnectionType.WIFI, null),
            new NetworkKey("home", at(4, 9, 30), ConnectionType.WIFI, "x"),
            new NetworkKey("home", at(4, 23, 59), ConnectionType.WIFI, null),
            new NetworkKey("home", at(5, 0, 0), ConnectionType.WIFI, null),
            new NetworkKey("home", at(4, 12, 0), ConnectionType.CELLULAR, null),
            new NetworkKey("office", at(4, 12, 0), ConnectionType.WIFI, null),
            new NetworkKey(null, at(4, 12, 0), ConnectionType.WIFI, null),
        };
        for (NetworkKey key : keys) {
            bytes.merge(key, 100L, Long::sum);
        }

        assertEquals(5, bytes.size());
        assertEquals(Long.valueOf(300), bytes.get(new NetworkKey("home", at(4, 18, 0), ConnectionType.WIFI, null)));
        assertEquals(Long.valueOf(100), bytes.get(new NetworkKey("home", at(5, 8, 0), ConnectionType.WIFI, null)));
        assertEquals(Long.valueOf(100), bytes.get(new NetworkKey(null, at(4, 1, 0), ConnectionType.WIFI, null)));
    }
}
