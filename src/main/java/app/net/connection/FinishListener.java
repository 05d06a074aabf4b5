package app.net.connection;

/**
 * Callback invoked when an operation has finished
 *
 */
public interface FinishListener
{
  /**
   * Receives the forward ID flag and trust result as two booleans.
   */
  void onFinish(boolean forwardID, boolean trusted);
}
