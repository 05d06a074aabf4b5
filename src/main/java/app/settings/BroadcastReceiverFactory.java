package app.settings;

public class BroadcastReceiverFactory {
}
