/*
 * Sends DNS replies to the client under the throttling state it inherits from ResponseThrottle.
 * writeResponse refreshes the rate and pauses until shouldSkipWrite allows the write. It then
 * hands the buffer to a ResponseSender callback and, when throttled, records the send and removes
 * this connection from the registry queue.
 */
package app.dns.route;

import com.velledex.logger.MelvinorLogger;

import app.api.SystemStatsTracker;
import app.net.connection.ResponseThrottle;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class ResponseWriter extends ResponseThrottle {
    public ResponseWriter(MelvinorLogger log, int connection, int remote, SystemStatsTracker stats) {
        super(log, connection, remote, stats);
    }

    /**
     * Skipping never happens when unthrottled. When throttled, the write is skipped if the
     * registry refuses a transfer for this connection, or if the allowance is under both 32768 and
     * minAvailable. For example, an allowance of 1000 against 1500 bytes skips, while an allowance
     * of 40000 against 50000 bytes does not.
     */
    @Override
    public boolean shouldSkipWrite(int minAvailable) {
        if (this.throttled) {
            if (!this.throttleRegistry.mayTransfer(this.connectionId)) {
                return true;
            } else {
                return minAvailable > 0 && this.allowance < 32768L && this.allowance < (long) minAvailable;
            }
        } else {
            return false;
        }
    }

    public void writeResponse(InetSocketAddress client, InetSocketAddress server, ByteBuffer clientBuffer, int rate, ResponseSender responseSender) throws IOException {
        this.updateRate(rate, false);

        // The rate is refreshed after each pause so the allowance can grow; the loop exits only
        // once shouldSkipWrite returns false.
        while (this.shouldSkipWrite(clientBuffer.limit())) {
            this.pauseBriefly();
            this.updateRate(rate, false);
        }

        this.endWait(null);
        responseSender.send(client, server, clientBuffer);
        if (this.throttled) {
            this.throttleRegistry.recordValue(this.groupId, this.lastNanos);
            this.throttleRegistry.dequeue(this.connectionId);
        }

        if (this.logger.isDebugEnabled()) {
            this.logger.debug(String.format("Wrote %d to client", clientBuffer.position()));
        }
    }

    public interface ResponseSender {
        void send(InetSocketAddress param1, InetSocketAddress param2, ByteBuffer param3) throws IOException;
    }
}
