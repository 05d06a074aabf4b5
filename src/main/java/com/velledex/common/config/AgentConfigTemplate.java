/*
 * Holds serializable agent defaults: seven boolean switches and a cache mode name, each with a
 * getter and setter, plus a one-line toString for logging or display.
 */
package com.velledex.common.config;

import app.identity.ActualPreferences;

import java.io.Serializable;

public class AgentConfigTemplate implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances deserializable after compatible field
     * changes; changing it rejects them.
     */
    private static final long serialVersionUID = -5663391914698298094L;

    /**
     * Every boolean switch defaults to true except encryptCache, which starts false.
     */
    private boolean offline = true;
    private boolean guiEnabled = true;
    private boolean ieToolbarEnabled = true;
    private boolean systrayEnabled = true;
    private boolean isConfirmPwUpdate = true;
    private boolean statsEnabled = true;
    /**
     * Stored as the CacheMode constant's name rather than the enum, so setCacheMode accepts any
     * string, including one that matches no constant.
     */
    private String cacheMode = ActualPreferences.CacheMode.STANDARD.name();
    private boolean encryptCache = false;

    public String getCacheMode() {
        return cacheMode;
    }

    public boolean isConfirmPwUpdate() {
        return isConfirmPwUpdate;
    }

    public boolean isEncryptCache() {
        return encryptCache;
    }

    public boolean isGuiEnabled() {
        return guiEnabled;
    }

    public boolean isIeToolbarEnabled() {
        return ieToolbarEnabled;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isStatsEnabled() {
        return statsEnabled;
    }

    public boolean isSystrayEnabled() {
        return systrayEnabled;
    }

    public void setCacheMode(String cacheMode) {
        this.cacheMode = cacheMode;
    }

    public void setConfirmPwUpdate(boolean isConfirmPwUpdate) {
        this.isConfirmPwUpdate = isConfirmPwUpdate;
    }

    public void setEncryptCache(boolean encryptCache) {
        this.encryptCache = encryptCache;
    }

    public void setGuiEnabled(boolean guiEnabled) {
        this.guiEnabled = guiEnabled;
    }

    public void setIeToolbarEnabled(boolean ieToolbarEnabled) {
        this.ieToolbarEnabled = ieToolbarEnabled;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    public void setSystrayEnabled(boolean systrayEnabled) {
        this.systrayEnabled = systrayEnabled;
    }

    @Override
    public String toString() {
        // The output omits ieToolbarEnabled, so two templates that differ only in that switch
        // print the same text.
        return "offline:" + offline + ",guiEnabled:" + guiEnabled + ",systrayEnabled:" + systrayEnabled + ","
               + "isConfirmPwUpdate:" + isConfirmPwUpdate + ",statsEnabled:" + statsEnabled + ",cacheMode:" + cacheMode
               + ",encryptCache:" + encryptCache;
    }
}
