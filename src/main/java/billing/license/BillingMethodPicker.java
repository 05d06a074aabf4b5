/*
 * Picks, from a collection of billing methods held by reference, the one with the lowest selection
 * order, skipping null entries.
 */
package billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;

import java.util.Collection;
import java.util.Objects;

public class BillingMethodPicker {

    public final Collection<ProductBillingMethod> methods;

    public BillingMethodPicker(Collection<ProductBillingMethod> billingMethods) {
        Objects.requireNonNull(billingMethods, "billingMethods cannot be null");
        this.methods = billingMethods;
    }

    /**
     * Starts from UNKNOWN, so only a method ordered strictly below UNKNOWN can win. On a tie the
     * first method met is kept, and an empty or all-null collection yields UNKNOWN.
     */
    public ProductBillingMethod getPreferredMethod() {
        ProductBillingMethod method = ProductBillingMethod.UNKNOWN;
        int lowestOrder = method.getSelectionOrder();

        for (ProductBillingMethod m : methods) {
            if (m == null)
                continue;

            int order = m.getSelectionOrder();

            if (order < lowestOrder) {
                lowestOrder = order;
                method = m;
            }

        }

        return method;
    }

    public boolean isPreferred(ProductBillingMethod method) {
        return this.getPreferredMethod() == method;
    }

}
