package app.vpn.control;

import com.velledex.utilities.logging.MoboLogger;

import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.cache.file.AbstractConnectionManager;
import app.codec.JsonParser;
import app.settings.Labeled;
import app.settings.SettingsStore2;
import app.store.api.StoreManager;
import agent.console.KeyValueAccessor;
import agent.console.MmcTransport;

import org.slf4j.Logger;

/**
 * The periodic problem-report check: when the check is due
 * (PeriodicCheckManager.isProblemReportCheckDue, which also schedules the next one) and reporting
 * is enabled, a silent problem report with the error zip is sent.
 */
public class UsageUploadTask implements Runnable, Labeled {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UsageUploadTask.class.getSimpleName());

    public final PeriodicCheckManager periodicCheckManager;
    public final StoreManager storeManager;
    public final AbstractConnectionManager connectionDetailsManager;
    public final SettingsStore2 sharedPrefs;
    public final JsonParser client;
    public final KeyValueAccessor serializer;
    public final ProblemReportHost problemReportHost;
    public final MmcTransport mmcTransport;
    public final ProblemReporterSubmitter submitter;

    public UsageUploadTask(PeriodicCheckManager periodicCheckManager, StoreManager storeManager,
            AbstractConnectionManager connectionDetailsManager, SettingsStore2 sharedPrefs, JsonParser client,
            KeyValueAccessor serializer, ProblemReportHost problemReportHost, MmcTransport mmcTransport,
            ProblemReporterSubmitter submitter) {
        this.periodicCheckManager = periodicCheckManager;
        this.storeManager = storeManager;
        this.connectionDetailsManager = connectionDetailsManager;
        this.sharedPrefs = sharedPrefs;
        this.client = client;
        this.serializer = serializer;
        this.problemReportHost = problemReportHost;
        this.mmcTransport = mmcTransport;
        this.submitter = submitter;
    }

    @Override
    public void run() {
        if (!periodicCheckManager.isProblemReportCheckDue()) {
            logger.debug("Problem report check not due");
            return;
        }
        if (!problemReportHost.needsUsageAccessPrompt()) {
            logger.debug("Problem reporting disabled");
            return;
        }
        ProblemReports.submitReport("Periodic check silent PR", null, sharedPrefs, storeManager,
                problemReportHost, mmcTransport, submitter, false);
    }

    @Override
    public String getLabel() {
        return "UsageUploadTask";
    }
}
