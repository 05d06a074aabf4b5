/*
 * Supplies the ProductManager for a category; ProductManagerFactory implements it with caching.
 */
package app.billing.core;

import app.settings.WifiSecureType;

public interface ProductManagerProvider {
    ProductManager getProductManager(WifiSecureType category, boolean forceUpdate);
}
