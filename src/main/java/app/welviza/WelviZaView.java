package app.welviza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.cacheengine.app.misc.DebugActivity;
import com.velledex.cacheengine.app.misc.HelpActivity;
import com.velledex.cacheengine.app.misc.SubscriptionsActivity;
import com.velledex.cacheengine.app.welviza.SimpleWelviZaActivity;
import com.velledex.cacheengine.app.wifisecurity.ValroVoSettings;
import com.velledex.cacheengine.widget.WelviZaButton;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;

import com.velledex.utilities.exceptions.NotFoundException;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import app.billing.product.DeviceInfo;
import app.reminder.License;
import app.res.R;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.settings.TrialManager2;
import app.vpn.control.VpnBase;

/**
 * Helpers of the front screen's view shared with the setup wizard and the simple screens.
 */
public class WelviZaView {
    /** Returned when the app has no toolbar logo; callers hide the toolbar instead. */
    public static final int NO_LOGO = -100;

    /**
     * The toolbar logo drawable, the variant drawn on the coloured toolbar (the home screen uses
     * the other one), or {@link #NO_LOGO} when the app has none.
     */
    public static int contrastTextColor(DeviceInfo clientContext) {
        int logo = clientContext.getAppLogoRes(false);
        return logo != 0 ? logo : NO_LOGO;
    }

    public final SimpleWelviZaActivity activity;
    public final SettingsStore2 prefs;
    public final TrialManager2 trialUtils;
    public final VpnBase uiHelper;
    public final FeatureUIConfig featureUI;

    /** The feature tiles, one per front-screen feature; filled by populateFeaturesFromConfig. */
    public final Map<Feature, WelviZaButton> featureButtons = new EnumMap<>(Feature.class);
    public final LinearLayout container;
    public final LinearLayout featureList;
    public final LinearLayout toggleLayout;
    public final Switch toggle;
    public final TextView premiumTitle;
    public final WelviZaButton premiumButton;
    public final TextView footer;
    public Menu menu;
    public boolean subscribed = false;

    /**
     * Builds the tiles, premium section, enable toggle and footer into the activity's content view,
     * which must already be set.
     */
    public WelviZaView(SimpleWelviZaActivity activity, SettingsStore2 prefs, TrialManager2 trialUtils, VpnBase uiHelper) {
        this.activity = activity;
        this.prefs = prefs;
        this.trialUtils = trialUtils;
        this.uiHelper = uiHelper;
        this.featureUI = MoboConfigInstance.get().getGlobal().getFeatureUI();

        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        toggleLayout = new LinearLayout(activity);
        toggle = new Switch(activity);
        toggleLayout.addView(toggle);
        container.addView(toggleLayout);
        featureList = new LinearLayout(activity);
        featureList.setOrientation(LinearLayout.VERTICAL);
        container.addView(featureList);
        premiumTitle = new TextView(activity);
        BillingConfig billing = MoboConfigInstance.get().getGlobal().getBillingConfig();
        String dividerTitle = billing.getPremiumFeaturesDividerTitle();
        premiumTitle.setText(dividerTitle != null ? dividerTitle : activity.getString(R.string.welviza_premium_features));
        container.addView(premiumTitle);
        premiumButton = new WelviZaButton(activity);
        String subscribeTitle = billing.getSubscribePremiumFeaturesTitle();
        premiumButton.setTitle(subscribeTitle != null ? subscribeTitle : activity.getString(R.string.welviza_subscribe));
        container.addView(premiumButton);
        footer = new TextView(activity);
        container.addView(footer);

        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup root = content;
        if (content != null && content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup) {
            root = (ViewGroup) content.getChildAt(0);
        }
        if (root != null) {
            root.addView(container);
        }
    }

    public Context getContext() {
        return activity;
    }

    /** Creates one tile per front-screen feature, titled and described from the feature UI config. */
    public void populateFeaturesFromConfig() {
        for (Feature feature : new Feature[]{Feature.ENCRYPT, Feature.BLOCK, Feature.OPTIMIZE, Feature.BOND}) {
            WelviZaButton button = featureButtons.get(feature);
            if (button == null) {
                button = new WelviZaButton(activity);
                featureButtons.put(feature, button);
            }
            button.setTitle(FeatureUIConfig.getFeatureTitle(feature));
            button.setDescription(FeatureUIConfig.getFeatureDescription(feature));
        }
    }

    public WelviZaButton getFeatureButton(Feature feature) {
        return featureButtons.get(feature);
    }

    public View getPremiumButton() {
        return premiumButton;
    }

    public boolean isValroVoClickable() {
        return featureUI.getValroVoFeatureUI().isClickable();
    }

    public boolean isSafeWebClickable() {
        return featureUI.getSafeWebFeatureUI().isClickable();
    }

    public boolean isDataSaverClickable() {
        return featureUI.getDataDoublerFeatureUI().isClickable();
    }

    public boolean isLanriLixClickable() {
        return featureUI.getLanriLixFeatureUI().isClickable();
    }

    public void setValroVoDescription(String description) {
        featureButtons.get(Feature.ENCRYPT).setDescription(description);
    }

    public void setSafeWebDescription(String description) {
        featureButtons.get(Feature.BLOCK).setDescription(description);
    }

    public void setDataSaverDescription(String description) {
        featureButtons.get(Feature.OPTIMIZE).setDescription(description);
    }

    public void setLanriLixDescription(String description) {
        featureButtons.get(Feature.BOND).setDescription(description);
    }

    /** Shows each tile's on/off state. */
    public void updateButtons(boolean secureActive, boolean optimizeActive, boolean blockActive, boolean lanriLixActive) {
        setButtonState(Feature.ENCRYPT, secureActive);
        setButtonState(Feature.OPTIMIZE, optimizeActive);
        setButtonState(Feature.BLOCK, blockActive);
        setButtonState(Feature.BOND, lanriLixActive);
    }

    public final void setButtonState(Feature feature, boolean active) {
        featureButtons.get(feature).setActive(active,
                activity.getString(active ? R.string.welviza_feature_active : R.string.welviza_feature_inactive));
    }

    /**
     * Lists the enabled tiles in the configured display order; features left out of the order are
     * not shown.
     */
    public void refreshFeaturesAsync(final String[] displayOrder, final boolean secureEnabled, final boolean optimizeEnabled,
                                     final boolean blockEnabled, final boolean lanriLixEnabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                featureList.removeAllViews();
                for (String name : displayOrder) {
                    Feature feature;
                    try {
                        feature = Feature.fromName(name);
                    } catch (NotFoundException e) {
                        continue;
                    }
                    boolean enabled = (feature == Feature.ENCRYPT && secureEnabled)
                            || (feature == Feature.OPTIMIZE && optimizeEnabled)
                            || (feature == Feature.BLOCK && blockEnabled)
                            || (feature == Feature.BOND && lanriLixEnabled);
                    WelviZaButton button = featureButtons.get(feature);
                    if (enabled && button != null) {
                        featureList.addView(button);
                    }
                }
            }
        });
    }

    public void setPremiumTitleLayoutVisible(boolean visible) {
        premiumTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPremiumVisible(boolean visible) {
        premiumButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPremiumEnabled() {
        return premiumButton.getVisibility() == View.VISIBLE;
    }

    /** The premium divider is left out after a purchase when the billing config says so. */
    public boolean isPremiumDividerEnabled() {
        return !(subscribed && MoboConfigInstance.get().getGlobal().getBillingConfig().isHidePremiumDividerAfterPurchase());
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void onLicensesLoaded(List<License> licenses, boolean serviceActive) {
        subscribed = serviceActive;
        if (!isPremiumDividerEnabled()) {
            setPremiumTitleLayoutVisible(false);
        }
    }

    /** Offered when a feature that is not part of the licence is tapped. */
    public void showPremiumFeaturesDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(premiumTitle.getText())
                .setMessage(premiumButton.getTitle())
                .setPositiveButton(activity.getString(R.string.welviza_subscribe), (dialog, which) -> openSubscription())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setFooterText(String text) {
        footer.setText(text);
    }

    public void setFooterBackgroundColor(String color) {
        footer.setBackgroundColor(Color.parseColor(color));
    }

    public void setToggleVisible(boolean visible) {
        toggleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The listener is detached while the state is set, so setting it is not taken as a user change. */
    public void setToggle(boolean checked, String label, CompoundButton.OnCheckedChangeListener listener) {
        toggle.setOnCheckedChangeListener(null);
        toggle.setChecked(checked);
        toggle.setText(label);
        toggle.setOnCheckedChangeListener(listener);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void updateMenuItems(boolean optimizeDebugEnabled, boolean optimizeEnabled, boolean connectionMonitorEnabled) {
        if (menu == null) {
            return;
        }
        setMenuItemVisible(ViewIds.action_debug, optimizeDebugEnabled);
        setMenuItemVisible(ViewIds.action_settings, optimizeEnabled);
        setMenuItemVisible(ViewIds.action_connection_monitor, connectionMonitorEnabled);
    }

    public final void setMenuItemVisible(int id, boolean visible) {
        MenuItem item = menu.findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    public void openSettings() {
        activity.startSettingsActivity();
    }

    public void openHelp() {
        activity.startActivity(new Intent(activity, HelpActivity.class));
    }

    public void openDebug() {
        activity.startActivity(new Intent(activity, DebugActivity.class));
    }

    public void openConnectionMonitor() {
        activity.startActivity(new Intent(activity, ConnectionMonitorActivity.class));
    }

    public void openSupportRequest() {
        activity.startSupportRequestActivity();
    }

    public void openFeature(Feature feature, boolean withStartActivityForResult) {
        activity.startFeatureActivity(feature, withStartActivityForResult);
    }

    public void openValroVoSettings() {
        activity.startActivity(new Intent(activity, ValroVoSettings.class));
    }

    public void openSubscription() {
        activity.startActivity(SubscriptionsActivity.createIntentWithoutLicense(activity, "subscribe", true));
    }
}
