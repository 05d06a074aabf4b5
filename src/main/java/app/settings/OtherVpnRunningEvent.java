package app.settings;

/**
 * Posted on the event bus when another VPN app starts or stops running.
 */
public class OtherVpnRunningEvent {
    private final boolean running;

    public OtherVpnRunningEvent(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }
}
