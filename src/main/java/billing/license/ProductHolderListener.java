/*
 * Receives the loaded LicenseState or its load error, plus validation failures.
 */
package billing.license;

public interface ProductHolderListener extends ServiceValidationListener {

    void onProductHolderLoaded(LicenseState licenseState);

    void onProductHolderLoadError(Exception exception);
}
