package com.velledex.agent.messaging.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies what a statistic is about: the account, the user and how the request was served.
 * Used as a map key, so equality covers every field.
 */
public class AccountStat implements Serializable {

    private static final long serialVersionUID = 1L;

    private int uid;
    private String url;
    private String appType;
    private String user;
    private boolean online;
    private boolean usedCache;
    private String readCacheMode;
    private String statSource;
    private String statSourceVersion;

    public int getUid() { return uid; }
    public void setUid(int uid) { this.uid = uid; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAppType() { return appType; }
    public void setAppType(String appType) { this.appType = appType; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public boolean isUsedCache() { return usedCache; }
    public void setUsedCache(boolean usedCache) { this.usedCache = usedCache; }
    public String getReadCacheMode() { return readCacheMode; }
    public void setReadCacheMode(String readCacheMode) { this.readCacheMode = readCacheMode; }
    public String getStatSource() { return statSource; }
    public void setStatSource(String statSource) { this.statSource = statSource; }
    public String getStatSourceVersion() { return statSourceVersion; }
    public void setStatSourceVersion(String statSourceVersion) { this.statSourceVersion = statSourceVersion; }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AccountStat)) {
            return false;
        }
        AccountStat o = (AccountStat) obj;
        return uid == o.uid && online == o.online && usedCache == o.usedCache && Objects.equals(url, o.url)
                && Objects.equals(appType, o.appType) && Objects.equals(user, o.user)
                && Objects.equals(readCacheMode, o.readCacheMode) && Objects.equals(statSource, o.statSource)
                && Objects.equals(statSourceVersion, o.statSourceVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, url, appType, user, online, usedCache, readCacheMode, statSource, statSourceVersion);
    }
}
