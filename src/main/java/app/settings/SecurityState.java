package app.settings;

public enum SecurityState {
	SECURED, NON_SECURED, UNKNOWN
}
