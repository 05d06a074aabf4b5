/*
 * Checked exception that only wraps a cause; there is no message-only constructor.
 */
package app.store.api;

/**
 * Generic storage exception
 */
public class StoreException extends Exception {

  public StoreException (Throwable e) {
    super(e);
  }
}
