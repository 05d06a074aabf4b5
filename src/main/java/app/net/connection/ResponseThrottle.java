/*
 * Paces writes for one connection within a group tracked by SystemStatsTracker. throttledWrite
 * calls updateRate to compute a byte allowance from the time since the group's last recorded
 * write, then asks shouldSkipWrite whether to hold off. It then either queues the connection and
 * pauses briefly, or ends any wait and writes through the ChunkWriter, capped by the allowance
 * when throttled. Rate reporting through recordWrite runs only if debug logging was on when
 * throttling started.
 */
package app.net.connection;

import app.api.SystemStatsTracker;
import com.velledex.logger.MelvinorLogger;

import java.io.IOException;

public class ResponseThrottle
{
  public final int connectionId;
  public final int groupId;
  public final MelvinorLogger logger;
  public final SystemStatsTracker throttleRegistry;

  /**
   * Bytes this write may take: remaining scaled by the milliseconds since the group's last
   * recorded time; for example, 4000 over 500 ms gives 2000.
   */
  public long allowance;
  public long bytesWritten = 0;
  public long rateStart = 0;
  public long lastReportTime = 0;
  public long writeCount = 0;

  public boolean throttled;
  public boolean waiting;
  /**
   * Time of the first skipped write; endWait replaces it with the length of the wait.
   */
  public long waitStart;
  public long lastNanos;
  public long elapsedMillis;

  public ResponseThrottle(MelvinorLogger parent, int id, int group, SystemStatsTracker registry)
  {
    logger = parent;
    throttleRegistry = registry;
    connectionId = id;
    groupId = group;
  }

  public void reset()
  {
    throttled = false;
    waiting = false;
    waitStart = 0;
    bytesWritten = 0;
    rateStart = 0;
    lastReportTime = 0;
    writeCount = 0;
  }

  public void endWait(ProxyConnection connection)
  {
    if (waiting)
    {
      long waited = System.currentTimeMillis() - waitStart;
      // From here waitStart holds a duration; for example, a wait from 1000 to 1250 ms leaves 250,
      // which also becomes the connection's timeout.
      waitStart = waited;
      waiting = false;
      if (connection != null)
      {
        connection.setTimeoutMillis(waited);
      }
    }
  }

  public void updateRate(int remaining, Boolean handshake)
  {
    long tooOldTime = throttleRegistry.getElapsedTime(groupId);
    lastNanos = System.nanoTime();
    // Converts nanoseconds to whole milliseconds by integer division.
    elapsedMillis = (lastNanos - tooOldTime) / 1_000_000;
    allowance = remaining * elapsedMillis / 1000;
    // Handshake writes are never throttled; otherwise any positive remaining value turns
    // throttling on.
    if (handshake != null && handshake)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("id={} Do not throttle handshake", connectionId);
      }
      throttled = false;
    } else
    {
      throttled = remaining > 0;
    }
    if (logger.isDebugEnabled() && throttled)
    {
      // Statistics start once per reset, and only when debug logging is on, so recordWrite counts
      // nothing otherwise.
      if (rateStart == 0)
      {
        rateStart = System.currentTimeMillis();
        bytesWritten = 0;
        writeCount = 0;
        lastReportTime = rateStart;
      }
    }
  }

  public boolean shouldSkipWrite(int bytesLeftInBuffer)
  {
    boolean enoughMillis = throttleRegistry.mayTransfer(connectionId);
    // Skips only while throttled: either the registry refuses this connection, or bytes are
    // waiting and the allowance is under 2048, as with the 2000 in the example above.
    boolean skip = throttled && (!enoughMillis
        || (bytesLeftInBuffer > 0 && allowance < 2 * 1024));
    if (skip && logger.isTraceEnabled())
    {
      logger
          .trace(
              "id={} Skipping write for throttle: allowed={} remaining={} allowed={} millisSinceLastWrite={}",
              connectionId, enoughMillis, bytesLeftInBuffer, allowance, elapsedMillis);
    }
    return skip;
  }

  public void pauseBriefly()
  {
    throttleRegistry.enqueue(connectionId);
    // waitStart keeps the first skip time across repeated skips.
    if (!waiting)
    {
      waitStart = System.currentTimeMillis();
      waiting = true;
    }
    // Sleeps only when less than 1 ms has passed, topping the gap up to 1 ms; for example, 0
    // elapsed gives a 1 ms sleep.
    if (elapsedMillis < 1)
    {
      long sleepFor = 1L - elapsedMillis;
      if (logger.isTraceEnabled())
      {
        logger.trace("Sleeping for: " + sleepFor);
      }
      try
      {
        Thread.sleep(sleepFor);
      } catch (InterruptedException e)
      {}
    }
  }

  public interface ChunkWriter
  {
    int write(SslBuffer wrapDataBuffer, long amount) throws IOException;
  }

  public int throttledWrite(SslBuffer wrapDataBuffer, ProxyConnection connection,
      int remaining, Boolean handshake, ChunkWriter callback) throws IOException
  {
    updateRate(remaining, handshake);

    if (shouldSkipWrite(wrapDataBuffer.remaining()))
    {
      logger.traceWithLongs("shouldWriteWait skipping: id={} remData={}",
          connectionId, wrapDataBuffer.remaining());
      pauseBriefly();
    } else
    {
      endWait(connection);

      long linit = wrapDataBuffer.remaining();
      // An unthrottled write may take the whole buffer.
      int initialAmt = callback.write(wrapDataBuffer, throttled ? allowance : linit);

      if (throttled && initialAmt > 0)
      {
        // Only throttled writes that moved bytes update the group time used by the next
        // updateRate.
        throttleRegistry.recordValue(groupId, lastNanos);
        if (wrapDataBuffer.remaining() == 0)
        {
          // Reset the stat because the write buffer was drained
          throttleRegistry.dequeue(connectionId);
        }
        recordWrite(initialAmt);
      }
      return initialAmt;
    }
    // A skipped write reports 0 bytes.
    return 0;
  }

  public final void recordWrite(int decryptLen)
  {
    if (rateStart > 0)
    {
      bytesWritten += decryptLen;
      writeCount++;
      logger.warn("id={} wrote={}", connectionId, decryptLen);
      long now = System.currentTimeMillis();
      if ((now - lastReportTime) > 1000)
      {
        // Bytes times 8 over milliseconds gives kilobits per second; 250000 bytes in 2000 ms
        // reports 1000. Reaching this line needs more than 1000 ms since rateStart, so the divisor
        // is never zero.
        long kbps = (bytesWritten * 8) / (now - rateStart);
        logger.warn("id={} totalWrites={} totalBytes={} Kbps={}", connectionId, writeCount,
            bytesWritten, kbps);
        lastReportTime = now;
      }
    }
  }
}
