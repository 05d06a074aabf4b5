package app.settings;
public class ConnectionStats {
}
