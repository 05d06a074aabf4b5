/*
 * Mutable outcome holder that starts as a failure with message "Unknown"; both setters return
 * this, so calls can be chained.
 */
package app.common.proxy;

public class ProxyResult {
  public boolean success = false;
  public String message = "Unknown";
  
  public ProxyResult() { }

  public ProxyResult setFailure(String fail) {
    this.success = false;
    this.message = fail;
    return this;
  }

  public ProxyResult setSuccess(String success) {
    this.success = true;
    this.message = success;
    return this;
  }
}
