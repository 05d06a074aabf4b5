/*
 * Supplies the diagnostics that ProblemReports collects. buildErrorZip receives the store manager
 * together with the account and preferences managers. ProblemReports.createErrorZipFile passes
 * each of these managers as null when the store manager is null or the getter throws a
 * RuntimeException.
 */
package app.api;

import com.velledex.utilities.exceptions.NotFoundException;

import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.store.api.StoreManager;
import app.settings.NameProvider;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;

import java.io.File;
import java.io.IOException;

/** Source of problem reports: builds the error zip and writes the stats files it includes. */
public interface ProblemReportHost extends NameProvider {

  void submitReport(Object report, String reportType, StoreManager client,
      SettingsStore2 preferences, ProblemReporterSubmitter submitter);

  boolean needsUsageAccessPrompt();

  void writeDailyStats(String fileName) throws IOException;

  /**
   * ProblemReports.createErrorZip always passes true for full. When this throws NotFoundException,
   * attachErrorZip either keeps the report without a zip path or throws InvalidInputException,
   * depending on lenient.
   */
  File buildErrorZip(StoreManager client, AccountRepository accounts,
      PreferencesManager prefsMgr, SettingsStore2 prefs, boolean full) throws NotFoundException;

  void writeAppStats(String fileName) throws IOException;

  void writeSummaryStats(String fileName) throws IOException;
}
