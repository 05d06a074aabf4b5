package app.billing.license;

import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;

/**
 * Resolves a provider by billing method; throws NotFoundException when there is none.
 */
public interface ProviderLookup {
	/**
	 * Gets the billing provider for the given billing method.
	 *
	 * @throws NotFoundException
	 */
	BillingProvider getProvider(ProductBillingMethod mbpName, boolean validateTransaction) throws NotFoundException;
}
