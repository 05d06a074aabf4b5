/*
 * Checked exception type that carries no message, cause or extra data.
 */
package app.billing.core;

public class ProductLoadException extends Exception {
    public ProductLoadException() {
    }
}
