/*
 * Backs a settings list where position 0 may be a global header row and the other positions are
 * the enabled features, copied once at construction. The bind methods fill GlobalFeatureRow and
 * FeatureRowHolder from branding colors and localized text, then attach listeners. Those listeners
 * call requestGlobalEnable or applyFeatureToggle, and put the switch back when the call returns
 * false. Turning a feature or the app on writes at once. Turning an active one off only asks the
 * view for a toggle row and writes in its BooleanCallback. Every call on the view goes through
 * withView, and most writes end with refresh so the rows are bound again.
 */
package app.settings.features;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.VpnController;
import app.feature.callbacks.BooleanCallback;
import app.feature.callbacks.Callback2;
import app.inject.FeatureManager;
import app.mvp.base.ToolbarPresenter;
import app.net.connection.ConnectionManager;
import app.settings.Asserts;
import app.settings.Converter2;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.status.StatusApi;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents the feature list and the global switch; every toggle is refused while an auth
 * provider is disabled, and turning a feature off goes through a confirmation row before it takes
 * effect.
 */
public class FeatureSettingsPresenter extends ToolbarPresenter<FeatureSettingsView> {
    public final SettingsStore2 moboSharedPrefs;
    public final ConnectionManager pathManager;
    public final VpnBase uiHelper;
    public final FeatureManager featureManager;
    public final StatusApi uiStatus;
    public final VpnController authManager;
    /**
     * Filled once in the constructor and not reloaded, so list positions map to the same features
     * for this presenter's whole life.
     */
    public final List<Feature> features = new ArrayList<>();

    public FeatureSettingsPresenter(SettingsStore2 moboSharedPrefs, ConnectionManager pathManager, FeatureManager featureManager, VpnBase uiHelper, StatusApi uiStatus, VpnController authManager) {
        this.moboSharedPrefs = moboSharedPrefs;
        this.pathManager = pathManager;
        this.featureManager = featureManager;
        this.uiHelper = uiHelper;
        this.uiStatus = uiStatus;
        this.authManager = authManager;

        MoboConfigInstance.get().getGlobal().getFeatureUI();

        features.addAll(featureManager.getEnabledFeatures());
    }

    /**
     * Counts features only; the optional header at position 0, which getFeatureAt and
     * getItemViewType reserve, is not included.
     */
    public int getFeatureCount() {
        return features.size();
    }

    public Feature getFeatureAt(int position) {
        // With the header shown, position 0 yields null and feature positions shift by one, e.g.
        // position 3 returns features[2]. Without it, position 3 returns features[3]. A position
        // past the list throws IndexOutOfBoundsException.
        if (position == 0 && isHeaderShown()) return null;

        return features.get(position - (isHeaderShown() ? 1 : 0 ));
    }

    public int getItemViewType(int position) {
        // Type 0 is the global header row; every other position, and every position when no header
        // is shown, is a feature row of type 1.
        if (position == 0 && isHeaderShown()) return 0;
        return 1;
    }

    public boolean isGlobalEnabled() {
        // The app counts as globally enabled only if ENABLED is true and no auth provider is
        // disabled.
        return moboSharedPrefs.getBooleanValue(SettingKey.ENABLED) && !authManager.isAnyProviderDisabled();
    }

    public boolean isHeaderShown() {
        // Read from the global config on each call rather than cached, so the header's presence
        // follows the current config at each bind.
        return MoboConfigInstance.get().getGlobal().getFeatureUI().isShowGlobalEnabledToggle();
    }

    public boolean requestGlobalEnable(boolean enable) {
        // A disabled auth provider blocks every global change; false tells the caller to put the
        // switch back.
        if (authManager.isAnyProviderDisabled()) {
            showRestrictedMessage();
            return false;
        }

        // No provider is disabled here, so isGlobalEnabled just reflects ENABLED. Enabling, or any
        // request while ENABLED is false, stores true with no prompt; e.g. enable=false while
        // ENABLED is false still writes true.
        if (!isGlobalEnabled() || enable) {
            setGlobalEnabled(true);
            return true;
        }

        // we need to show a dialog...
        String appName = uiHelper.getAppName();
        // Only turning off an app that is currently enabled gets here; returning true leaves the
        // user's switch as set while the toggle row waits for an answer.
        withView(view -> showGlobalDisableDialog(appName, view));
        return true;
    }

    public final boolean isFeatureEnabled(Feature feature) {
        return uiStatus.isFeatureEnabled(feature);
    }

    public final void showRestrictedMessage() {
        withView(FeatureSettingsView::showRestrictedDialog);
    }

    private void showConfirmDialog(FeatureManager featureManager, FeatureSettingsView view) {
        view.showConfirmDialog(new Callback2() {
            @Override
            public void onDone() {
                // Runs only after the user confirms in the dialog; it passes false with no gate,
                // then rebinds the list.
                featureManager.setBondEnabledWithFilter(false, null);
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    public final void setGlobalEnabled(boolean enable) {
        // This stores the preference only; isGlobalEnabled also needs every auth provider enabled,
        // so a stored true can still read as disabled.
        this.moboSharedPrefs.setBooleanValue(SettingKey.ENABLED, enable);
        withView(FeatureSettingsView::refresh);
    }

    private void showGlobalDisableDialog(String appName, FeatureSettingsView settingsView) {
        // The callback's value is stored negated: onResult(true) writes ENABLED=false and
        // onResult(false) writes true.
        settingsView.addToggleRow(appName, new BooleanCallback() {
            @Override
            public void onResult(boolean disable) {
                setGlobalEnabled(!disable);
            }
        });
    }

    private void showEncryptDialog(FeatureSettingsView settingsView) {
        settingsView.addToggleRow(FeatureUIConfig.getFeatureDisplayName(Feature.ENCRYPT), new BooleanCallback() {
            @Override
            public void onResult(boolean enable) {
                // As in every toggle row below, the answer is negated: onResult(true) turns the
                // feature off, onResult(false) keeps it on.
                featureManager.setSecureEnabled(!enable);
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    private void showOptimizeDialog(FeatureSettingsView settingsView) {
        settingsView.addToggleRow(FeatureUIConfig.getFeatureDisplayName(Feature.OPTIMIZE), new BooleanCallback() {
            @Override
            public void onResult(boolean enable) {
                featureManager.setOptimizeEnabled(!enable);
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    private void showBondDialog(FeatureSettingsView settingsView) {
        settingsView.addToggleRow(FeatureUIConfig.getFeatureDisplayName(Feature.BOND), new BooleanCallback() {
            @Override
            public void onResult(boolean enable) {
                // Bond goes through the gate from createConfirmGate, so a request to turn it on
                // may be held back and replaced by the confirm dialog while the connection is
                // busy.
                featureManager.setBondEnabledWithFilter(!enable, createConfirmGate(pathManager, featureManager));
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    private void showBlockDialog(FeatureSettingsView settingsView) {
        settingsView.addToggleRow(FeatureUIConfig.getFeatureDisplayName(Feature.BLOCK), new BooleanCallback() {
            @Override
            public void onResult(boolean enable) {
                featureManager.setBlockEnabled(!enable);
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    private void showZtnaDialog(FeatureSettingsView settingsView) {
        settingsView.addToggleRow(FeatureUIConfig.getFeatureDisplayName(Feature.ZTNA), new BooleanCallback() {
            @Override
            public void onResult(boolean enable) {
                featureManager.setZtnaEnabled(!enable);
                withView(FeatureSettingsView::refresh);
            }
        });
    }

    public void bindGlobalRow(GlobalFeatureRow row) {
        String appName = uiHelper.getAppName();

        // The localized template is filled by String.format with the app name as its only
        // argument.
        row.setStatusText(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.globalEnableDisable.name()), appName));

        row.setStatusColor(getBranding().getForegroundColorHex());
        // The switch is set before setGlobalListener below, so this bind's own listener is not yet
        // attached when the checked state is applied.
        row.setSwitchChecked(isGlobalEnabled());
        row.setDescription(isGlobalEnabled() ? LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.globalBtnOn.name()) : LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.globalBtnOff.name()));

        BrandingConfig branding = getBranding();
        row.setSwitchColors(branding.getSettingActiveColorHex(), branding.getSettingInactiveColorHex());

        row.setDividerColor(branding.getForegroundLineDividerColorHex());
        row.setGlobalListener(new ToggleListener() {
            @Override
            public void onToggled(boolean enabled) {
                // revert the switch when the change is refused
                if (!requestGlobalEnable(enabled)) row.setSwitchChecked(!enabled);
            }
        });
    }

    public void bindFeatureRow(Feature feature, FeatureRowHolder row) {

        row.setFeatureName(uiHelper.resolveHost(FeatureUIConfig.getFeatureDisplayName(feature)));
        row.setDescription(uiHelper.resolveHost(FeatureUIConfig.getFeatureDescription(feature)));

        BrandingConfig branding = getBranding();
        row.setFeatureNameColor(branding.getForegroundColorHex());
        row.setDescriptionColor(branding.getForegroundColorHex());
        row.setIconTint(branding.getForegroundColorHex());
        row.setDividerColor(branding.getForegroundLineDividerColorHex());

        // The learn-more text uses its own branding color when one is configured and falls back to
        // the enabled-button text color when that value is empty.
        if (StringUtils.isNotEmpty(branding.getLearnMoreTextColorHex())) row.setLearnMoreColor(branding.getLearnMoreTextColorHex());
        else row.setLearnMoreColor(branding.getButtonEnabledTextColorHex());

        row.setSwitchColors(branding.getSettingActiveColorHex(), branding.getSettingInactiveColorHex());

        boolean hideIcon = false;
        boolean hideSwitch = false;

        // If the feature has no UI config, getConfig throws before either flag is set: the icon
        // stays visible and the switch is hidden. Otherwise the switch shows only for features the
        // status API reports as enabled.
        try {
            hideIcon = getGlobalConfig().getFeatureUI().getConfig(feature).isHideAppBarSettings();
            hideSwitch = !isFeatureEnabled(feature);
        } catch (NotFoundException ignored) {
            hideSwitch = true;
        }

        row.setIconVisible(!hideIcon);
        row.setSwitchVisible(!hideSwitch);

        row.setLearnMore(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.learnMore.name()));


        try {
            // Unlike the block above, a missing config here is rethrown as IllegalStateException
            // and the bind stops at this point.
            row.setLearnMoreVisible(!getGlobalConfig().getFeatureUI().getConfig(feature).isHideSettingsLearnMore());
        } catch (NotFoundException e) {
            throw new IllegalStateException(e);
        }

        // While an auth provider is disabled, every switch shows off, whatever the feature state.
        boolean anyProviderDisabled = authManager.isAnyProviderDisabled();

        switch (feature) {
            case OPTIMIZE:
                // row.setChecked unhooks the holder's listener while it sets the state, so
                // rebinding never calls applyFeatureToggle.
                row.setChecked(featureManager.isOptimizeActive() && !anyProviderDisabled);
                break;
            case ENCRYPT:
                row.setChecked(featureManager.isSecureActive() && !anyProviderDisabled);
                break;
            case BOND:
                row.setChecked(featureManager.isBondActive() && !anyProviderDisabled);
                break;
            case BLOCK:
                row.setChecked(featureManager.isBlockActive() && !anyProviderDisabled);
                break;
            case ZTNA:
                row.setChecked(featureManager.isZtnaActive() && !anyProviderDisabled);
                break;
            default:
                // Reached only for a Feature value other than these five.
                Asserts.assertWithMessage(false, "Not possible");
        }

        // Each listener captures this feature; the holder keeps one listener per slot, so
        // rebinding a reused row replaces the previous feature's listeners.
        row.setIconClickListener(new FeatureRowHolder.IconClickListener() {
            @Override
            public void onClick2() {
                openFeatureSettings(feature);
            }
        });

        row.setLearnMoreListener(new FeatureRowHolder.LearnMoreListener() {
            @Override
            public void onClick3() {
                openFeatureWebsite(feature);
            }
        });

        // Attached after setChecked above, so this bind's state change is never reported to it;
        // the revert through row.setChecked is silent for the same reason.
        row.setToggleListener(new ToggleListener() {
            @Override
            public void onToggled(boolean enabled) {
                // revert the switch when the change is refused
                if (!applyFeatureToggle(feature, enabled)) row.setChecked(!enabled);
            }
        });

    }

    /**
     * Returns a filter that passes the requested bond state through unchanged, except when true is
     * requested while pathManager is not idle; then it shows the confirm dialog and yields false.
     * E.g. func(true) on a busy connection gives false, func(true) when idle gives true,
     * func(false) gives false.
     */
    public final Converter2<Boolean, Boolean> createConfirmGate(ConnectionManager pathManager, FeatureManager featureManager) {
        return new Converter2<Boolean, Boolean>() {
            @Override
            public Boolean func(Boolean bondEnabled) {
                // while the connection is busy, ask for confirmation instead
                if (bondEnabled && !pathManager.isIdle()) {
                    // The dialog's confirm handler later turns bond off with no gate and
                    // refreshes; this filter itself has already returned false.
                    withView(view -> {
                        showConfirmDialog(featureManager, view);
                    });
                    return false;
                }

                return bondEnabled;
            }
        };
    }

    /**
     * Returns false only when an auth provider is disabled; every other path returns true, even
     * when a confirmation is still pending.
     */
    public final boolean applyFeatureToggle(Feature feature, boolean newState) {
        if (authManager.isAnyProviderDisabled()) {
            showRestrictedMessage();
            return false;
        }

        // For each feature, an active feature asked to turn off gets a confirmation row; every
        // other case turns it on, so a request to turn off a feature that is not active also
        // enables it.
        switch (feature) {
            case OPTIMIZE:
                if (featureManager.isOptimizeActive() && !newState) {
                    withView(settingsView -> showOptimizeDialog(settingsView));
                } else {
                    featureManager.setOptimizeEnabled(true);
                    withView(FeatureSettingsView::refresh);
                }
                break;
            case ENCRYPT:
                if (featureManager.isSecureActive() && !newState) {
                    withView(settingsView -> showEncryptDialog(settingsView));
                } else {
                    featureManager.setSecureEnabled(true);
                    withView(FeatureSettingsView::refresh);
                }
                break;
            case BOND:
                if (featureManager.isBondActive() && !newState) {
                    withView(settingsView -> showBondDialog(settingsView));
                } else {
                    // Turning bond on passes through the confirmation gate, which may show the
                    // confirm dialog instead while the connection is busy.
                    featureManager.setBondEnabledWithFilter(true, createConfirmGate(pathManager, featureManager));
                }
                break;
            case BLOCK:
                if (featureManager.isBlockActive() && !newState) {
                    withView(settingsView -> showBlockDialog(settingsView));
                } else {
                    featureManager.setBlockEnabled(true);
                    withView(FeatureSettingsView::refresh);
                }
                break;
            case ZTNA:
                if (featureManager.isZtnaActive() && !newState) {
                    withView(FeatureSettingsPresenter.this::showZtnaDialog);
                } else {
                    featureManager.setZtnaEnabled(true);
                    withView(FeatureSettingsView::refresh);
                }
                break;
            default:
                // Here an unknown feature throws, whereas bindFeatureRow only asserts.
                throw new IllegalArgumentException("Invalid feature " + feature);
        }

        return true;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }
}
