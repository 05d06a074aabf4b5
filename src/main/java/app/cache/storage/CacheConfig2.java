/*
 * Shared constants for cache storage: the extensions a cache entry's files can carry, the internal
 * handler host and a pattern for its URLs, and the failure kinds with their messages.
 */
package app.cache.storage;

import app.billing.product.Product;

public class CacheConfig2 {
  public static final String[] entryNames = { "bdy", "reqhdr", "hdr",
        "body", "requestheaders", "responseheaders",
        "responsemapfile"
  };
  /**
   * Built once at class load from the product identifier.
   */
  public static final String HOST = "internal-handler." + Product.INSTANCE.getIdentifier() + ".com";
  public static final String HOST_PATTERN = "https?://" + HOST;

  public enum FailureType {
    OOM("Out of memory"),
    CSW_SPINNING("Selector spin"),
    CSW_ABEND("ChannelServerWorker abnormal termination"),
    CSW_UNRESPONSIVE("ChannelServerWorker not responding"),
    BAD_POSTURE("bad_posture");

    public final String message;

    FailureType(String message) {
      this.message = message;
    }

    /**
     * The index is the declaration position, so reordering or inserting constants changes it.
     */
    public int getIndex() {
      return ordinal();
    }

    public String getMessage() {
      return message;
    }
  }

}
