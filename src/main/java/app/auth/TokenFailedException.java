/*
 * Carries the HTTP status of a failed token request beside its message. toString renders, for
 * example, "TokenFailedException: 401 bad client".
 */
package app.auth;

// Define a custom exception class
@SuppressWarnings("serial")
public class TokenFailedException extends Exception {
    public int statusCode;

    public TokenFailedException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        return "TokenFailedException: " + statusCode + " " + getMessage();
    }
}
