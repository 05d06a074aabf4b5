/*
 * Receives license validation failures with their details, and package errors.
 */
package e.g.t.licenseevents;

public interface LicenseEventListener {
	public void onUnableToValidate(String reason, String message, String lenShieldStatus, long expiration);

	public void onError(String licensePackage);
}
