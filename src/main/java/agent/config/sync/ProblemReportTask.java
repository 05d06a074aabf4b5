package agent.config.sync;

import com.velledex.utilities.logging.MoboLogger;

import app.api.OperationStatus;
import app.api.ProblemReports;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;
import agent.console.MmcTransport;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Problem report task: the console asks the agent to send a problem report with its error zip.
 *
 * <p>Phase 1: store the description and extra information.
 * <p>Phase 2: build the report with the error zip and send it synchronously; the result data is
 * the send status.
 */
public class ProblemReportTask extends AgentTaskBase {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(ProblemReportTask.class.getName());

  public String description;
  public String moreInfo;
  public MmcTransport reportSink;

  @Override
  public void configure(final Map<String, Object> p) {
    this.description = (String) p.get("PR_DESCRIPTION");
    this.moreInfo = (String) p.get("PR_MORE_INFO");
  }

  @Override
  public String execute(final String agentGuid, final SettingsStore2 prefs,
      final ProblemReporterSubmitter submitter) {
    final String desc = description != null ? description : "Problem report requested by the management console";
    final OperationStatus status = ProblemReports.submitReport(desc, moreInfo, prefs, context.getStoreManager(),
        context.getReportController(), reportSink, submitter, false);
    LOG.info("Problem report requested by the console: {}", status);
    if (status != OperationStatus.SUCCESS) {
      throw new RuntimeException("Problem report not sent: " + status);
    }
    return status.name();
  }

  /** Wires the console transport the report may travel through. */
  public void setReportSink(final MmcTransport reportSink) {
    this.reportSink = reportSink;
  }
}
