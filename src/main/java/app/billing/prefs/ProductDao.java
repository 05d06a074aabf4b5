/*
 * Declares product storage: clearing, inserting a ProductForClient, listing products for a
 * WifiSecureType, and inserting a raw record of type, code, title, description, pricing and trial
 * periods.
 */
package app.billing.prefs;

import com.velledex.agent.messaging.model.ProductForClient;

import app.settings.WifiSecureType;

import java.sql.SQLException;
import java.util.List;

public interface ProductDao extends DataAccess {
    void clear() throws SQLException;
    int insertProduct(ProductForClient product) throws SQLException;
    List<ProductForClient> getProductsFor(WifiSecureType secureType) throws SQLException;
    void insertRecord(String type, String code, long modified, String title, String description, String priceAmount, String priceCurrency, long subscriptionPeriod, long freeTrialPeriod, String introductoryPrice) throws SQLException;
}
