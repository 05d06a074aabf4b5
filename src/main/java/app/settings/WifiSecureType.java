package app.settings;

public enum WifiSecureType {
	SECURE_WIFI
}
