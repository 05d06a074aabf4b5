package com.velledex.agent.messaging.model;

/**
 * Global agent settings the console sends with the configuration settings.
 */
public class AgentConfigTemplate {

    private CacheMode cacheMode;
    private boolean clientsDisabled;
    private boolean confirmPwUpdate;
    private boolean encryptCache;

    public CacheMode getCacheMode() { return cacheMode; }
    public void setCacheMode(CacheMode cacheMode) { this.cacheMode = cacheMode; }
    public boolean isClientsDisabled() { return clientsDisabled; }
    public void setClientsDisabled(boolean clientsDisabled) { this.clientsDisabled = clientsDisabled; }
    public boolean isConfirmPwUpdate() { return confirmPwUpdate; }
    public void setConfirmPwUpdate(boolean confirmPwUpdate) { this.confirmPwUpdate = confirmPwUpdate; }
    public boolean isEncryptCache() { return encryptCache; }
    public void setEncryptCache(boolean encryptCache) { this.encryptCache = encryptCache; }

    @Override
    public String toString() {
        return "AgentConfigTemplate[cacheMode=" + cacheMode + ", clientsDisabled=" + clientsDisabled
                + ", confirmPwUpdate=" + confirmPwUpdate + ", encryptCache=" + encryptCache + "]";
    }
}
