/*
 * Provider states; DnsAuthenticator's constructor puts its provider into BAD.
 */
package app.capture;

public enum AuthState {
	INITIALIZING,
	BAD, 
	GOOD;
}
