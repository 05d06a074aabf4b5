/*
 * Periodic task that watches for the VPN being enabled while its preferences cannot be loaded. run
 * checks only when the manager says a check is due; checkStatus stamps NOT_RUNNING_SINCE_TIMESTAMP
 * when the failure begins and, once the global config deems that timestamp due, sends a status
 * request, restamps the time and asks the manager to re-enable. A healthy check clears the
 * timestamp, ending the tracking.
 */
package app.vpn.control;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.api.HttpUtils;
import app.cache.file.AbstractConnectionManager;
import app.settings.Labeled;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.io.IOException;

import org.slf4j.Logger;

public class StatusCheckTask implements Runnable, Labeled {
    public static final Logger LOG = 
        MoboLogger.INSTANCE.getLogger(StatusCheckTask.class.getName());

    public final SettingsStore2 config;
    public final AbstractConnectionManager connectionInfo;
    public final PeriodicCheckManager statusSource;

    public StatusCheckTask(PeriodicCheckManager manager, SettingsStore2 prefs, 
            AbstractConnectionManager subManager) {
        statusSource = manager;
        config = prefs;
        connectionInfo = subManager;
    }

    /**
     * A stored -1 means no failure is being tracked, so no report is due; for a real timestamp the
     * decision is left to the global config's doReportStatusCheck.
     */
    public final boolean isStatusReportDue() {
        long timestamp = config.getLongValue(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP);
        return timestamp != -1 && MoboConfigInstance.get().getGlobal()
                .doReportStatusCheck(timestamp);
    }

    public final Boolean checkStatus() {
        boolean enabled = statusSource.isVpnEnabled();
        
        if (enabled && !statusSource.canLoadPreferences()) {
            LOG.error("ENABLED but not initialized");
            
            long timestamp = config.getLongValue(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP);
            // Only the first failing check stamps the time, so across repeated runs the value
            // keeps marking when the failure began.
            if (timestamp == -1) {
                long currentTime = System.currentTimeMillis();
                config.setLongIfChanged(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP, currentTime);
            }
            
            if (isStatusReportDue()) {
                reportStatus();
                // Restamping after a report restarts the wait, so the next report comes only once
                // the config deems the new timestamp due.
                long currentTime = System.currentTimeMillis();
                config.setLongIfChanged(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP, currentTime);
                statusSource.reenableIfAllowed();
            }
        } else {
            LOG.debug("Status ok, enabled=" + enabled);
            // The healthy branch removes the key, so it reads as -1 again.
            config.removeStoredValue(SettingKey.NOT_RUNNING_SINCE_TIMESTAMP);
        }
        
        // Returns TRUE on every path, so the value carries no outcome.
        return Boolean.TRUE;
    }

    /**
     * "status" is appended straight onto DOWNLOAD_URL, so that value must end with a path
     * separator; values are appended without encoding, giving for example base +
     * status?AOID=42&ver=V&last_starttime=T.
     */
    public final String buildStatusUrl() {
        StringBuilder url = new StringBuilder(
                config.getStringValue(SettingKey.DOWNLOAD_URL));
        url.append("status");
        url.append("?");
        url.append("AOID").append("=")
                .append(config.getLongValue(SettingKey.AOID));
        url.append("&");
        url.append("ver").append("=")
                .append(statusSource.getVersion());
        url.append("&");
        url.append("last_starttime").append("=")
                .append(config.getLatestUnexpectedInitializationTime());
        return url.toString();
    }

    public final void reportStatus() {
        ConnectionType connType = connectionInfo.getConnectionType();
        
        // Roaming or no connection skips the request, yet checkStatus still restamps the time and
        // re-enables as if the report had been made.
        if (connType != ConnectionType.ROAMING && connType != ConnectionType.NONE) {
            try {
                String statusUrl = buildStatusUrl();
                LOG.warn("Reporting status: " + statusUrl);
                // The response body is discarded and an IOException is swallowed, so a failed
                // report is treated the same as a sent one.
                HttpUtils.fetchText(statusUrl);
            } catch (IOException e) {
                // Ignore errors
            }
        } else {
            LOG.debug("Skipping status check, ConnectionType=" + connType);
        }
    }

    @Override
    public void run() {
        // Checks run only while the status check is due.
        if (statusSource.isStatusCheckDue()) {
            checkStatus();
        }
    }

    @Override
    public String getLabel() {
        return "StatusCheck";
    }
}
