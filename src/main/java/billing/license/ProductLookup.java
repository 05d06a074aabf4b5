/*
 * Finds the product whose billing method is the one a BillingMethodPicker prefers among all the
 * products' methods. The picker is built from the products on first use and then cached.
 */
package billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.utilities.logging.MoboLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;

public class ProductLookup {

    public static final Logger log = MoboLogger.INSTANCE.getLogger(ProductLookup.class.getSimpleName());
    public final Collection<ProductForClient> products;

    public BillingMethodPicker cachedBillingMethods;

    public ProductLookup(Collection<ProductForClient> products) {
        Objects.requireNonNull(products, "products cannot be null");
        this.products = products;
    }

    /**
     * A null product would throw here, although the picker itself skips null methods. The cache is
     * filled once and is not rebuilt if the collection changes afterwards.
     */
    public final BillingMethodPicker getBillingMethodPicker() {
        if (cachedBillingMethods == null) {
            List<ProductBillingMethod> billingMethods = new ArrayList<>();

            for (ProductForClient p : products) {

                billingMethods.add(p.getProductBillingMethod());
            }

            cachedBillingMethods = new BillingMethodPicker(billingMethods);
        }

        return cachedBillingMethods;
    }


    /**
     * Returns the first product whose method is identical to the preferred one, or null if there
     * is none. When the preferred method is UNKNOWN, a product carrying UNKNOWN can still match.
     */
    public ProductForClient findPreferredProduct() {
        ProductBillingMethod selectedMethod = ProductBillingMethod.UNKNOWN;
        int lowestOrder = selectedMethod.getSelectionOrder();

        selectedMethod = getBillingMethodPicker().getPreferredMethod();

        for (ProductForClient product : products)
            if (product != null && selectedMethod == product.getProductBillingMethod())
                return product;

        return null;
    }
}
