package app.api;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import agent.console.MmcTransport;
import account.store.AccountRepository;
import account.store.PreferencesManager;
import app.store.api.StoreManager;
import dns.transport.HttpResponse;
import app.net.tls.SecureSocketConnector;
import app.settings.LogUtils;
import app.settings.SettingsStore2;
import app.settings.SettingKey;
import app.settings.TaskScheduler;
import app.settings.StringUtils;
import app.vpn.control.ProblemReporterSubmitter;

import java.io.File;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Composes and submits problem reports: builds the report payload
 * (plain or with an error zip), converts it into submit form params, creates the
 * error zip on demand, and hands off to the submission transport.
 */
public final class ProblemReports {

  /** Resolves this class's dynamically-named {@link Logger} via {@link MoboLogger}. */
  public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ProblemReports.class.getName());

  /** Field names used when serialising a {@link ProblemReportData} into submit form params. */
  private static final String FORM_NAME = "name";
  private static final String FORM_EMAIL = "email";
  private static final String FORM_REQUESTING_USER = "requestingUser";
  private static final String FORM_USERNAME = "username";
  private static final String FORM_DESC = "desc";
  private static final String FORM_MORE_INFO = "moreinfo";
  private static final String FORM_PR_EMAIL = "pr_email";
  private static final String FORM_IS_CCPA = "isCCPA";
  private static final String FORM_ERROR_ZIP = "errorzip";

  /** Returns the logger resolved via MoboLogger for this class. */
  public static Logger getLogger() {
    return LOGGER;
  }

  /**
   * Builds a problem-report payload, tolerating a failed error zip (auto fills user name
   * and local host name when not supplied).
   *
   * @param withErrorZip whether to attach the error zip
   * @param desc short description
   * @param moreInfo free-form more info
   * @param prefs preferences accessor
   * @return the problem report data
   */
  public static ProblemReportData buildReport(final boolean withErrorZip, final String userName, final String userContact, final String desc,
      final String moreInfo, final StoreManager storeManager, final ProblemReportHost deviceIdentity, final SettingsStore2 prefs) {
    try {
      // Always lenient, so a failed zip leaves errorZipPath null instead of raising; the catch
      // only guards the checked signature.
      return buildReportData(withErrorZip, true, userName, userContact, desc, moreInfo, storeManager, deviceIdentity, prefs);
    } catch (InvalidInputException e) {
      throw new IllegalStateException("Unexpected error", e);
    }
  }

  /**
   * Creates the error zip and stores its path in the report when requested.
   *
   * @param withErrorZip whether to attach the error zip
   * @param lenient whether a failed zip is tolerated
   * @param data report payload to update
   * @return the same report payload
   * @throws InvalidInputException if the zip cannot be built and {@code lenient} is false
   */
  public static ProblemReportData attachErrorZip(final boolean withErrorZip, final boolean lenient,
      final ProblemReportData data, final StoreManager storeManager, final ProblemReportHost deviceIdentity,
      final SettingsStore2 prefs) throws InvalidInputException {
    if (withErrorZip) {
      try {
        // Only the absolute path is kept, so the file must still exist when the form params are
        // built.
        data.errorZipPath = createErrorZip(storeManager, deviceIdentity, prefs).getAbsolutePath();
        return data;
      } catch (NotFoundException e) {
        // In lenient mode the report goes out without a zip and the failure is not logged.
        if (!lenient) {
          throw new InvalidInputException("Failed to create problem report zip file");
        }
        return data;
      }
    }
    return data;
  }

  /**
   * Builds a problem-report payload, attaching the error zip when requested.
   *
   * @param withErrorZip whether to attach the error zip
   * @param lenient whether a failed zip is tolerated
   * @param userName submitting user
   * @param userContact contact e-mail
   * @param desc short description
   * @param moreInfo free-form more info
   * @param storeManager store storeManager
   * @param deviceIdentity diagnostics source
   * @param prefs preferences accessor
   * @return the assembled report data
   * @throws InvalidInputException if the zip cannot be built and {@code lenient} is false
   */
  public static ProblemReportData buildReportData(final boolean withErrorZip, final boolean lenient, final String userName,
      final String userContact, final String desc, final String moreInfo, final StoreManager storeManager,
      final ProblemReportHost deviceIdentity, final SettingsStore2 prefs) throws InvalidInputException {
    // Null means "fill in"; an empty string is kept as given. The contact falls back to the host
    // name, not an address.
    final ProblemReportData result = new ProblemReportData(userName == null ? currentUserName() : userName,
        userContact == null ? localHostName() : userContact, desc, moreInfo);
    attachErrorZip(withErrorZip, lenient, result, storeManager, deviceIdentity, prefs);
    return result;
  }

  /**
   * Converts a problem-report payload into submit form fields.
   *
   * @param data report payload
   * @param prPreferences preferences accessor supplying the PR e-mail override
   * @return ordered form params
   */
  public static Map<String, Object> toFormParams(final ProblemReportData data, final SettingsStore2 prPreferences) {
    // A LinkedHashMap keeps the fields in insertion order for the submitted form.
    final Map<String, Object> result = new LinkedHashMap<>();

    result.put(FORM_NAME, StringUtils.toFormValue(data.name));
    result.put(FORM_EMAIL, StringUtils.toFormValue(data.email));
    result.put(FORM_REQUESTING_USER, StringUtils.toFormValue(data.requestingUser));
    // The username field always comes from the process's OS user, whatever requestingUser holds.
    result.put(FORM_USERNAME, StringUtils.toFormValue(System.getProperty("user.name")));

    result.put(FORM_DESC, StringUtils.toFormValue(data.description));
    result.put(FORM_MORE_INFO, StringUtils.toFormValue(data.moreInfo));

    // Sent only when the setting is non-empty; this field is added on top of the report's own
    // email field.
    String prEmail = prPreferences.getStringValue(SettingKey.PR_EMAIL);
    if (!StringUtils.isEmpty(prEmail)) {
      result.put(FORM_PR_EMAIL, prEmail);
      LOGGER.warn("prEmail: {} added to email key: {}", prEmail, FORM_PR_EMAIL);
    }
    if (data.errorZipPath != null) {
      File zip = new File(data.errorZipPath);
      // The readability check only decides whether an error is logged; the entry is then put
      // either way.
      if (zip.exists() && zip.isFile() && zip.canRead()) {
        result.put(FORM_ERROR_ZIP, zip);
      } else {
        LOGGER.error("Error zip file does not exist or is not a readable file: {}", data.errorZipPath);
      }
      result.put(FORM_ERROR_ZIP, zip);
    }
    // The CCPA flag is sent only when true; a false value leaves the key out.
    if (data.isCCPA) {
      result.put(FORM_IS_CCPA, data.isCCPA);
    }
    return result;
  }

  /**
   * Creates the full error-report zip via the diagnostics source.
   *
   * @param storeManager store storeManager (resolves saved-object related artifacts)
   * @param deviceIdentity diagnostics source
   * @param prefs preferences accessor
   * @return the created zip file
   * @throws NotFoundException when the zip cannot be created
   */
  public static File createErrorZip(final StoreManager storeManager,
      final ProblemReportHost deviceIdentity, final SettingsStore2 prefs) throws NotFoundException {
    return createErrorZipFile(storeManager, deviceIdentity, prefs, true);
  }

  /** Creates the error-report zip, resolving store layers lazily. */
  public static File createErrorZipFile(final StoreManager storeManager,
      final ProblemReportHost deviceIdentity, final SettingsStore2 prefs, final boolean full) throws NotFoundException {

    // Either manager stays null when the store is absent or its getter throws, so the zip can
    // still be built from whatever is available.
    AccountRepository accountMapper = null;
    PreferencesManager preferencesManager = null;

    if (storeManager != null) {
      try {
        accountMapper = storeManager.getAccountManager();
      } catch (RuntimeException re) {
        // the zip is built without the account manager
      }
      try {
        preferencesManager = storeManager.getPreferencesManager();
      } catch (RuntimeException re) {
        // the zip is built without the preferences manager
      }
    }

    return deviceIdentity.buildErrorZip(storeManager, accountMapper, preferencesManager, prefs, full);
  }

  /**
   * Best-effort local host name, honouring the IP-posting setting.
   *
   * @return host name, or empty when posting is disabled or unresolvable
   */
  public static String localHostName() {
    // With IP posting turned off the host name is never looked up and an empty string is returned.
    if (!MoboConfigInstance.get().getGlobal().isPostIpAddressToMmc()) {
      return "";
    }
    InetAddress inetAddress = null;
    try {
      inetAddress = InetAddress.getLocalHost();
    } catch (UnknownHostException ignore) {
    }
    // An unresolvable local host gives an empty string, never null.
    return inetAddress != null ? inetAddress.getHostName() : "";

  }

  /** Returns the current OS user name. */
  public static String currentUserName() {
    return System.getProperty("user.name");
  }

  /**
   * Submits a problem report by converting it to form params and invoking the
   * submission transport. When a callback is supplied, the submission runs
   * asynchronously on {@link TaskScheduler} and the callback is handed to the
   * submitter.
   *
   * @param data    report payload
   * @param url     submit URL; only its query is forwarded
   * @param pr     transport that performs the HTTP POST
   * @param prPrefs report preferences for PR e-mail / tracking
   * @param mmcAgent MMC transport
   * @param connection connector
   * @param isUserInitiated whether the report was initiated by the user
   *        (drives the {@code LAST_PR_RESULT} update)
   * @param callback completion callback handed to the submitter; selects
   *        asynchronous submission
   * @return the submission status for synchronous calls;
   *         {@code ASYNC} when a callback was supplied
   */
  public static OperationStatus sendReport(final ProblemReportData data, final String url,
      final ProblemReporterSubmitter pr, final SettingsStore2 prPrefs,
      final MmcTransport mmcAgent,
      final SecureSocketConnector.SocketConnectListener connection,
      final boolean isUserInitiated, final SimpleCallbackAPI<Object> callback) {
    // Params are built on the caller's thread, so the zip check and preference read happen before
    // any async hand-off.
    final Map<String, Object> formParams = ProblemReports.toFormParams(data,
        prPrefs);
    LOGGER.warn(
        "PR: sendProblemReport: formParams={}, hash={}, isUserInitiated={}, " + "has completion={}",
        LogUtils.maskSensitive(formParams),
        formParams.hashCode(), isUserInitiated, callback != null);

    URI finalUri = null;
    if (url != null) {
      try {
        finalUri = new URI(url);
      } catch (final URISyntaxException urive) {
        LOGGER.error("Invalid URI: {}", url);
        // A malformed URL fails at once without submitting; a null URL is allowed and sends no
        // query.
        return OperationStatus.FAILURE;
      }
    }

    // Capture the URI in a final local to be accessible from the task
    final URI targetUri = finalUri;

    // Results are wrapped in OperationStatus
    final OperationStatus[] statusHolder = new OperationStatus[] {OperationStatus.FAILURE};

    final Runnable sendTask = new Runnable() {
      @Override
      public void run() {
        // The PR send operation
        final String query = targetUri == null ? null : targetUri.getQuery();
        // The GUIDs are read when the task runs, so an async send picks up values current at that
        // moment.
        String ownerGuid = prPrefs.getStringValue(SettingKey.MMC_OWNER_GUID);
        String agentGuid = prPrefs.getStringValue(SettingKey.MMC_AGENT_GUID);
        statusHolder[0] = pr.sendReport(formParams, query,
            ownerGuid, agentGuid, prPrefs, mmcAgent, connection,
            isUserInitiated, callback);

        // Only user-initiated sends record LAST_PR_RESULT; the name of the returned status is
        // stored.
        if (isUserInitiated) {
          // Track the last problem report result
          prPrefs.setStringValue(SettingKey.LAST_PR_RESULT, statusHolder[0].name());
        }
      }
    };

    if (callback != null) {
      // Run asynchronously on the TaskScheduler
      TaskScheduler.INSTANCE.execute(sendTask);
      LOGGER.warn("PR: sendProblemReport: submitted to CTS, return ASYNC");
      // The caller gets ASYNC straight away; the real result reaches only the callback.
      return OperationStatus.ASYNC;
    } else {
      // No callback, execute synchronously
      sendTask.run();
      LOGGER.warn("sendpr: {}", statusHolder[0]);
      return statusHolder[0];
    }
  }

  /**
   * Convenience overload that, when asked to, supplies a {@link SimpleCallbackAPI}
   * with log-only behavior (no dialog).
   *
   * @param data    report payload
   * @param url     submit URL; only its query is forwarded
   * @param pr     transport that performs the HTTP POST
   * @param prPrefs report preferences for PR e-mail / tracking
   * @param mmcAgent MMC transport
   * @param connection connector
   * @param isUserInitiated whether the report was initiated by the user
   * @param async whether to submit asynchronously and log the result
   * @return the submission status, or {@code ASYNC} when submitted asynchronously
   */
  public static OperationStatus sendReportWithCallback(final ProblemReportData data, final String url,
      final ProblemReporterSubmitter pr, final SettingsStore2 prPrefs,
      final MmcTransport mmcAgent,
      final SecureSocketConnector.SocketConnectListener connection,
      final boolean isUserInitiated, final boolean async) {
    // When async is false no callback is created, which makes sendReport run synchronously.
    final SimpleCallbackAPI<Object> callback = !async ? null : new SimpleCallbackAPI<Object>() {
      @Override
      public void callback(final Object resp) {
        boolean status = false;
        // Only an HttpResponse with status 200 counts as success; any other object or code is
        // logged as FAILURE.
        if (resp instanceof HttpResponse && ((HttpResponse) resp).getStatusLine().getStatusCode() == 200) {
          status = true;
        }
        getLogger().warn(
            "sendpr: result={} {}", status ? OperationStatus.SUCCESS : OperationStatus.FAILURE,
            getLogger().isDebugEnabled() ? resp : "");
      }
    };
    return ProblemReports.sendReport(data, url, pr, prPrefs, mmcAgent, connection,
        isUserInitiated, callback);
  }

  /**
   * Builds a problem-report payload with an error zip from the supplied fields and
   * submits it, rolling the store-layer assembly ({@link ProblemReports#buildReport})
   * and delivery ({@link ProblemReports#sendReportWithCallback}) together.
   *
   * @param desc short description
   * @param moreInfo free-form more info
   * @param prPrefs report preferences
   * @param storeManager store storeManager
   * @param deviceIdentity diagnostics source
   * @param mmcAgent MMC transport
   * @param pr agent-routable report submitter
   * @param async whether to submit asynchronously and log the result
   * @return the submission status, or {@code ASYNC} when submitted asynchronously
   */
  public static OperationStatus submitReport(final String desc, final String moreInfo,
      final SettingsStore2 prPrefs, final StoreManager storeManager,
      final ProblemReportHost deviceIdentity, final MmcTransport mmcAgent,
      final ProblemReporterSubmitter pr, final boolean async) {
    // Null name and contact are auto-filled; the zip is always requested and tolerated on failure.
    final ProblemReportData data = ProblemReports.buildReport(true,null, null, desc, moreInfo, storeManager,
        deviceIdentity, prPrefs);
    // No URL, no connector and not user-initiated, so LAST_PR_RESULT is left untouched.
    return ProblemReports.sendReportWithCallback(data, null, pr, prPrefs, mmcAgent, null,
        false, async);
  }

  /** Problem report fields and an optional error zip path. */
  public static class ProblemReportData {
    /**
     * Public mutable fields; errorZipPath is set later by attachErrorZip.
     */
    public String name;
    public String email;
    public String description;
    public String moreInfo;
    public String errorZipPath;
    public String requestingUser;
    public boolean isCCPA;

    public ProblemReportData() {
    }

    /**
     * Constructor to initialize ProblemReportData with basic information.
     *
     * @param _useRName reporting user name.
     * @param _contactEmail contact e-mail.
     * @param _desc Problem description.
     * @param _moreinfo Additional information.
     */
    public ProblemReportData(String _useRName, String _contactEmail, String _desc,
        String _moreinfo) {
      this.name = _useRName;
      this.email = _contactEmail;
      this.description = _desc;
      this.moreInfo = _moreinfo;
    }
  }
}
