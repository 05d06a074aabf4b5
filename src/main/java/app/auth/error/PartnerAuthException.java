package app.auth.error;

/**
 * The partner's authentication refused the resources being loaded.
 */
@SuppressWarnings("serial")
public class PartnerAuthException extends Exception {

    public PartnerAuthException(String message) {
        super(message);
    }

    public PartnerAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
