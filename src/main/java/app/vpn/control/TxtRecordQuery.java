package app.vpn.control;

import com.velledex.common.config.AuthProviderConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;

import app.settings.ConnectionTypeInfo;
import app.settings.TaskScheduler;

/**
 * Queries the on-net blocking TXT records of every configured auth provider.
 * <p>
 * Tried again a few times when an empty record comes back.
 */
public class TxtRecordQuery implements Runnable {
    public final VpnServiceBase service;
    public String[] serviceNames;
    public int retryCount;
    public final ConnectionTypeInfo connection;
    public String serviceType;
    public String serviceDomain;
    public String txtKey;

    public final SimpleCallbackAPI<String> txtCallback;

    public TxtRecordQuery(VpnServiceBase service, ConnectionTypeInfo connection) {
        this.service = service;
        this.connection = connection;
        retryCount = 0;
        txtCallback = createTxtCallback();
    }

    /**
     * Creates a new TXT record callback.
     */
    public SimpleCallbackAPI<String> createTxtCallback() {
        return new TxtRecordCallback(this);
    }

    /**
     * Retry the DNS query.
     *
     * @return <code>true</code> if a retry was initiated, <code>false</code> if the caller should
     * finish with the query instead.
     */
    public boolean retryQuery() {
        retryCount++;
        // Returns false on the fifth call, so at most four retries are scheduled after the first
        // query.
        if (retryCount >= 5) {
            VpnServiceBase.LOG.warn("localServices: finished retries");
            return false;
        }
        VpnServiceBase.LOG.debug("localServices: checking {}",
                MoboConfigInstance.get().getGlobal().getAuthProviders());
        // The retry reuses the last fields set by run(), so only the last non-empty auth provider
        // is queried again.
        TaskScheduler.INSTANCE.execute(new QueryRunner(this));
        return true;
    }

    @Override
    public void run() {
        VpnServiceBase.LOG.debug("localServices: checking {}",
                MoboConfigInstance.get().getGlobal().getAuthProviders());

        // Runs one query per provider with service names. Every reply goes to the same callback.
        for (AuthProviderConfig authProviderConfig : MoboConfigInstance.get().getGlobal()
                .getAuthProviders().values()) {
            serviceNames = authProviderConfig.getOnNetBlockingServiceNames();
            if (serviceNames.length == 0) {
                VpnServiceBase.LOG.debug("localServices: Skipping empty on-net blocking services, config={}",
                        authProviderConfig.getType());
                continue;
            }
            serviceType = authProviderConfig.getOnNetBlockingServiceType();
            serviceDomain = authProviderConfig.getOnNetBlockingServiceDomain();
            txtKey = authProviderConfig.getOnNetBlockingTXTKey();

            service.queryLocalServices(serviceNames, serviceType, serviceDomain, txtKey,
                    txtCallback);
        }
    }
}
