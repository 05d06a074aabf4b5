/*
 * Drives account activation from user input and requests for activation-link invites, reporting
 * results through an optional UI, registration listeners and callbacks. doAuthActivation2 hands
 * form data to the deep-link store and ends either in its success branch or in onActivationError,
 * which routes to onActivationFailed2; the activating flag lets each attempt reach only one of
 * those endings. requestActivationLink sends the invite on the task scheduler and races it against
 * a 30-second timeout, and showInviteResult presents whichever finishes first. Static helpers read
 * and write the activation input and the completed setup-wizard steps in the settings store.
 */
package app.activation;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.lookup.VpnController;
import app.api.FlagSetter;
import app.billing2.Labeled;
import app.cache.store3.ResourceStore;
import app.settings.StringUtils;
import app.settings.LogUtils;
import app.settings.Scheduler;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.TaskScheduler;
import app.status.ActivationUi;
import app.status.Prompt;
import app.status.PromptDialog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;

public class ActivationManager {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ActivationManager.class.getSimpleName());
    public final SettingsStore2 prefs;
    public final VpnController inviteClient;
    public final ResourceStore deepLinkHandler;
    public final ActivationUi ui;
    /**
     * Receivers of registration changes; notifyRegistrationChanged iterates a copy taken while
     * synchronized on this list.
     */
    public final List<FlagSetter> listeners;
    /**
     * True from the start of doAuthActivation2 until the success or failure branch claims it back
     * with compareAndSet, so a second attempt started meanwhile is refused.
     */
    public AtomicBoolean activating;
    /**
     * Set while an invite request is pending; cleared only inside the callback handed to
     * showInviteResult.
     */
    public AtomicBoolean requestingLink;
    /**
     * Set in doAuthActivation2 once the input is accepted; onActivationFailed2 reads it only to
     * log a duration.
     */
    public long startTime;
    /**
     * Optional pending timeout; cancelTimeout cancels it and drops the reference.
     */
    public Scheduler.ScheduledTask timeoutTask;

    /**
     * Wraps the single listener in an immutable singleton list, which is fine because
     * notifyRegistrationChanged only copies the list.
     */
    public ActivationManager(SettingsStore2 prefs, VpnController inviteClient, ResourceStore deepLinkHandler, ActivationUi ui, FlagSetter listener) {
        this(prefs, inviteClient, deepLinkHandler, ui, Collections.singletonList(listener));
    }

    public ActivationManager(SettingsStore2 prefs, VpnController inviteClient, ResourceStore deepLinkHandler, ActivationUi ui, List<FlagSetter> listeners) {
        this.activating = new AtomicBoolean(false);
        this.requestingLink = new AtomicBoolean(false);
        this.prefs = prefs;
        this.inviteClient = inviteClient;
        this.deepLinkHandler = deepLinkHandler;
        this.ui = ui;
        this.listeners = listeners;
    }

    /**
     * Writes the configured activation-link step key under SETUP_WIZARD_STEPS_COMPLETED, only if
     * the stored value differs; without a configured key nothing is written and a warning is
     * logged.
     */
    public static void addActivationLinkStep(SettingsStore2 prefs) {
        String linkKey = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getKeyForStepWithActivationLink();
        if(linkKey != null) {
            LOGGER.warn("SETUP_WIZARD_STEPS_COMPLETED: addActivationLinkStepToCompletedSteps adding ACTIVATION_LINK key={}", linkKey);
            prefs.setStringIfChanged(SettingKey.SETUP_WIZARD_STEPS_COMPLETED, linkKey);
        } else {
            LOGGER.warn("SETUP_WIZARD_STEPS_COMPLETED: addActivationLinkStepToCompletedSteps could not add ACTIVATION_LINK without a key.");
        }

    }

    /**
     * Writes null into ACTIVATION_INPUT; onActivationFailed2 calls this when asked to clear the
     * activation.
     */
    public static void clearActivationInput(SettingsStore2 prefs) {
        LOGGER.warn("ACTIVATION_INPUT: clearing pref");
        prefs.setStringValue(SettingKey.ACTIVATION_INPUT, null);
    }

    /**
     * Passes the flag straight to the store's setOffline; onActivationFailed2 calls it right after
     * clearing the input.
     */
    public static void setDeepLinkEnabled(ResourceStore store, boolean enabled) {
        store.setOffline(enabled);
    }

    /**
     * Any exception while reading the config or removing the key is logged and swallowed, so
     * callers get no failure from this method.
     */
    public static void removeActivationLinkStep(SettingsStore2 prefs) {
        try {
            String linkKey = MoboConfigInstance.get().getGlobal().getSetupWizardConfig().getKeyForStepWithActivationLink();
            LOGGER.warn("auth: removing activation step: {}", linkKey);
            if (linkKey != null) {
                LOGGER.warn("SETUP_WIZARD_STEPS_COMPLETED: removeActivationLinkStepFromCompletedSteps removing ACTIVATION_LINK key={}", linkKey);
                prefs.removeStringSetValue(SettingKey.SETUP_WIZARD_STEPS_COMPLETED, linkKey);
                LOGGER.warn("auth: removed {}", linkKey);
            }
        } catch (Exception e) {
            LOGGER.error("SETUP_WIZARD_STEPS_COMPLETED: removeActivationLinkStepFromCompletedSteps error removing ACTIVATION_LINK.", e);
        }

    }

    /**
     * Logs only a masked form of the input and stores the sanitized text rather than the raw
     * input.
     */
    public static void saveActivationInput(SettingsStore2 prefs, String inputText) {
        LOGGER.warn("ACTIVATION_INPUT: setting pref inputText={}", LogUtils.maskSensitive(inputText));
        prefs.setStringValue(SettingKey.ACTIVATION_INPUT, StringUtils.sanitize(inputText));
    }

    /**
     * Nulling the field after cancelling makes a second call a no-op.
     */
    public final void cancelTimeout() {
        if (this.timeoutTask != null) {
            LOGGER.warn("Auth: cancelling timeoutTask");
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

    }

    /**
     * Only one activation may run at a time: if activating is already true the call is logged and
     * returns without invoking the callback. Failures from loadResources go to onActivationError
     * with shouldClearActivation set to !isDeepLinkEnabled; for example, with isDeepLinkEnabled
     * false the saved input is cleared and no error dialog is shown.
     */
    public void doAuthActivation2(Map<String, Labeled> formData, final boolean isDeepLinkEnabled, final SimpleCallbackAPI<Boolean> callback) {
        LOGGER.warn("Auth: doAuthActivation() isActivating={}", this.activating.get());
        if (!this.activating.compareAndSet(false, true)) {
            LOGGER.warn("Auth: doAuthActivation() unexpected value in isActivating.");
        } else {
            try {
                // The exception type picks the error text: the exception's own message for invalid
                // input, a localized invalid-URL string for URL, lookup and encoding errors, and
                // null otherwise so the failure path uses its default message.
                this.deepLinkHandler.loadResources(formData);
            } catch (InvalidInputException e) {
                this.onActivationError(e.getMessage(), isDeepLinkEnabled, !isDeepLinkEnabled, callback);
                return;
            } catch (MalformedURLException | NotFoundException | UnsupportedEncodingException e) {
                this.onActivationError(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationDeepLinkUrlInvalid.name()), isDeepLinkEnabled, !isDeepLinkEnabled, callback);
                return;
            } catch (Exception e) {
                LOGGER.error("Auth: Deeplink input form submitted", e);
                this.onActivationError(null, isDeepLinkEnabled, !isDeepLinkEnabled, callback);
                return;
            }
            // The input was taken by the deep-link store: the activation succeeded. This mirrors
            // onActivationFailed2: the flag is cleared, progress hidden, listeners told, callback run.
            this.startTime = System.currentTimeMillis();
            // Claims the attempt back; if the flag was already reset elsewhere, nothing is
            // reported a second time.
            if (this.activating.compareAndSet(true, false)) {
                this.cancelTimeout();
                if (this.ui != null) {
                    this.ui.hideProgress();
                }
                this.notifyRegistrationChanged(true);
                if (callback != null) {
                    callback.callback(true);
                }
            }
        }
    }

    /**
     * Ignored entirely while a request is pending, and the listener is not called for a refused
     * request. The invite is sent on TaskScheduler.INSTANCE and a timeout is scheduled for 30000
     * ms (30 seconds); the shared responded flag lets only the first of the two show a result and
     * call the listener.
     */
    public void requestActivationLink(String input, final SimpleCallbackAPI<Boolean> listener) {
        LOGGER.warn("Auth: request activation link input={}", LogUtils.maskSensitive(input));
        if (this.requestingLink.compareAndSet(false, true)) {
            if (this.ui != null) {
                this.ui.showProgress();
            }

            // Set by whichever comes first: the invite response or the timeout
            final AtomicBoolean responded = new AtomicBoolean(false);
            TaskScheduler mgr = TaskScheduler.INSTANCE;
            mgr.execute(new Runnable() {
                @Override
                public void run() {
                    inviteClient.sendActivationInvite(input, new SimpleCallbackAPI<VpnController.ActivationInviteResponse>() {
                        @Override
                        public void callback(final VpnController.ActivationInviteResponse response) {
                            // getAndSet returns the previous value, so hasFinished is true when
                            // the timeout already won; such a late response is only logged.
                            final boolean hasFinished = responded.getAndSet(true);
                            ActivationManager.LOGGER.error("Auth: request activation invite response={}, hasFinished={}", response, hasFinished);
                            if (!response.isSuccess()) {
                                response.getError();
                            }

                            if (!hasFinished) {
                                showInviteResult(response, new SimpleCallbackAPI<Void>() {
                                    @Override
                                    public void callback(Void aVoid) {
                                        if (listener != null) {
                                            listener.callback(response.isSuccess());
                                        }

                                        // Reset only after the user acknowledges the prompt, or at
                                        // once when there is no UI, so a new request cannot start
                                        // while the dialog is up.
                                        requestingLink.set(false);
                                    }
                                });
                            }

                        }
                    });
                }
            });
            mgr.scheduleAfter(new Runnable() {
                @Override
                public void run() {
                    // Wins only if no response has arrived; it reports a failed response carrying
                    // a timeout exception, which meets showInviteResult's rule that failures carry
                    // an error.
                    if (!responded.getAndSet(true)) {
                        ActivationManager.LOGGER.error("Auth: request activation invite timeout");
                        ActivationManager.this.showInviteResult(new VpnController.ActivationInviteResponse(false, new Exception("Request timed out")), new SimpleCallbackAPI<Void>() {
                            @Override
                            public void callback(Void aVoid) {
                                if (listener != null) {
                                    listener.callback(Boolean.FALSE);
                                }

                                requestingLink.set(false);
                            }
                        });
                    }

                }
            }, 30000L);
        }

    }

    /**
     * Presence of the stored ACTIVATION_INPUT is judged by StringUtils.isPresent.
     */
    public boolean hasActivationInput() {
        return StringUtils.isPresent(this.prefs.getStringValue(SettingKey.ACTIVATION_INPUT));
    }

    /**
     * Input counts as invalid when the deep-link store has no cached resource for it.
     */
    public boolean isInvalidInput(String inputText) {
        return !this.deepLinkHandler.isResourceCached(inputText);
    }

    /**
     * Registration is read from the invite client's capture flag.
     */
    public boolean isRegistered() {
        return this.inviteClient.isCaptureEnabled();
    }

    /**
     * Listeners are called on a copy outside the lock, so changes to the list during notification
     * do not affect this round.
     */
    public final void notifyRegistrationChanged(boolean isRegistered) {
        LOGGER.debug("Auth: notifyOnRegistrationChanged() notifying isRegistered={}", isRegistered);
        List<FlagSetter> listenersToNotify;
        synchronized (this.listeners) {
            listenersToNotify = new ArrayList<>(this.listeners);
        }

        for (FlagSetter listener : listenersToNotify) {
            listener.onToggle(isRegistered);
        }

    }

    /**
     * Acts only when it can flip activating from true to false; otherwise it logs and the callback
     * is not invoked. It cancels the timeout, optionally clears the saved input and forwards
     * isDeepLinkEnabled to setDeepLinkEnabled, hides progress, and shows an error only when
     * IS_SUPPORTED_VERSION is set and deep links are enabled. Listeners then learn registration is
     * false and the callback receives false.
     */
    public void onActivationFailed2(String title, String errorMsg, boolean isDeepLinkEnabled, boolean shouldClearActivation, SimpleCallbackAPI<Boolean> callback) {
        long duration = System.currentTimeMillis() - this.startTime;
        LOGGER.warn("Auth: onActivationFailed() activation not successful. isActivating={}, shouldClearActivation={}, Optional errorMsg={} duration={}", this.activating.get(), shouldClearActivation, errorMsg, duration);
        if (this.activating.compareAndSet(true, false)) {
            this.cancelTimeout();
            if (shouldClearActivation) {
                clearActivationInput(this.prefs);
                setDeepLinkEnabled(this.deepLinkHandler, isDeepLinkEnabled);
            }

            if (this.ui != null) {
                this.ui.hideProgress();
                if (this.prefs.getBooleanValue(SettingKey.IS_SUPPORTED_VERSION) && isDeepLinkEnabled) {
                    // onActivationError always passes a null title, so its dialogs use the
                    // localized default title; an absent message likewise falls back to the
                    // default message.
                    title = title == null ? LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInputInvalid.name()) : title;
                    errorMsg = StringUtils.isPresent(errorMsg) ? errorMsg : LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInputInvalidMessage.name());
                    this.ui.showError(title, errorMsg);
                }
            }

            this.notifyRegistrationChanged(false);
            if (callback != null) {
                callback.callback(false);
            }
        } else {
            LOGGER.warn("Auth: onActivationFailed() unexpected value in isActivating.");
        }

    }

    public void onActivationError(String errorMsg, boolean isDeepLinkEnabled, boolean shouldClearActivation, SimpleCallbackAPI<Boolean> callback) {
        this.onActivationFailed2(null, errorMsg, isDeepLinkEnabled, shouldClearActivation, callback);
    }

    /**
     * With no UI the done callback runs at once; otherwise progress is hidden and a one-button
     * prompt is shown whose OK runs done. A failed status without an error throws
     * IllegalStateException after progress is hidden and before any prompt appears.
     */
    public final void showInviteResult(final VpnController.ActivationInviteResponse status, final SimpleCallbackAPI<Void> done) {
        if (this.ui == null) {
            done.callback(null);
        } else {
            this.ui.hideProgress();
            String label;
            String message;
            if (status.isSuccess()) {
                label = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteSuccessTitle.name());
                message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteSuccessMessage.name());
            } else {
                if (status.getError() == null) {
                    throw new IllegalStateException("There should always be an error when not successful");
                }

                // The error's content does not change the text: every failure shows the same
                // localized other-error title and message.
                label = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteOtherErrorTitle.name());
                message = LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.activationInviteOtherErrorMessage.name());
            }

            Prompt prompt = new PromptDialog(label, message, new SimpleCallbackAPI<Void>() {
                @Override
                public void callback(Void aVoid) {
                    done.callback(null);
                }
            });
            this.ui.showPrompt(prompt);
        }
    }
}
