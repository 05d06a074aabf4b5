package app.settings;

public interface ScanCallback {
}
