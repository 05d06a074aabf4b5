/*
 * Unchecked failure raised while initializing a manager; tryUpdate catches it and passes it to
 * failedCallback.
 */
package app.vpn.control;

public class ManagerInitException extends RuntimeException {
    public ManagerInitException(String detailMessage) {
        super(detailMessage);
    }

    public ManagerInitException(Throwable throwable) {
        super(throwable);
    }
}
