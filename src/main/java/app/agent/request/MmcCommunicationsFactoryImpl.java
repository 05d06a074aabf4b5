/*
 * Holds the device id, billing info, settings store, MMC client and service context once, and
 * builds a new MmcCommunications on every call. Each instance gets its own new
 * RequestParamBuilder, so between instances only the test-mode flag and the builder object differ.
 */
package app.agent.request;

import app.api.CacheUsageInfo;
import agent.console.MmcClient;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;

public class MmcCommunicationsFactoryImpl implements MmcCommunicationsFactory {
    public final String deviceId;
    public final SettingsStore2 settings;
    public final CacheUsageInfo billingInfo;
    public final MmcClient messageSender;
    public final VpnBase serviceContext;

    public MmcCommunicationsFactoryImpl(String deviceId, CacheUsageInfo billingInfo,
                                        SettingsStore2 settings, MmcClient mmcClient, VpnBase serviceContext) {
        this.deviceId = deviceId;
        this.settings = settings;
        this.billingInfo = billingInfo;
        this.messageSender = mmcClient;
        this.serviceContext = serviceContext;
    }

    @Override
    public MmcCommunications createCommunications(boolean testMode) {
        return new MmcCommunications(deviceId, createRequestParameters(), settings, testMode, messageSender, serviceContext);
    }

    /**
     * Each call makes a new builder from the device id, billing info and settings; the client and
     * service context take no part in it.
     */
    public RequestParamBuilder createRequestParameters() {
        return new RequestParamBuilder(deviceId, billingInfo, settings);
    }
}
