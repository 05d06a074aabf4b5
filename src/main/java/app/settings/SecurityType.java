package app.settings;

/**
 * The security of a Wi-Fi network; NOT_APPLICABLE for other connections.
 */
public enum SecurityType {
	NOT_APPLICABLE(false), UNKNOWN(false), OPEN(false), WEP(true), WPA(true), WPA2(true);

	private final boolean secured;

	SecurityType(boolean secured) {
		this.secured = secured;
	}

	public boolean isSecured() {
		return secured;
	}
}
