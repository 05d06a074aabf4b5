/*
 * Turns proxy gate decisions into broadcast intents to the cache engine, sent only within this
 * package. It covers enabling the proxy with its port and Wi-Fi exclusions, disabling it, and
 * passing a secure SSID. Enabling is skipped when the inherited shouldPause check says so. The
 * enable command also carries task names from the management console.
 */
package app.vpn.control;

import android.content.Context;
import android.content.Intent;

import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.common.config.DataCompressionProxyManager;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.api.AgentSettings;
import app.cache.file.ConnectionInfoManager;
import app.inject.FeatureManager;
import app.net.connection.AddressResolver;
import app.settings.ConnectionGate;
import app.settings.SettingsStore2;
import platform.compat.PendingIntents;
import agent.console.ManagementConsoleManager;

import javax.inject.Inject;

import org.slf4j.Logger;

public class ProxyController2 extends AbstractProxyGate {
    public final static Logger logger = MoboLogger.INSTANCE.getLogger(ProxyController2.class.getSimpleName());

    public final Context context;

    @Inject
    public ProxyController2 (Context context, ConnectionInfoManager connectionInfoManager,
                                SettingsStore2 settings, DataCompressionProxyManager proxyConfig,
                                ConnectionGate connectionGate, AddressResolver resolver, AgentSettings agentSettings,
                                ManualModeController manualModeController, FeatureManager featureManager) {
        super(settings, proxyConfig, connectionInfoManager, connectionGate, agentSettings,
                manualModeController, featureManager);
        this.context = context;
    }

    /**
     * Every command from this controller goes through here, so all of them are package-scoped
     * broadcasts from the stored context.
     */
    public final void sendIntent(Intent intent) {
        PendingIntents.sendPackageBroadcast(context, intent);
    }

    @Override
    public void setSecureSsid(String ssid) {
        // The SSID travels as the generic string extra of a numbered command; a null SSID is put
        // in as-is.
        final Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", 116)
                .putExtra("com.velledex.cacheengine.string", ssid);
        sendIntent(intent);
    }

    @Override
    public void enableProxy() {
        // Returns before reading config or sending anything when the gate should pause, so no
        // enable command is broadcast in that case.
        if (shouldPause(true)) return;

        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        if (logger.isTraceEnabled()) logger.trace("enableProxy: port=" + global.getProxyPort());

        // The port and Wi-Fi exclusions are read from the global config at send time, so each
        // enable carries the current values.
        Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", ServiceManager.CMD_ENABLE_PROXY)
                .putExtra("com.velledex.cacheengine.int", global.getProxyPort())
                .putExtra("com.velledex.cacheengine.string", global.getWifiExclusions());

        // Add the pb1/2/3 info to the enableProxy command
        final String[] taskNames = ManagementConsoleManager.listTaskNames();

        // When task names are present, the array must hold at least three entries, because indexes
        // 0 to 2 are read without a length check.
        if (taskNames != null)
            intent.putExtra("pb1", taskNames[0]).putExtra("pb2", taskNames[1]).putExtra("pb3", taskNames[2]);

        sendIntent(intent);
    }

    @Override
    public void disableProxy() {
        logger.trace("disableProxy");
        // CMD_DISABLE_PROXY carries no extras.
        final Intent intent = new Intent("com.velledex.cacheengine.ACTION_COMMAND")
                .putExtra("com.velledex.cacheengine.command", ServiceManager.CMD_DISABLE_PROXY);
        sendIntent(intent);
    }
}
