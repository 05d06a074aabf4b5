package agent.console;

import app.settings.ConnectionTypeInfo;

public class MmcContext {
    public volatile ConnectionTypeInfo context = new ConnectionTypeInfo();

    public ConnectionTypeInfo getContext() {
        return context;
    }

    public boolean isConnected() {
        return context.isConnected();
    }

    public void setContext(ConnectionTypeInfo context) {
        this.context = context;
    }
}
