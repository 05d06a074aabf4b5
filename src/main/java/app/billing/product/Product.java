/*
 * Single-instance enum naming the product and its derived identifier.
 */
package app.billing.product;

/**
 * Identifies this product.
 *
 */
public enum Product {

    INSTANCE;

    public String displayName = "Sample Booster";
    /**
     * Drops characters outside letters, digits and hyphen, then lowercases: Sample Booster gives
     * samplebooster.
     */
    public String identifier = displayName.replaceAll("[^a-zA-Z0-9-]+", "").toLowerCase();


    public String getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
