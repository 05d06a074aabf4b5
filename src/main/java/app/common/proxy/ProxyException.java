/*
 * Checked exception carrying the step-specific failure message from proxy setup.
 */
package app.common.proxy;

public class ProxyException extends Exception {

	public ProxyException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProxyException(String message) {
		super(message);
	}
}
