package com.velledex.agent.messaging.model;

import java.util.List;

/**
 * A site (account) the console manages, sent inside the configuration settings. Field names carry
 * a leading "_" (or "_is") that the JSON keys lack; JsonBinder maps them.
 */
public class Account {

    public enum ConnectTestType {
        TCP,
        HTTP
    }

    private long _siteConfigOid;
    private long _serverOid;
    private String _name;
    private String _url;
    private boolean _isUrlRegEx;
    private boolean _isEnabled;
    private boolean _isAccountTemplate;
    private boolean _isAutoBaseUrl;
    private List<String> _hostAliases;
    private int _viewSeq;
    private boolean _isUserEditable;
    private boolean _isUserDisableable;
    private boolean _isUserSyncable;
    private boolean _isUserCanEditCacheDetails;
    private boolean _isUserCanEditConnectivity;
    private boolean _isUserCanEditLocation;
    private boolean _isUserCanEditSyncSchedule;
    private boolean _isUserCanPurgeCache;
    private boolean _isPwRequired;
    private boolean _isIwaEnabled;
    private boolean _isUseFormBasedAuth;
    private String _formBasedAuthConfigName;
    private boolean _isTestModeAuto;
    private int _testInterval;
    private Integer _testTimeout;
    private ConnectTestType _testType;
    private Integer _testTcpPort;
    private String _testHttpUrl;
    private int _cacheMax;
    private String _appTypeForce;

    public long getSiteConfigOid() { return _siteConfigOid; }
    public void setSiteConfigOid(long siteConfigOid) { _siteConfigOid = siteConfigOid; }
    public long getServerOid() { return _serverOid; }
    public void setServerOid(long serverOid) { _serverOid = serverOid; }
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public String getUrl() { return _url; }
    public void setUrl(String url) { _url = url; }
    public boolean isUrlRegEx() { return _isUrlRegEx; }
    public boolean isEnabled() { return _isEnabled; }
    public void setEnabled(boolean enabled) { _isEnabled = enabled; }
    public boolean isAccountTemplate() { return _isAccountTemplate; }
    public boolean isAutoBaseUrl() { return _isAutoBaseUrl; }
    public List<String> getHostAliases() { return _hostAliases; }
    public int getViewSeq() { return _viewSeq; }
    public boolean isUserEditable() { return _isUserEditable; }
    public boolean isUserDisableable() { return _isUserDisableable; }
    public boolean isUserSyncable() { return _isUserSyncable; }
    public boolean isUserCanEditCacheDetails() { return _isUserCanEditCacheDetails; }
    public boolean isUserCanEditConnectivity() { return _isUserCanEditConnectivity; }
    public boolean isUserCanEditLocation() { return _isUserCanEditLocation; }
    public boolean isUserCanEditSyncSchedule() { return _isUserCanEditSyncSchedule; }
    public boolean isUserCanPurgeCache() { return _isUserCanPurgeCache; }
    public boolean isPwRequired() { return _isPwRequired; }
    public boolean isIwaEnabled() { return _isIwaEnabled; }
    public boolean isUseFormBasedAuth() { return _isUseFormBasedAuth; }
    public String getFormBasedAuthConfigName() { return _formBasedAuthConfigName; }
    public boolean isTestModeAuto() { return _isTestModeAuto; }
    public int getTestInterval() { return _testInterval; }
    public Integer getTestTimeout() { return _testTimeout; }
    public ConnectTestType getTestType() { return _testType; }
    public Integer getTestTcpPort() { return _testTcpPort; }
    public String getTestHttpUrl() { return _testHttpUrl; }
    public int getCacheMax() { return _cacheMax; }
    public String getAppTypeForce() { return _appTypeForce; }
}
