/*
 * Holds request body bytes in which the first cachedLength bytes count as the cached part.
 * writeBody writes replacement bytes plus the uncached tail to an AccountDataFile keyed by
 * uniqueId, then drops the in-memory array. releaseMap deletes that data file, both on demand and
 * at finalization.
 */
package app.cache.storage;

import com.velledex.utilities.logging.MoboLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import org.slf4j.Logger;

/**
 * Body bytes kept in memory until they are written out to a data file.
 */
public class CachedBody {
  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CachedBody.class.getName());

  public final int uniqueId;
  public final int cachedLength;

  public int totalLength = 0;
  public final int mapSize;
  public byte[] body;
  public AccountDataFile mapFile;

  public CachedBody(int cachedLength, byte[] body, int mapSize) {
    // Make sure our cachedLength is not too large
    this.cachedLength = Math.min(cachedLength < 0 ? body.length : cachedLength, body.length);
    this.body = body;
    this.mapSize = mapSize;
    this.uniqueId = UUID.randomUUID().hashCode();
    this.totalLength = body.length;
  }

  public void releaseMap() {
    if (mapFile == null) { //No-op if there is no map
      return;
    }
    mapFile.deleteDataFile();
  }

  public byte[] getBody() {
    // A partial cache returns a copy of just the first cachedLength bytes.
    if (body == null || cachedLength != body.length) {
      byte[] newBody = new byte[cachedLength];
      System.arraycopy(body, 0, newBody, 0, cachedLength);
      return newBody;
    } else {
      return body;
    }
  }

  public void writeBody(byte[] newBody) {
    if (mapFile != null) {
      // Any earlier data file is deleted before the new one is made.
      releaseMap();
    }
    mapFile = new AccountDataFile(uniqueId, mapSize);
    OutputStream stream = null;
    try {
      stream = new BufferedOutputStream(new FileOutputStream(new File(mapFile.getDataFilePath())));
      stream.write(newBody);
      // Example: a 10-byte body, cachedLength 4 and 6 new bytes give a file of those 6 bytes
      // followed by body[4..9], so totalLength is 12.
      if (body != null && cachedLength < body.length) {
        stream.write(body, cachedLength, body.length - cachedLength);
      }
      totalLength = newBody.length;
      if (body != null) {
        totalLength += body.length - cachedLength;
      }
      body = null;
    } catch (Exception e) {
      // On failure the error is only logged; body and totalLength keep their old values, but
      // mapFile is already the new one.
      LOG.error("Error updating request body", e);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          LOG.error("Error closing output stream", e);
        }
      }
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      releaseMap();
    } finally {
      super.finalize();
    }
  }
}
