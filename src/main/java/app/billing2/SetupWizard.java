/*
 * Runs an ordered, configurable setup flow. Step definitions come from the wizard config, and the
 * keys of finished steps live in the settings store under SETUP_WIZARD_STEPS_COMPLETED, which the
 * static helpers read and edit. An instance keeps the index of the current step: getCurrentStep
 * skips steps that isStepComplete reports done, and performStep runs the step's action through a
 * wrapping handler that records completion, advances the index for OTP steps and decides when the
 * caller hears success. Platform subclasses supply the VPN, Wi-Fi, cellular and user-info prompts.
 * Auto activation shows a progress dialog that ends on a toggle from the connectivity listener or
 * after a scheduled timeout, and both paths go through the synchronized finishAutoActivation.
 */
package app.billing2;

import static app.settings.SettingKey.ACTIVATION_OTP_CODE;
import static app.settings.SettingKey.ACTIVATION_OTP_VERIFIED;
import static app.settings.SettingKey.ENABLED;
import static app.settings.SettingKey.LICENSE_ACTIVE;
import static app.settings.SettingKey.MSISDN;
import static app.settings.SettingKey.OTP_TERMS_AND_CONDITIONS_ACCEPTED;
import static app.settings.SettingKey.SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT;
import static app.settings.SettingKey.SETUP_WIZARD_NEEDS_PROBLEM_REPORT;
import static app.settings.SettingKey.SETUP_WIZARD_STEPS_COMPLETED;
import static app.settings.SettingKey.USERS_EMAIL;
import static app.settings.SettingKey.USERS_FULL_NAME;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.ManagedConfigurationConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.SetupInputConfig;
import com.velledex.common.config.SetupStepConfig;
import com.velledex.common.config.SetupStepConfig.SetupWizardStepAction;
import com.velledex.common.config.SetupStepConfig.StepPhase;
import com.velledex.common.config.SetupStepPermissionsConfig;
import com.velledex.common.config.SetupStepPermissionsConfig.SetupWizardPermissions;
import com.velledex.common.config.SetupWizardConfig;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.exceptions.OtherVpnRunningException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.LogUtils;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.activation.ActivationManager;
import app.activation.OtpClient;
import app.status.ActivationUi;
import app.status.PromptDialog;
import app.cache.store3.ResourceStore;
import app.account.lookup.VpnController;
import app.billing.product.ConnectivityListener;
import app.api.ConfigSource;
import app.api.FlagSetter;
import app.api.ReportingPreferences;
import agent.console.MmcClient;
import app.vpn.control.VpnBase;
import app.codec.JsonParser;
import app.settings.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Implements FlagSetter so that the connectivity listener it registers with in the constructor can
 * call onToggle on it.
 */
public abstract class SetupWizard implements FlagSetter {

	public static final Logger LOG = MoboLogger.INSTANCE.getLogger(SetupWizard.class.getSimpleName());
	public final SetupWizardConfig wizardConfig;
	/**
	 * Step definitions keyed by step key, read once from the config in the constructor; their
	 * count is the total that getCurrentStep and numStepsRemaining2 compare against.
	 */
	public final Map<String, SetupStepConfig> steps;
	public final ConnectivityListener autoActivationPolicy;
	public final SettingsStore2 store;
	public final VpnController activationService;
	public final ResourceStore activationSource;
	public final VpnBase vpnHelper;

	public final ConfigSource activationConfig;
	public final ReportingPreferences authListener;
	public final MmcClient licenseChecker;
	public final JsonParser billingHelper;
	/**
	 * Index into the configured steps. Only proceedToNextStep increments it, and getCurrentStep
	 * treats a value past the last index as the end of the wizard.
	 */
	public int currentStep;
	/**
	 * Set by showAutoActivationDialog and cleared by finishAutoActivation. It stops a second
	 * dialog from starting and makes finishing happen once.
	 */
	public boolean autoActivationPending = false;
	public ActivationUi dialogs;
	/**
	 * Handler saved by showAutoActivationDialog; finishAutoActivation calls it with true in place
	 * of an immediate success report.
	 */
	public SimpleCallbackAPI<Boolean> autoActivationCallback;
	/**
	 * Timeout task scheduled by showAutoActivationDialog; onToggle cancels it before finishing.
	 */
	public Scheduler.ScheduledTask autoActivationTask;
	public static boolean skipPermissions = false;
	/**
	 * Three-state flag read by isOtpStepComplete. TRUE marks the OTP step done. When a purchase
	 * step exists and is incomplete, null keeps the step not done and FALSE defers to the stored
	 * completion mark.
	 */
	public Boolean activationVerified = null;

	public OtpClient otpManager;
	public ActivationManager activationManager;

	/**
	 * Last map passed to setInputFields2, with every text already sanitized.
	 * validateActivationInput2 and requestActivationInvite throw IllegalStateException while it is
	 * null, and clearInputFields resets it.
	 */
	public Map<String, Labeled> inputFields;

	/**
	 * Lets the caller mark permissions the platform will never prompt for; getPermissionsToRequest
	 * then keeps those only if they are required to proceed.
	 */
	public interface PermissionFilter {
		public boolean isNeverPrompt(SetupStepPermissionsConfig.SetupWizardPermissions permission);
	}

	/**
	 * Platform prompt hooks. performStep hands each one its wrapping handler, so a true result
	 * there may record the step and report success to the caller.
	 */
	public abstract void promptVpn(final SimpleCallbackAPI<Boolean> resultHandler);
	/**
	 * OtherVpnRunningException is handled by both callers: isStepComplete treats the step as not
	 * done, and performStep prompts as if no VPN were active.
	 */
	public abstract boolean isVpnActive() throws OtherVpnRunningException;
	public abstract void promptWifi(SimpleCallbackAPI<Boolean> resultHandler);
	public abstract boolean isWifiConnected();
	public abstract void optimizeCellular(SimpleCallbackAPI<Boolean> resultHandler);
	public abstract boolean isCellularOptimized();
	public abstract void collectUserInfo(SimpleCallbackAPI<Boolean> resultHandler);
    /**
     * Called from performStep's handler after an OTP code is verified, before the step is marked
     * complete and the index advances.
     */
    public abstract void onPrereqPhaseDone();

	/**
	 * Returns true only when the config has a PREREQ step and the first such key is not yet in the
	 * completed set. With no PREREQ step it returns false.
	 */
	public static boolean needsPrereqPhase(final SettingsStore2 store) {
		final String key = getPrereqStepKey();
		if (key != null) {
			boolean isStepComplete = isStepCompleted(store, key);
			boolean result = !isStepComplete;
			LOG.warn("setupwizard: needsSetupPrereqPhase: result={}" + " key={}" + " isStepComplete={}", result, key, isStepComplete);
			return result;
		} else {
			LOG.warn("setupwizard: needsSetupPrereqPhase: false key=null");
			return false;
		}
	}

	/**
	 * Registers itself as the listener's flag setter and starts at index 0. dialogs stays null
	 * until setDialogs is called.
	 */
	public SetupWizard(
			final SetupWizardConfig setupWizardConfig,
			final SettingsStore2 store2,
			final ResourceStore activationSource2,
			final VpnController activationService2,
			final ConfigSource conf,
			final ReportingPreferences authListener,
			final ConnectivityListener autoActivationPolicy,
		    final MmcClient licenseChecker,
		    final JsonParser billingHelper,
		    final VpnBase vpnHelper)
	{
		this.wizardConfig = setupWizardConfig;
		this.steps = setupWizardConfig.getSteps();
		this.store = store2;
		this.activationSource = activationSource2;
		this.activationService = activationService2;
		this.activationConfig = conf;
		this.authListener = authListener;
		this.autoActivationPolicy	= autoActivationPolicy;
		this.licenseChecker = licenseChecker;
		this.billingHelper = billingHelper;
		this.vpnHelper = vpnHelper;
		autoActivationPolicy.setFlagSetter(this);

		currentStep = 0;
		LOG.warn("SetupWizard: first step: {}", currentStep);
	}

	/**
	 * Both the email and the full name must be non-null and non-empty. An email alone, or a stored
	 * name of length 0, gives false.
	 */
	public static boolean isUserInfoComplete(SettingsStore2 store) {
		final String email = store.getStringValue(USERS_EMAIL);
		if (email != null
				&& 0 < email.length()) {
			String fullName = store.getStringValue(USERS_FULL_NAME);
			if (fullName != null
					&& 0 < fullName.length()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delegates storage to ActivationManager.saveActivationInput; setInputFields2 calls it for
	 * ACTIVATION_LINK steps.
	 */
	public static void saveActivationLink(SettingsStore2 store, String activationLink) {
		ActivationManager.saveActivationInput(store, activationLink);
	}

	/**
	 * Linear scan that returns true at the first step whose action matches by identity. A null
	 * config or a null step map gives false.
	 */
	public static boolean hasStepWithAction(
			SetupWizardStepAction activate, SetupWizardConfig config) {
		if (config != null) {
			Map<String, SetupStepConfig> steps = config.getSteps();
			if (steps != null) {
				for (Map.Entry<String, SetupStepConfig> entry : steps.entrySet()) {
					if (entry.getValue().getStepAction() == activate) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reads the global config singleton, not an instance's config; isWizardCompleted2 asks the
	 * same question of the instance's own config and store.
	 */
	public static boolean isWizardCompletedInStore(SettingsStore2 store) {
		return MoboConfigInstance.get().getGlobal().getSetupWizardConfig().isWizardCompleted(store);
	}

	/**
	 * When the wizard is not yet complete, each configured key is added to the completed set one
	 * at a time; the final log line is written either way.
	 */
	public static void markAllStepsCompleted(SettingsStore2 store) {
		SetupWizardConfig wizardConfig = MoboConfigInstance.get().getGlobal().getSetupWizardConfig();
		if (!wizardConfig.isWizardCompleted(store)) {
			Set<String> steps = wizardConfig.getSteps().keySet();
			for (String key : steps) {
				LOG.warn("setupwizard: updateAllStepsComplete adding to steps completed, key={}", key);
				store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
			}
		}
		LOG.warn("setupwizard: completedAllSteps");
	}

	/**
	 * An empty set gives false before membership is checked. For example, with completed
	 * {"a","b"}, key "b" gives true and "c" gives false.
	 */
	public static boolean isStepCompleted(final SettingsStore2 store, final String key) {
		Set<String> keys = store.getStringSetValue(SETUP_WIZARD_STEPS_COMPLETED);
		boolean result = !keys.isEmpty() && keys.contains(key);
		LOG.warn("isStep {} Complete: {}", key, result);
		return result;
	}

	/**
	 * Asks for user info only when some step has COLLECT_USER_INFO; otherwise it returns false
	 * whatever email and name are stored.
	 */
	public static boolean needsUserInfo(SettingsStore2 store) {
		if (hasUserInfoStep()) {
			boolean userInfoComplete = isUserInfoComplete(store);
			return !userInfoComplete;
		} else {
			return false;
		}
	}

	/**
	 * Static bridge that the anonymous handler in performStep uses to reach the final
	 * isStepComplete.
	 */
	public static boolean checkStepComplete(SetupWizard that, SetupStepConfig step, String key) {
		return that.isStepComplete(step, key);
	}

	/**
	 * Resolves the action's key from the global config. The key is added only when the store
	 * returned a completed set; a null set is logged and nothing is written.
	 */
	public static void markStepCompleted(final SetupWizardStepAction action, final SettingsStore2 store2) {
		final String key = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getKeyForActionOrNull(action);
		Set<String> completedKeys = store2.getStringSetValue(SETUP_WIZARD_STEPS_COMPLETED);
		if (completedKeys != null) {
			store2.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
		} else {
			LOG.warn("WIZ: cannot add key to completed steps: key={} completedKeys=null", key);
		}
	}

	public static void markPurchaseCompleted(final SettingsStore2 store2) {
		markStepCompleted(SetupWizardStepAction.PURCHASE, store2);
	}

	/**
	 * Inverse of markStepCompleted, with the same guard: a null completed set is logged and
	 * nothing is removed.
	 */
	public static void unmarkStepCompleted(final String key, final SettingsStore2 store2) {
		Set<String> completedKeys = store2.getStringSetValue(SETUP_WIZARD_STEPS_COMPLETED);
		if (completedKeys != null) {
		    store2.removeStringSetValue(SETUP_WIZARD_STEPS_COMPLETED, key);
		} else {
			LOG.warn("WIZ: cannot remove key from completed steps: key={} completedKeys=null", key);
		}
	}

	/**
	 * Returns the first key, in the map's iteration order, whose phase is PREREQ, or null when
	 * there is none. That order decides which PREREQ step needsPrereqPhase checks.
	 */
	public static String getPrereqStepKey() {
		final Map<String, SetupStepConfig> steps = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getSteps();
		String result = null;
		for (final String key : steps.keySet()) {
			final SetupStepConfig step = steps.get(key);
			if (step.getPhase().equals(StepPhase.PREREQ)) {
				result = key;
				break;
			}
		}

		return result;
	}

	public static void unmarkPurchaseCompleted(final SettingsStore2 store2) {
		unmarkStep(SetupWizardStepAction.PURCHASE, store2);
	}

	/**
	 * Throws NotFoundException when no step has PURCHASE; completePurchaseStep catches it.
	 */
	public static SetupStepConfig getPurchaseStep() throws NotFoundException {
		return getStepForAction(SetupWizardStepAction.PURCHASE);
	}

	/**
	 * Logs an error and changes nothing when the config has no step for the action.
	 */
	public static void unmarkStep(final SetupWizardStepAction action, final SettingsStore2 store2) {
		final String key = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getKeyForActionOrNull(action);
		if (key != null) {
			LOG.warn("WIZ: removing step from completed steps: action={} key={}", action, key);
			unmarkStepCompleted(key, store2);
		} else {
			LOG.error("WIZ: cannot remove step: action={} key=null", action);
		}
	}

	/**
	 * Collects permissions from every REQUEST_PERMISSION step in config iteration order.
	 * Duplicates across steps are kept.
	 */
	public static List<SetupWizardPermissions> getPermissionsToRequest(final boolean onlyRequired, PermissionFilter filter) {
		List<SetupWizardPermissions> permissions = new ArrayList<SetupWizardPermissions>();
		SetupWizardConfig setupWizardConfig = MoboConfigInstance.get().getGlobal().getSetupWizardConfig();
		for (String key : setupWizardConfig.getSteps().keySet()) {
			SetupStepConfig setupStep = setupWizardConfig.getSteps().get(key);
			if (setupStep.getStepAction() == SetupWizardStepAction.REQUEST_PERMISSION) {
				for (SetupStepPermissionsConfig permissionConfig : setupStep.getPermissionsConfigs()) {
					boolean isNeverPrompt = filter.isNeverPrompt(permissionConfig.getPermissionAsSetupWizardPermission());
					boolean isRequiredToProceed = permissionConfig.isRequiredToProceed();
					LOG.debug("WIZ:PERM: getSetupWizPermissions: permission={}, onlyRequired={}, isNeverPromptPermission={}, isRequiredToProceed={}",
							permissionConfig.getPermission(),
							onlyRequired,
							isNeverPrompt,
							isRequiredToProceed);
					// When onlyRequired is set or the filter reports never-prompt, only
					// permissions required to proceed are kept; otherwise every permission is
					// kept. For example, an optional permission is kept with onlyRequired=false
					// and no never-prompt, and dropped with onlyRequired=true.
					if (onlyRequired || isNeverPrompt) {
						if (permissionConfig.isRequiredToProceed()) {
							permissions.add(permissionConfig.getPermissionAsSetupWizardPermission());
						}
					} else {
						permissions.add(permissionConfig.getPermissionAsSetupWizardPermission());
					}
				}
			}
		}
		return permissions;
	}

	/**
	 * Returns the first step whose action equals the argument. Steps with a null action just fail
	 * the comparison, because equals is called on the argument.
	 */
	public static SetupStepConfig getStepForAction(SetupWizardStepAction action) throws NotFoundException {
		Collection<SetupStepConfig> values = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getSteps().values();
		for (SetupStepConfig stepConfig : values) {
			if (action.equals(stepConfig.getStepAction())) {
				return stepConfig;
			}
		}
		throw new NotFoundException("No step for action=" + action);
	}

	public static boolean hasUserInfoStep() {
		SetupWizardConfig setupWizardConfig = MoboConfigInstance.get().getGlobal().getSetupWizardConfig();
		return hasStepWithAction(SetupWizardStepAction.COLLECT_USER_INFO, setupWizardConfig);
	}

	/**
	 * Purchase counts as done only when the license is active and the key is also in the completed
	 * set; either one alone gives false.
	 */
	public boolean isPurchaseComplete(final String key) {
		return store.getBooleanValue(LICENSE_ACTIVE) && isStepMarkedComplete(key);
	}

	/**
	 * Uses the throttled OTP request, unlike submitMsisdn, which calls requestOtpAsync.
	 */
	public void resendOtp(SimpleCallbackAPI<Boolean> resultHandler, final SetupStepConfig step) {
		getOtpManager().requestOtpThrottled(resultHandler, step.getOtpBillingMethod());
	}

	/**
	 * Marks the key at the current index, so it must run before proceedToNextStep. performStep's
	 * handler keeps that order.
	 */
	public void markCurrentStepCompleted() {
		final String currentStepKey = wizardConfig.getKey(currentStep);
		LOG.warn("setupwizard: setCurrentStepCompleted: adding to steps completed, key={} currentStep={}", currentStepKey, currentStep);
		store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, currentStepKey);
	}
	
	/**
	 * Synchronized and guarded by the pending flag, so a timeout and an onToggle racing each other
	 * finish once. The first caller hides the progress, calls the saved handler with true and
	 * advances the index; later callers get false.
	 */
	public final synchronized boolean finishAutoActivation() {
		if (autoActivationPending) {
			autoActivationPending = false;
			dialogs.hideProgress();
			autoActivationCallback.callback(true);
			proceedToNextStep();
			return true;
		} else {
			return false;
		}
	}

	public void setDialogs(ActivationUi dialogs) {
		this.dialogs = dialogs;

	}

	/**
	 * Returns true when the activation manager reports invalid input for this action or the
	 * resource is not cached (queried with null). It returns false only when the input is valid
	 * and the resource is cached.
	 */
	public boolean isStepEnabled(String stepAction) {
		boolean result ;
		boolean hasInvalidInput = getActivationManager().isInvalidInput(stepAction);
		boolean resourceCached = activationSource.isResourceCached(null);
		if (hasInvalidInput || !resourceCached) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns without storing anything when the step has no input config. Otherwise it sanitizes
	 * each field's text in place, keeps the map for later validation, and persists the values the
	 * step's action needs.
	 */
	public void setInputFields2(SetupStepConfig step, Map<String, Labeled> fields) {

		if (step.getInputConfig() == null) {
			return;
		}

		for (Map.Entry<String, Labeled> entry : fields.entrySet()) {
			Labeled labeled = entry.getValue();
			String text = labeled.getText();
			String sanitizedInput = StringUtils.sanitize(text);
			labeled.setText(sanitizedInput);
		}

		this.inputFields = fields;

		// Each branch reads its field by name and needs it to be present. The OTP fields are keyed
		// by the enum constant names.
		if (step.getStepAction() == SetupWizardStepAction.ACTIVATION_LINK) {
			Labeled activationLabeled = fields.get("activationLink");
			String activationLink = activationLabeled.getText();
			saveActivationLink(store, activationLink);
		} else if (step.getStepAction() == SetupWizardStepAction.OTP_VERIFICATION_MSISDN) {
			Labeled subscriberMsisdnLabeled = fields.get(SetupInputConfig.SetupInputConfigField.SUBSCRIBER_MSISDN.name());
			String subscriberMsisdn = subscriberMsisdnLabeled.getText();
			store.setStringValue(MSISDN, subscriberMsisdn);
			Labeled termsAndConditionsLabeled = fields.get(SetupInputConfig.SetupInputConfigField.OTP_TERMS_AND_CONDITIONS.name());
			String termsAndConditionsAccepted = termsAndConditionsLabeled.getText();
			// Only the exact text "true" counts as accepted; "TRUE" or "yes" store false.
			store.setBooleanValue(OTP_TERMS_AND_CONDITIONS_ACCEPTED, "true".equals(termsAndConditionsAccepted));
		} else if (step.getStepAction() == SetupWizardStepAction.OTP_VERIFICATION_CODE) {
			Labeled otpCodeLabeled = fields.get(SetupInputConfig.SetupInputConfigField.SUBSCRIBER_OTP_CODE.name());
			String otpCode = otpCodeLabeled.getText();
			store.setStringValue(ACTIVATION_OTP_CODE, otpCode);
		}
	}

	public boolean isWizardCompleted2() {
		return wizardConfig.isWizardCompleted(store);
	}

	/**
	 * Starts auto activation only when the policy is active and none is pending; otherwise it
	 * returns false. performStep's handler takes false as the cue to report success itself, and
	 * true as a sign that finishAutoActivation will report it later.
	 */
	public boolean showAutoActivationDialog(SimpleCallbackAPI<Boolean> resultHandler) {
		boolean result = false;
		if (autoActivationPolicy.isActive() &&
				!autoActivationPending) {
			LOG.warn("WIZ: showing auto activation dialog, currentStep={}",currentStep);
			dialogs.showProgress();
			autoActivationPending = true;
			autoActivationCallback = resultHandler;
			// Fixed 10-second timeout. When it fires with capture off, the pending activation is
			// finished anyway, and SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT records that it ended by
			// timeout.
			final long timeoutMs = 10000;
			autoActivationTask = TaskScheduler.INSTANCE.scheduleAfter(new Runnable() {
				@Override
				public void run() {
					// With capture enabled the timeout does nothing and the dialog waits for
					// onToggle. tryFinishAutoActivation returns false if onToggle already
					// finished, so the timeout flag is not set in that case.
					if (!activationService.isCaptureEnabled() && tryFinishAutoActivation(SetupWizard.this)) {
						store.setBooleanValue(SETUP_WIZARD_AUTO_ACTIVATION_TIMEOUT, true);
						LOG.warn("WIZ: hiding auto activation dialog after timeout");
					}
				}	
			}, timeoutMs);
			result = true;
		}
		return result;
	}

	/**
	 * Static bridge used from the anonymous timeout task.
	 */
	public static boolean tryFinishAutoActivation(SetupWizard that) {
		return that.finishAutoActivation();
	}

	/**
	 * Static bridge used by getActivationManager's list initializer.
	 */
	public static ReportingPreferences getAuthListener(SetupWizard that) {
		return that.authListener;
	}
	
	/**
	 * The base version throws IllegalStateException, and performStep reaches it for
	 * REQUEST_PERMISSION steps, so configs with such steps need a subclass that provides it.
	 */
	public void requestPermission(SimpleCallbackAPI<Boolean> inputFieldsCallback, SetupStepConfig step) {
		throw new IllegalStateException("Should be overidden by platform specific setup wiz");
	}
	public boolean getPermissionsFlag() {
		return true;
	}


	/**
	 * Needs the fields stored by setInputFields2 (otherwise IllegalStateException) with an
	 * "activationLink" entry. Blank input goes to doAuthActivation2 with an empty map and no
	 * progress dialog. Non-blank input shows progress first and passes the stored fields.
	 */
	public final void validateActivationInput2(final SimpleCallbackAPI<Boolean> resultHandler) {
		String activationInput;
		if (inputFields == null) {
			throw new IllegalStateException("inputFields is NULL. Make sure to call setInputFields() before performStep() is called");
		}

		activationInput = inputFields.get("activationLink").getText();

		if (StringUtils.isBlank(activationInput)) {
			LOG.warn("Auth: validateActivationInput() key from input field is empty");
			Map<String, Labeled> inputF = new HashMap<String, Labeled>();
			getActivationManager().doAuthActivation2(inputF, true, resultHandler);
			return;
		}
		LOG.warn("Auth: validateActivationInput() validating input form. Activation link={}", LogUtils.maskSensitive(activationInput));
		dialogs.showProgress();
		getActivationManager().doAuthActivation2(inputFields, true, resultHandler);
	}

	/**
	 * Runs verification asynchronously. On true, performStep's handler sets
	 * ACTIVATION_OTP_VERIFIED, runs the prereq hook, marks the step and advances.
	 */
	public void submitOtpCode(final SimpleCallbackAPI<Boolean> resultHandler, final SetupStepConfig step) {
		getOtpManager().verifyOtpAsync(resultHandler, step.getOtpBillingMethod());
	}

	/**
	 * Checks in order: verified in memory or in the store, no purchase step, purchase done, then
	 * the activationVerified tri-state. For example, with a purchase step, an inactive license and
	 * activationVerified FALSE, the result is whether the key itself is in the completed set.
	 */
	public boolean isOtpStepComplete(final String key) {
		boolean result;
		if (activationVerified == Boolean.TRUE || store.getBooleanValue(ACTIVATION_OTP_VERIFIED)) {
			result = true;
		} else {
			// without a purchase step the otp step is always done
			final String purchaseKey = wizardConfig.getKeyForActionOrNull(SetupWizardStepAction.PURCHASE);
			if (purchaseKey == null) {
				result = true;
			}
			else if (isPurchaseComplete(purchaseKey)) {
				// a completed purchase step counts as completed otp verification
				result = true;
			} else {
				// while the verification state is unknown the step is not done
				if (activationVerified == null) {
					result = false;
				} else {
					result = isStepMarkedComplete(key);
				}
			}
		}
		return result;
	}

	public boolean isPermissionStepComplete(String key) {
		boolean temporaryLicenseActive = true;
		Asserts.assertWithMessage(false, "Should be implemented OS-specific");
		return temporaryLicenseActive;
	}

	public boolean isAutoActivationShowing() {
		return autoActivationPending;
	}

	/**
	 * Steps shown before the licensed UI need an explicit completion mark first. Several branches
	 * below also write the key into the completed set, so calling this can change what
	 * numStepsRemaining2 and isWizardCompleted2 return.
	 */
	public final boolean isStepComplete(final SetupStepConfig step, final String key) {

		if (step.isDisplayBeforeLicensedUI() && !isStepMarkedComplete(key)) {
			return false;
		}

		boolean result = false;
		final SetupWizardStepAction action = step.getStepAction();

		// When a managed configuration supplies an activation value, every action except
		// ACTIVATION_LINK counts as done and is recorded. ACTIVATION_LINK still goes through its
		// own check.
		if (SetupWizardStepAction.ACTIVATION_LINK != action &&
				ManagedConfigurationConfig.isEnabledAndHasActivationValue(activationConfig)) {
			store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
			result = true;
		} else {
			switch(action){
			case REQUEST_PERMISSION:
				result = isPermissionStepComplete(key);
				if (result) {
					LOG.warn("WIZ: isStepComplete adding key={} for REQUEST_PERMISSION action", key);
					store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
				}
				break;
			case ACTIVATION_LINK:
				final ActivationManager authManager = getActivationManager();
				// Done only when no activation input is pending and the manager is registered. For
				// example, a registered manager with input still stored gives false.
				final boolean isActivationInputEmpty = !authManager.hasActivationInput();
				final boolean isAuthManagerRegistered = authManager.isRegistered();

				LOG.info("isStepComplete isActivationInputEmpty={} isAuthManagerRegistered={}",
						isActivationInputEmpty,
						isAuthManagerRegistered);

				if (isActivationInputEmpty && isAuthManagerRegistered) {
					LOG.warn("SETUP_WIZARD_STEPS_COMPLETED: isStepComplete adding key={} for ACTIVATION_LINK", key);
					store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
					result = true;
				} else {
					result = false;
				}
				break;
			case PROMPT_VPN:
				try {
					// Needs both an active VPN and an existing completion mark. A VPN turned on
					// outside the wizard without the mark leaves the step incomplete.
					if (isVpnActive()) {
						if (isStepMarkedComplete(key)) {
							LOG.warn("SETUP_WIZARD_STEPS_COMPLETED: isStepComplete adding key={} for PROMPT_VPN", key);
							store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
							result = true;
						}
					}
				} catch (final OtherVpnRunningException e) {
					// another VPN is running: the step is not complete
				}
				break;
			case PROMPT_WIFI:
				final boolean isWifiPromptSatisfied = isWifiPromptSatisfied();
				if (isWifiPromptSatisfied) {
					LOG.warn("SETUP_WIZARD_STEPS_COMPLETED: isStepComplete adding key={} for PROMPT_WIFI", key);
					store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
					result = true;
				} else {
					result = false;
				}
				break;
			// OPTIMIZE_CELLULAR and COLLECT_USER_INFO are judged from live state and are not
			// written to the completed set here.
			case OPTIMIZE_CELLULAR:
				result = isCellularOptimized();
				break;
			case COLLECT_USER_INFO:
				result = isUserInfoDone();
				break;
			// These rely only on the stored mark, which performStep writes up front for NO_ACTION
			// and leaves to other code for CHECK_CARRIER.
			case NO_ACTION:
			case CHECK_CARRIER:
				result = isStepMarkedComplete(key);
				break;
			case PURCHASE:
				result = isPurchaseComplete(key);
				break;
			case OTP_VERIFICATION_IS_SUBSCRIBER:
			case OTP_VERIFICATION_MSISDN:
			case OTP_VERIFICATION_CODE:
				result = isOtpStepComplete(key);
				break;
			// In this switch, unlisted actions such as REQUEST_ACTIVATION_INVITE and
			// OTP_VERIFICATION_RESEND never count as complete, so getCurrentStep stops at them.
			default:
				result = false;
				break;
			}
		}
		return result;
	}

	public boolean isStepMarkedComplete(final String key) {
		return isStepCompleted(store, key);
	}

	public boolean isUserInfoDone() {
		return isUserInfoComplete(store);
	}
	public boolean isWifiPromptSatisfied() {
		return isWifiConnected();
	}

	/**
	 * Cancels the pending timeout first, so it cannot fire after this toggle, then finishes auto
	 * activation if one is pending.
	 */
	@Override
	public void onToggle(boolean enabled) {
		if (autoActivationTask != null) {
			autoActivationTask.cancel();
		}
		if (finishAutoActivation()) {
			LOG.warn("WIZ: hiding auto activation dialog after successful activation");
		}
	}

	/**
	 * Total configured steps minus the size of the completed set. For example, 5 steps with 3 keys
	 * stored gives 2.
	 */
	public int numStepsRemaining2() {
		Set<String> keys = store.getStringSetValue(SETUP_WIZARD_STEPS_COMPLETED);
		int totalSteps = steps.size();
		int completed = keys.size();
		LOG.warn("WIZ: numStepsRemaining() totalSteps={}, completed={}", totalSteps, completed);
		return totalSteps - completed;
	}

	/**
	 * Only sets a flag for a later problem-report upload when the config asks for one; it never
	 * clears the flag.
	 */
	public void onWizardCompleted() {
		final boolean needsReport = wizardConfig.getShouldUploadProblemReportOnWizardCompletion();
		LOG.info("onWizardCompleted shouldUploadProblemReportOnWizardCompletion={}", needsReport);
		if (needsReport) {
			store.setBooleanValue(SETUP_WIZARD_NEEDS_PROBLEM_REPORT, true);
		}
	}

	/**
	 * The key comes from the current index, not from the step argument, so the step passed in has
	 * to be the one at currentStep, as returned by getCurrentStep.
	 */
	public void performStep(final SetupStepConfig step, final SimpleCallbackAPI<Boolean> resultHandler) {
		final SetupWizardStepAction action = step.getStepAction();
		final String key = wizardConfig.getKey(currentStep);
		// these actions record their completion elsewhere; all others are recorded up front
		if (!SetupWizardStepAction.PROMPT_VPN.equals(action)
				&& !SetupWizardStepAction.CHECK_CARRIER.equals(action)
				&& !SetupWizardStepAction.ACTIVATION_LINK.equals(action)
				&& !SetupWizardStepAction.REQUEST_PERMISSION.equals(action)
				&& !SetupWizardStepAction.OTP_VERIFICATION_MSISDN.equals(action)
				&& !SetupWizardStepAction.OTP_VERIFICATION_CODE.equals(action)) {
			LOG.warn("SETUP_WIZARD_STEPS_COMPLETED: performStep adding key={} for action={}", key, action);
			store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
		}
		// Wraps the caller's handler. On false it forwards false. On true it applies
		// action-specific bookkeeping, then decides whether the caller hears true now, later from
		// auto activation, or not at all.
		final SimpleCallbackAPI<Boolean> preResultHandler = new SimpleCallbackAPI<Boolean>() {
			@Override
			public void callback(Boolean param) {
				LOG.debug("WIZ: performStep.preResultHandler.callback() step={}, key={}, param={}, currentStep={}",
						step, key, param, currentStep);
				if (param) {
					// ENABLED is written only while it is false.
					if (action == SetupWizardStepAction.PROMPT_VPN && !store.getBooleanValue(ENABLED)) {
						LOG.warn("WIZ: performStep.preResultHandler.callback() step={}, key={}, currentStep={}, setting ENABLED=true",
								step, key, currentStep);
						store.setBooleanValue(ENABLED, true);
					} else if (action == SetupWizardStepAction.OTP_VERIFICATION_CODE) {
						store.setBooleanValue(ACTIVATION_OTP_VERIFIED, true);
						onPrereqPhaseDone();
						markCurrentStepCompleted();
						proceedToNextStep();
					} else if (action == SetupWizardStepAction.OTP_VERIFICATION_MSISDN) {
						markCurrentStepCompleted();
						proceedToNextStep();
					}
					// Example: with one step remaining, a successful non-VPN step reports true
					// only if isStepComplete agrees and no auto activation dialog takes over; if
					// the step is not complete, the caller gets no callback. A PROMPT_VPN step
					// takes this branch only once the whole wizard is complete.
					if (numStepsRemaining2() <= 1 && (action != SetupWizardStepAction.PROMPT_VPN || isWizardCompleted2())) {
						// with at most one step left, report success only for a complete step without auto activation dialog
						if (checkStepComplete(SetupWizard.this, step, key) && !showAutoActivationDialog(resultHandler)) {
							resultHandler.callback(true);
						}
						return;
					}
					// With more than one step left, or for a PROMPT_VPN step while the wizard is
					// unfinished, success is reported directly.
					resultHandler.callback(true);
					return;
				}
				resultHandler.callback(false);
			}
		};
		switch (action) {
		case PROMPT_VPN:
			// An already active VPN records the key and succeeds without a prompt. Another running
			// VPN leads to the prompt, just like an inactive one.
			try {
				if (isVpnActive()) {
					LOG.warn("SETUP_WIZARD_STEPS_COMPLETED: performStep adding key={} for PROMPT_VPN", key);
					store.setStringIfChanged(SETUP_WIZARD_STEPS_COMPLETED, key);
					preResultHandler.callback(true);
				} else {
					promptVpn(preResultHandler);
				}
			} catch (final OtherVpnRunningException e) {
				promptVpn(preResultHandler);
			}
			break;
		case PROMPT_WIFI:
			promptWifi(preResultHandler);
			break;
		case OPTIMIZE_CELLULAR:
			optimizeCellular(preResultHandler);
			break;
		case NO_ACTION:
			performNoActionStep(step, preResultHandler);
			break;
		case COLLECT_USER_INFO:
			collectUserInfo(preResultHandler);
			break;
		case ACTIVATION_LINK:
			validateActivationInput2(preResultHandler);
			break;
		case REQUEST_ACTIVATION_INVITE:
			requestActivationInvite(preResultHandler);
			break;
		// The base checkCarrier never calls the handler, so the caller hears nothing unless a
		// subclass overrides it.
		case CHECK_CARRIER:
			checkCarrier(preResultHandler);
			break;
		case PURCHASE:
			completePurchaseStep(preResultHandler);
			break;
		case REQUEST_PERMISSION:
			requestPermission(preResultHandler, step);
			break;
		case OTP_VERIFICATION_IS_SUBSCRIBER:
			completeOtpSubscriberStep(preResultHandler, step);
			break;
		case OTP_VERIFICATION_MSISDN:
			submitMsisdn(preResultHandler, step);
			break;
		case OTP_VERIFICATION_CODE:
			submitOtpCode(preResultHandler, step);
			break;
		case OTP_VERIFICATION_RESEND:
			resendOtp(preResultHandler, step);
			break;
		// Actions without a case here throw IllegalStateException, so the config can only use the
		// listed actions.
		default:
			throw new IllegalStateException("stepAction not supported=" + action);
		}
	}

	/**
	 * Only advances the index. It neither records completion nor checks the bound; getCurrentStep
	 * handles the bound by throwing NotFoundException past the last step.
	 */
	public void proceedToNextStep() {
		LOG.warn("proceedToNextStep");
		++currentStep;
	}

	/**
	 * PREREQ steps defer to completePrereqStep. Other steps advance and report true at once.
	 */
	public final void performNoActionStep(final SetupStepConfig step, final SimpleCallbackAPI<Boolean> resultHandler) {
		LOG.warn("performNoActionStep");
		if (step.getPhase().equals(StepPhase.PREREQ)) {
			completePrereqStep(resultHandler);
		} else {
			proceedToNextStep();
			resultHandler.callback(true);
		}
	}

	/**
	 * Needs an "activationInvite" field from setInputFields2. Blank input shows an invalid-input
	 * prompt whose dismissal reports false, or reports false at once when no dialogs are set.
	 * Otherwise the manager requests an activation link and reports through the handler.
	 */
	public final void requestActivationInvite(final SimpleCallbackAPI<Boolean> resultHandler) {

		String activationInput;
		if (inputFields == null) {
			throw new IllegalStateException("inputFields is NULL. Make sure to call setInputFields() before performStep() is called");
		}

		activationInput = inputFields.get("activationInvite").getText();

		if (StringUtils.isBlank(activationInput)) {
			LOG.warn("Auth: request activation invite input is empty");

			if (dialogs != null) {
				String title = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteInputInvalidTitle.name());
				String message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteInputInvalidMessage.name());
				PromptDialog prompt = new PromptDialog(title, message, new SimpleCallbackAPI<Void>() {

					@Override
					public void callback(Void param) {
						resultHandler.callback(false);
					}

				});
				dialogs.showPrompt(prompt);
			} else {
				resultHandler.callback(false);
			}

			return;
		}
		
		getActivationManager().requestActivationLink(activationInput, resultHandler);

	}

	/**
	 * Requests an OTP without throttling. On true, performStep's handler marks the MSISDN step and
	 * advances.
	 */
	public void submitMsisdn(final SimpleCallbackAPI<Boolean> resultHandler, final SetupStepConfig step) {
		getOtpManager().requestOtpAsync(resultHandler, step.getOtpBillingMethod());
	}

	// no carrier check by default
	public void checkCarrier(final SimpleCallbackAPI<Boolean> resultHandler) {
	}

	/**
	 * Advances and reports success at once, with no check of subscriber state.
	 */
	public final void completeOtpSubscriberStep(final SimpleCallbackAPI<Boolean> resultHandler, final SetupStepConfig step) {

		proceedToNextStep();
		resultHandler.callback(true);
	}

	/**
	 * Looks one step ahead. If there is no next step, or the next one is also PREREQ, it advances
	 * and reports true. If the next step leaves the PREREQ phase, it reports false without
	 * advancing. For example, at index 0 with step 1 in a later phase, the handler gets false and
	 * the index stays 0.
	 */
	public final void completePrereqStep(final SimpleCallbackAPI<Boolean> resultHandler){
		SetupStepConfig nextStep = wizardConfig.getStep(currentStep + 1);
		if (nextStep == null || nextStep.getPhase() == StepPhase.PREREQ) {
			LOG.warn("additional PREREQ: callback with true");
			proceedToNextStep();
			resultHandler.callback(true);
		} else {
			LOG.warn("Completing PREREQ: callback with false");
			resultHandler.callback(false);
		}
	}

	public void clearInputFields() {
		inputFields = null;
	}

	/**
	 * Looks up the purchase step in the global config instead of using the current step, then
	 * completes it as a no-action step. If the step is missing, it calls Asserts.assertWithMessage
	 * and logs, and the handler is not called on that path.
	 */
	public void completePurchaseStep(final SimpleCallbackAPI<Boolean> resultHandler) {
		LOG.warn("completePurchaseStep");
		try {
			final SetupStepConfig purchaseStep = getPurchaseStep();
			performNoActionStep(purchaseStep, resultHandler);
		} catch (final NotFoundException e) {
			Asserts.assertWithMessage(false, "No step to complete purchase");
			LOG.error("purchaseStep not found for purchase completion");
		}
	}

	/**
	 * Built once on first use with the dialogs reference current at that moment, and given two
	 * flag setters: the auth listener and this wizard.
	 */
	public final ActivationManager getActivationManager() {
		if (activationManager == null) {
			activationManager = new ActivationManager(store, activationService, activationSource, dialogs, new ArrayList<FlagSetter>() {{
				add(getAuthListener(SetupWizard.this));
				add(SetupWizard.this);
			}});
		}
		return activationManager;
	}

	/**
	 * Prefers the stored ACTIVATION_INPUT. When that is blank, it falls back to the cached
	 * "activationLink" resource, and any failure there (a missing entry or a wrong type) keeps the
	 * blank stored value.
	 */
	public String getActivationInput() {
		String enteredActivationInput = store.getStringValue(SettingKey.ACTIVATION_INPUT);
		if (StringUtils.isBlank(enteredActivationInput)) {
			try {
				enteredActivationInput = ((Labeled) activationSource.getResources().get("activationLink")).getText();
			} catch (Exception e) {
				// keep the stored input
			}
		}
		return enteredActivationInput;
	}

	/**
	 * Synchronized with onVpnPermissionResult and finishAutoActivation, which advance the step from
	 * background threads: a step found complete here is skipped exactly once.
	 */
	public synchronized SetupStepConfig getCurrentStep() throws NotFoundException {
		// With 3 steps, an index of 3 or more throws NotFoundException, which callers take as the
		// end of the wizard.
		if (currentStep > steps.size() - 1) {
				throw new NotFoundException("Completed: " + currentStep);
		}
		final SetupStepConfig currentWizardStep = wizardConfig.getStep(currentStep);
		// Completed steps are skipped by advancing and recursing, so one call may move past
		// several steps. Java monitors are reentrant, so the recursion keeps holding the lock
		// throughout.
		if (isStepComplete(currentWizardStep, wizardConfig.getKey(currentStep))) {
			LOG.warn("getCurrentStep, stepCompleted: proceedToNextStep");
			proceedToNextStep();
			return getCurrentStep();
		} else {
			return currentWizardStep;
		}
	}

	/**
	 * Built once on first use with the dialogs reference current at that moment, like
	 * getActivationManager.
	 */
	public final OtpClient getOtpManager() {
		if (otpManager == null) {
			otpManager = new OtpClient(licenseChecker, store, dialogs, billingHelper, vpnHelper);
		}
		return otpManager;
	}
}
