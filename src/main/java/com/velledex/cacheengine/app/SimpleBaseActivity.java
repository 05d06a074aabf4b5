/*
 * Base screen for a single feature, with a toolbar, a description, an icon area and one on/off
 * button. onCreate injects the @Inject fields, then builds the layout that the subclass names in
 * getContentView(), fills it from getFeatureUIConfig() and wires the toolbar and the button.
 * Turning the button on takes effect at once, but turning it off needs a confirmation dialog; both
 * end in the subclass's onButtonStateChanged. The toolbar and options menu change with how many
 * features the global config displays. The preference bridge is registered on the event bus only
 * between onResume and onPause.
 */
package com.velledex.cacheengine.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.velledex.cacheengine.UIHelper;
import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.cacheengine.app.misc.DebugActivity;
import com.velledex.cacheengine.app.misc.HelpActivity;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MenuConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.manager.EventBus;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheManager;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.inject.FeatureManager;
import app.inject.PreferenceChangeBridge;
import app.vpn.control.PrivacyToggle;
import app.vpn.control.ProtectionService;
import app.vpn.control.VpnBase;
import app.ui.theme.BrandingStyler;
import app.welviza.WelviZaView;
import app.codec.JsonParser;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.billing.prefs.SettingsDaoProvider;
import app.store.api.StoreManager;
import app.resources.DrawableIds;
import core.app.resources.MenuRes;
import app.resources.ViewIds;
import app.settings.SettingsStore2;
import app.stats.report.SavingsReportBase;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class SimpleBaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(SimpleBaseActivity.class.getSimpleName());

    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public JsonParser jsonParser;
    @Inject public EventBus eventBus;
    @Inject public VpnBase uiHelper;
    @Inject public StoreManager objectStoreManager;
    @Inject public DeviceInfo clientContext;
    @Inject public CacheManager cacheUsage;
    @Inject public FeatureManager featureManager;
    @Inject public ProtectionService serviceManagerState;
    @Inject public DaoRegistry dataUsageDataSourceFactory;
    @Inject public PrivacyToggle platformRestrictions;
    @Inject public SettingsDaoProvider domainBlacklistDataSourceFactory;
    public TextView activityHeading;
    public TextView description;
    public ImageView firstIcon;
    public TextView firstIconTextSmall;
    public TextView firstIconTextLarge;
    public Button onOffButton;
    public boolean buttonOn = false;
    public PreferenceChangeBridge listenerAdapter;

    public abstract FeatureUIConfig.BaseFeatureUIConfig getFeatureUIConfig();
    public abstract int getContentView();
    public abstract String getBaseTitle();
    public abstract void startSettingsActivity();
    public abstract void onButtonStateChanged(boolean on);

    public String[] getDataUnits() {
        return SavingsReportBase.UNIT_NAMES.toArray(new String[0]);
    }

    @Override
    public void onBackPressed() {
        if (MoboConfigInstance.get().getGlobal().getFeatureUI().getNumberFeaturesDisplayed() > 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext())
                .getComponent()).injectBaseActivity(this);

        // One bridge is made per creation so that onResume and onPause register and unregister the
        // same instance.
        listenerAdapter = new PreferenceChangeBridge(this);

        setContentView(getContentView());

        // The layout from getContentView() must contain the root, toolbar and logo_image ids,
        // because the code below uses these views without null checks.
        View rootLayout = findViewById(ViewIds.root);
        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        ImageView logoImage = toolbar.findViewById(ViewIds.logo_image);

        toolbar.setOverflowIcon(getResources().getDrawable(DrawableIds.ic_action_more_vert));

        // Multi-feature mode shows a text title and a back arrow; single-feature mode clears the
        // title and shows a logo in its place.
        if (MoboConfigInstance.get().getGlobal().getFeatureUI().getNumberFeaturesDisplayed() > 1) {
            logoImage.setVisibility(View.GONE);
            toolbar.setTitle(getBaseTitle());
            toolbar.setNavigationIcon(DrawableIds.ic_action_previous);
        } else {
            toolbar.setNavigationIcon(null);
            toolbar.setTitle("");
            logoImage.setVisibility(View.VISIBLE);
            // The logo's image resource comes from WelviZaView.contrastTextColor applied to the
            // injected clientContext.
            logoImage.setImageResource(WelviZaView.contrastTextColor(clientContext));
        }

        // Apply branding to the app bar
        AppBarLayout appBarLayout = findViewById(ViewIds.appbar_layout);
        BrandingStyler.applyToolbarBranding(appBarLayout);

        // The toolbar is set up before it becomes the support action bar, and the click listener
        // is set after it, so this listener is the one left on the toolbar.
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The android.R.id.home branch in onOptionsItemSelected also routes to
                // onBackPressed, so either path ends the same way.
                onBackPressed();
            }
        });

        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a malformed config value.
        rootLayout.setBackgroundColor(Color.parseColor(MoboConfigInstance.get().getGlobal().getBrandingConfig()
                .getFeatureBackgroundColorHex()));

        firstIcon = (ImageView) findViewById(ViewIds.simple_parent_activity_icon);
        firstIconTextLarge = (TextView) findViewById(ViewIds.simple_parent_activity_textview_big);
        firstIconTextSmall = (TextView) findViewById(ViewIds.simple_parent_activity_textview_small);
        description = (TextView) findViewById(ViewIds.description);
        activityHeading = (TextView) findViewById(ViewIds.simple_parent_activity_heading);
        // LocalizedTextConfig is looked up by the enum constant's name string, not by the constant
        // itself.
        activityHeading.setText(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.inTheLast30Days.name()));

        if (getFeatureUIConfig().isHideDescOnFeaturePage()) {
            description.setVisibility(View.GONE);
        } else {
            description.setVisibility(View.VISIBLE);
            // The description goes through two passes: resolveHost on the raw config text, then
            // placeholder replacement with the unit names from getDataUnits().
            String descText = getFeatureUIConfig().getDescription();
            descText = uiHelper.resolveHost(descText);
            descText = UIHelper.replacePlaceholders(descText, getDataUnits());
            description.setText(descText);
        }

        onOffButton = (Button) findViewById(ViewIds.simple_parent_activity_button);
        // View.setElevation exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            onOffButton.setElevation(3.0f);
        }

        onOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While on, a click only opens the confirmation, and the state changes only if the
                // user confirms; while off, the button turns on and onButtonStateChanged(true)
                // runs at once.
                if (buttonOn) {
                    showOffAlert();
                } else {
                    setOnOffButtonOn();
                    onButtonStateChanged(buttonOn);
                }
            }
        });
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();

        // Returning false here shows no options menu in multi-feature mode.
        if (globalConfig.getFeatureUI().getNumberFeaturesDisplayed() > 1) {
            return false;
        }

        MenuConfig menuConfig = globalConfig.getMenuConfig();

        // Every branch below overwrites this 0. For example, isSendPROnly true selects pr_only
        // even when help-only is set. Help-only with developer mode unlocked falls through to the
        // full menu.
        int menuResId = 0;

        // The report-only menu takes precedence. The help-only menu applies only while
        // developer mode is locked. Otherwise the full menu is used.
        if (globalConfig.getMenuConfig().isSendPROnly()) {
            menuResId = MenuRes.pr_only;
        } else if (menuConfig.isHelpOnly() && !moboSharedPrefs.isDeveloperModeUnlocked()) {
            menuResId = MenuRes.help_only;
        } else {
            menuResId = MenuRes.activity_welviza;
        }

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(menuResId, menu);

        // Some of the chosen menus may not contain the report item, so findItem can return null.
        MenuItem item = menu.findItem(ViewIds.action_report_problem);

        if (item != null) {
            item.setTitle(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.reportProblem.name()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Every item returns true, even when no branch handles it.
        if (id == ViewIds.action_settings) {
            startSettingsActivity();
        } else if (id == ViewIds.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
        } else if (id == ViewIds.action_debug) {
            startActivity(new Intent(this, DebugActivity.class));
        } else if (id == ViewIds.action_connection_monitor) {
            startActivity(new Intent(this, ConnectionMonitorActivity.class));
        } else if (item.getItemId() == ViewIds.action_report_problem) {
            // The report screen's class is supplied by the injected clientContext.
            startActivity(new Intent(this, this.clientContext.getActivityClass()));
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    public void onPause() {
        // The bridge is unregistered before super.onPause and registered after super.onResume, so
        // it gets events only while the screen is in the foreground.
        eventBus.unregister(listenerAdapter);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(listenerAdapter);
    }

    /**
     * These setters change only the look, text and flag, not the callback. Subclasses can call
     * them to sync the button with outside state without firing onButtonStateChanged.
     */
    public void setOnOffButtonOff() {
        BrandingStyler.setButtonEnabled(onOffButton, false);
        onOffButton.setText(getFeatureUIConfig().getDisabledButtonText());
        buttonOn = false;
    }

    public void setOnOffButtonOn() {
        BrandingStyler.setButtonEnabled(onOffButton, true);
        onOffButton.setText(getFeatureUIConfig().getEnabledButtonText());
        buttonOn = true;
    }

    public void showOffAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The localized confirmation text is a format string that takes the feature title. Both
        // buttons share buttonOffListener, which tells them apart by the which code.
        AlertDialog alert = builder
        .setMessage(String.format(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.turnOffConfirmation.name()), getFeatureUIConfig().getFeatureTitle()))
                .setPositiveButton(getString(android.R.string.yes), buttonOffListener)
                .setNegativeButton(getString(android.R.string.no), buttonOffListener).show();

        // Branding is applied to the dialog returned by show(), after it is on screen.
        BrandingStyler.applyDialogBranding(alert, MoboConfigInstance.get().getGlobal().getBrandingConfig(), false, false, true);
    }

    /**
     * Only BUTTON_POSITIVE acts. A negative answer dismisses the dialog and leaves the button on,
     * with no callback.
     */
    public DialogInterface.OnClickListener buttonOffListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    setOnOffButtonOff();
                    onButtonStateChanged(buttonOn);

                    break;
            }
        }
    };
}
