/*
 * Contract for app, device and network-address details, plus configuration state and the component
 * classes the app uses. AddressProviderBase implements the address methods and AndroidDeviceInfo
 * the version, model and device id methods; any concrete implementation supplies the rest.
 */
package app.billing.product;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.utilities.exceptions.NotFoundException;

import app.api.config.AgentConfig2;
import app.inject.FeatureManager;
import app.settings.IpAddressInfo;

public interface DeviceInfo {
    boolean isAllowed(FeatureManager featureManager);

    String getAppVersion();

    String getOsVersion();

    int getMmcValuesRes();

    int getNotificationIconRes();

    String getSource();

    TunnelType getTunnelType();

    String getAddressFamilySupport() throws NotFoundException;

    int getAppLogoRes(boolean tunnelEstablished);

    int getAdminUrlsRes();

    String getLabel();

    String getDeviceId() throws NotFoundException;

    /**
     * Returns the stashed addresses for the given {@code connectionType}.
     * @throws NotFoundException If the device addresses are not set up yet.
     */
    String[] getAddresses(final ConnectionType connectionType) throws NotFoundException;

    /**
     * Returns the whole stashed record, of which getAddresses yields only the address strings;
     * AddressProviderBase throws NotFoundException while nothing is stashed.
     */
    IpAddressInfo getInterfaceAddresses(final ConnectionType connectionType) throws NotFoundException;

    /**
     * In AddressProviderBase the value set here is what the two getters above return for that
     * type, and its addresses are also persisted to the settings store.
     */
    void setInterfaceAddresses(final ConnectionType connectionType, final IpAddressInfo address);

    AgentConfig2 getConfig();

    boolean isConfigured();

    int getMaxRetries();

    int getSecureWifiIconRes();

    int getDownloadUrlsRes();

    int getFrontLayoutRes();

    boolean isEnabled();

    String getModel();

    String getAppId() throws NotFoundException;

    void reportError(final Exception exception);

    void startCacheService();

    String getFlavor();

    public Class<?> getProviderClass();

    public Class<?> getActivityClass();

    public Class<?> getReceiverClass();

    public Class<?> getAlarmClass();

    public Class<?> getServiceClass();

    public Class<?> getWorkerClass();

    public Class<?> getBroadcastClass();
}
