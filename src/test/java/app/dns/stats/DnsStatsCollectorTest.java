package app.dns.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Type;

import app.capture.FilterBuilder;
import app.logging.JavaLogBackend;
import app.traffic.stats.DnsState;

/**
 * DNS statistics: each query is counted, the answers the filter checks are counted by kind of
 * failure, blocked queries and response times are kept, and the totals come out as one DnsState.
 */
public class DnsStatsCollectorTest {

    @BeforeClass
    public static void setUpLogger() {
        Platform.setUnitTest(true);
        if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
            Platform.setOs(Platform.OperatingSystem.ANDROID);
        }
        MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
    }

    @Test
    public void countsQueriesFailuresBlocksAndResponseTimes() throws Exception {
        DnsStatsCollector stats = new DnsStatsCollector();
        FilterBuilder filter = new FilterBuilder(null, null, null, stats, null, null, null, null);
        Message query = Message.newQuery(org.xbill.DNS.Record.newRecord(
                Name.fromString("example.test."), Type.A, DClass.IN));

        int[] rcodes = {Rcode.NOERROR, Rcode.SERVFAIL, Rcode.FORMERR, Rcode.NXDOMAIN, Rcode.NOTIMP, Rcode.REFUSED};
        boolean[] failed = new boolean[rcodes.length];
        for (int i = 0; i < rcodes.length; i++) {
            stats.incrementRequestCount();
            Message answer = new Message(query.getHeader().getID());
            answer.getHeader().setRcode(rcodes[i]);
            failed[i] = filter.handleRcode(answer);
        }
        stats.incrementBlockCount();
        stats.recordResponseTime(40, true);
        stats.recordResponseTime(60, true);

        assertFalse(failed[0]);
        assertTrue(failed[1]);
        assertTrue(failed[2]);
        assertFalse(failed[3]);
        assertTrue(failed[4]);
        assertTrue(failed[5]);
        DnsState state = stats.getState();
        assertEquals(6, state.getRequestCount());
        assertEquals(1, state.getServerErrorCount());
        assertEquals(1, state.getFormatErrorCount());
        assertEquals(1, state.getNotImplementedCount());
        assertEquals(1, state.getUnknownErrorCount());
        assertEquals(0, state.getTruncatedCount());
        assertEquals(1, state.getBlockCount());
        assertEquals(50, state.getResponseTimeAvgTotal());
    }
}
