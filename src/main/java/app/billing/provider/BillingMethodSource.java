package app.billing.provider;

/**
 * Supplies the billing method name to use, from settings or configuration.
 */
public interface BillingMethodSource {

    // Get billing method from config/settings.
    String getBillingMethod();
}
