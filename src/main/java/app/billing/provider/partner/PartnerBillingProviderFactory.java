/*
 * Chooses which RequestParamBuilder requests are built with. NonSmfPackageProvider is used when
 * the SmfClient is initialized, BillingPartnerProvider when LicenseUtils.isApigeeSupported() is
 * true, and otherwise the superclass's builder.
 */
package app.billing.provider.partner;

import android.content.Context;

import app.api.CacheUsageInfo;
import agent.console.MmcClient;
import app.billing.smf.SmfClient;
import billing.license.LicenseUtils;
import app.agent.request.MmcCommunicationsFactoryImpl;
import app.agent.request.RequestParamBuilder;
import app.settings.SettingsStore2;
import app.vpn.control.VpnBase;
import licensing.nonsmf.store.NonSmfPackageProvider;

public class PartnerBillingProviderFactory extends MmcCommunicationsFactoryImpl {

    public Context context;
    public SmfClient provider;

    public PartnerBillingProviderFactory(Context context,
                                         CacheUsageInfo tracker,
                                         SettingsStore2 preferences,
                                         MmcClient agentServer,
                                         SmfClient provider,
                                         VpnBase vpnServer) {
        super(context.getPackageName(), tracker, preferences, agentServer, vpnServer);

        this.context = context;
        this.provider = provider;
    }

    @Override
    public RequestParamBuilder createRequestParameters() {
        // Both flags are evaluated up front, so isApigeeSupported runs even when the first branch
        // is taken.
        boolean smfInitialized = provider.isInitialized();
        boolean apigeeSupported = LicenseUtils.isApigeeSupported();
        // An initialized SmfClient takes precedence, even when isApigeeSupported() also returns
        // true.
        if (smfInitialized) {
            return new NonSmfPackageProvider(context, billingInfo, settings, provider);
        }
        else if (apigeeSupported) {
            return new BillingPartnerProvider(context, billingInfo, settings);
        }
        else {
            return super.createRequestParameters();
        }
    }
}
