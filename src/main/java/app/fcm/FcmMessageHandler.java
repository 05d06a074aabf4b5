/*
 * Handles data maps from FCM push messages. A TASK_LIST entry is parsed as a JSON array of task
 * objects, and each task is dispatched by the first key it finds in the order SEND_PR, UPDATE_YML,
 * DISPLAY_NOTIFICATION. These keys lead to a problem report, a YAML config download or a user
 * notification. A SEND_YAML entry triggers a YAML download directly. In transactional mode the
 * first failed task stops the rest. The overrides and settings fields are not set by the
 * constructor, so they stay null unless assigned through the public fields.
 */
package app.fcm;

import com.velledex.agent.messaging.model.FcmMessageType;
import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.store.api.StoreManager;
import app.api.OperationStatus;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import agent.config.sync.ConfigRegistry;
import agent.config.sync.ConfigSyncTask;
import agent.console.MmcTransport;
import app.codec.JsonArray;
import app.codec.JsonObject;
import app.codec.JsonParser;
import app.codec.JsonValue;

import java.util.Map;

import org.slf4j.Logger;

/**
 * Service for handling a message from the FCM server
 */
public class FcmMessageHandler {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(FcmMessageHandler.class.getName());
    public JsonParser jsonParser;
    public SettingsStore2 properties;
    public StoreManager context;
    public ProblemReportHost sessionInfo;
    public MmcTransport overrides;
    public ProblemReporterSubmitter settings;
    public VpnBase eventLogger;

    public FcmMessageHandler(
            JsonParser jsonParser1,
            SettingsStore2 properties1,
            StoreManager context1,
            ProblemReportHost sessionInfo1,
            VpnBase eventLogger1) {
        this.jsonParser = jsonParser1;
        this.properties = properties1;
        this.context = context1;
        this.sessionInfo = sessionInfo1;
        this.eventLogger = eventLogger1;
    }

    /**
     * Substitutes the agent and owner GUIDs from the settings store into the description's
     * placeholders, changing prMsg itself, and returns the result. A null message gives null. The
     * description must be non-null, because replaceGuids calls contains on it.
     */
    public final String resolveDescription(PrMessage prMsg) {
        String prDescription = null;
        if (prMsg != null) {
            prMsg.replaceGuids(
                    this.properties.getStringValue(SettingKey.MMC_AGENT_GUID),
                    this.properties.getStringValue(SettingKey.MMC_OWNER_GUID)
            );
            prDescription = prMsg.getDescription();
        }
        return prDescription;
    }

    public final boolean sendUserMessage (UserMessage userMsg) {
        int msgIcon;
        int msgFlags;
        // On Apple platforms the icon comes from the iOS field; on other platforms both icon and
        // flags come from the Android fields.
        if (Platform.isApple()) {
            msgIcon = userMsg.getIconIos();
            msgFlags = userMsg.getIconAndroid();
        } else {
            msgIcon = userMsg.getIconAndroid();
            msgFlags = userMsg.getFlagsAndroid();
        }
        // Returns true whenever postNotificationWithIcon returns without throwing.
        this.eventLogger.postNotificationWithIcon(562319, userMsg.getTitle(), userMsg.getDescription(),
                msgIcon, msgFlags, userMsg.getPlaySound());
        return true;
    }

    public final boolean sendPr(PrMessage prMsg) {
        String prDescription = resolveDescription(prMsg);
        // Succeeds only when submitReport returns OperationStatus.SUCCESS; any other status gives
        // false.
        return ProblemReports.submitReport(
            prDescription, null,
            this.properties, this.context, this.sessionInfo,this.overrides, this.settings, false)
            == OperationStatus.SUCCESS;
    }

    public final boolean handleNewYaml(String yamlPath) {
        LOG.warn("handleNewYaml=" + yamlPath);
        boolean result = true;
        // Creates a task from the factory registered under OVERRIDE_ODB and casts it, so that
        // factory must produce a ConfigSyncTask. Settings are attached before the download, and
        // the overrides transport only when it is non-null.
        ConfigSyncTask configSyncTask = (ConfigSyncTask) ConfigRegistry.TASK_FACTORIES.get("OVERRIDE_ODB").create();
        configSyncTask.setRuntimeSettings(this.properties);
        if (overrides != null) {
            configSyncTask.setAppleYamlHandler(this.overrides);
        }
        // result starts as true, so the return value equals the download's result.
        result &= configSyncTask.downloadYamlFromS3 (yamlPath);
        return result;
    }

    public final boolean handleYamlMessage(YamlMessage yamlMsg) {
        return handleNewYaml(yamlMsg.getYamlPath());
    }

    /**
     * Processes the incoming taskArray contents by POJO-fying
     * each element.
     */
    public final void processTaskArray(boolean isTransactional, String taskList) {
        // Text that is not a JSON array throws RuntimeException here, before any task runs.
        JsonArray taskArray = jsonParser.parseArray(taskList);
        // Iterate through each element within the taskArray
        LOG.warn("FCM: taskArray count: {}", taskArray.size());
        for (int i = 0; i < taskArray.size(); i++) {
            // Each element must be a JSON object. An array or scalar element fails this cast with
            // ClassCastException, ending the loop in either mode.
            JsonObject taskObject = (JsonObject) taskArray.get(i);

            // Only the first key present is handled, so an element holding both SEND_PR and
            // DISPLAY_NOTIFICATION only sends the report.
            if (taskObject.hasField(MessageKey.SEND_PR.getKey())) {
                // Run the PR task
                LOG.warn("FCM:PR task");
                JsonValue prTask = taskObject.get(MessageKey.SEND_PR.getKey());
                if (!sendPr(new PrMessage(prTask))) {
                    LOG.warn("FCM: failed to send PR from FCM");
                    // Transactional mode drops the remaining tasks after the first failure;
                    // otherwise the loop moves on to the next element.
                    if (isTransactional) {
                        return;
                    }
                }
            } else if (taskObject.hasField(MessageKey.UPDATE_YML.getKey())) {
                LOG.warn("FCM:YML task");
                JsonValue yamlTask = taskObject.get(MessageKey.UPDATE_YML.getKey());
                if (!handleYamlMessage(new YamlMessage(yamlTask))) {
                    LOG.warn("FCM: failed to retrieve new YML");
                    if (isTransactional) {
                        return;
                    }
                }
            } else if (taskObject.hasField(MessageKey.DISPLAY_NOTIFICATION.getKey())) {
                LOG.warn("FCM:MSG task");
                JsonValue userMessageTask = taskObject.get(
                        MessageKey.DISPLAY_NOTIFICATION.getKey());
                if (!sendUserMessage(new UserMessage(userMessageTask))) {
                    LOG.warn("FCM: failed to send user message");
                    if (isTransactional) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Called when a incoming message from the FCM Server is received
     *
     * @param data data map with values received after push notification invoked
     * */
    public void onMessageReceived(Map<String, String> data) {
        if (data != null) {
            if (data.containsKey(MessageKey.TASK_LIST.getKey())) {
                // Boolean.parseBoolean gives false for a missing value or any text other than true
                // in any case, so non-transactional is the default.
                boolean isTransactional = Boolean.parseBoolean(
                        data.get(MessageKey.IS_TRANSACTIONAL.getKey()));
                String taskList = data.get(MessageKey.TASK_LIST.getKey());
                // This parse only feeds the log line, but malformed task lists throw here, before
                // processTaskArray parses the same text again.
                JsonArray taskArray = jsonParser.parseArray(taskList);
                LOG.warn("FCM: taskArray count: {}", taskArray.size());
                processTaskArray(isTransactional, taskList);
            } else if (data.containsKey(FcmMessageType.SEND_YAML.toString())) {
                LOG.warn("Received FCM to get the YAML from S3");
                String yamlPath = data.get(FcmMessageType.SEND_YAML.toString());
                LOG.info("yamlPath=" + yamlPath);
                handleNewYaml(yamlPath);
            }
        }
    }
}
