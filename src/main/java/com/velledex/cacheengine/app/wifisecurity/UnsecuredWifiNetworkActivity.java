/*
 * Shows a dialog, after an unsecured Wi-Fi connection, that offers to add security or to go on
 * without it. onCreate injects dependencies and reads the SSID and two license lists from the
 * intent extras. Without extras it reads the current SSID and connection subtype instead. It then
 * builds the dialog and creates a connectivity receiver, which onResume registers and onPause
 * unregisters. The add-security paths start the worker class from clientContext, pass the saved
 * data on and finish. Decline, cancel and leaving the screen record ignores per SSID through
 * ssidPrefs, and enough declines lead to a second dialog that links to the do-not-warn list.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.reminder.License;
import app.settings.ConnectionTypeInfo;
import app.settings.Feature;
import app.settings.SettingsStore2;
import app.activation.LicenseUtils;
import app.cache.file.AbstractConnectionManager;
import app.cache.file.ConnectionInfoManager;
import app.vpn.control.VpnBase;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.inject.WifiUtils;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.StyleRes;
import app.billing.product.DeviceInfo;
import app.api.AgentSettings;
import app.agent.request.MmcCommunications;
import platform.compat.PendingIntents;
import e.g.t.licenseevents.LicenseEventListener;
import app.settings.StringUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.slf4j.Logger;

/*
 * This activity will be called when an unsecured network connection is made.
 * The user will be prompted in this activity to add security
 */
public class UnsecuredWifiNetworkActivity extends AppCompatActivity {

    private static final Logger logger = MoboLogger.INSTANCE.getLogger(UnsecuredWifiNetworkActivity.class.getSimpleName());
    /**
     * Filled from the product and license table extras, and null in test mode or without extras.
     * startWithExtras forwards them only when both lists and the SSID are set.
     */
    private ArrayList<License> savedItems = null;
    private ArrayList<License> savedOptions = null;

    /**
     * While null, countWifiEvents records nothing and returns 0, and the remove-warnings text uses
     * an empty network name.
     */
    private String ssid = null;
    /**
     * Passed with the SSID to updateIgnoreCount, so counts are recorded per SSID and connection
     * subtype.
     */
    private String connectionType;

    /**
     * All injected fields are set by injectUnsecuredWifi at the start of onCreate, so nothing may
     * use them before that call.
     */
    @Inject public AgentSettings ssidPrefs;
    @Inject public DeviceInfo clientContext;
    @Inject public AbstractConnectionManager connectionDetailsMgr;
    @Inject public SettingsStore2 moboSharedPrefs;
    @Inject public ConnectionInfoManager cacheEngineContext;
    @Inject public LicenseEventListener androidAnalyticsManager;
    @Inject public VpnBase uiHelper;

    /**
     * When false, the checkbox row is hidden, decline and cancel record no ignores, and
     * handleConnectionChanged never closes the activity.
     */
    private boolean showDoNotWarn;
    /**
     * Set when the SSID extra is exactly TEST. The lists and SSID are then never read, and a move
     * to a secure network leaves the activity open.
     */
    private boolean testMode = false;

    /**
     * The order matters: injection comes first, because showDoNotWarn needs moboSharedPrefs, and
     * the dialog is built before the receiver exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectUnsecuredWifi(this);

        // Read before the dialog is built, because showAddSecurityDialog uses it to hide or wire
        // up the checkbox. The do-not-warn list is keyed by SSID, readable only with location
        // permission.
        showDoNotWarn = WifiUtils.hasLocationPermission(this, moboSharedPrefs);

        // The dialog is shown over this content view and drives all interaction.
        setContentView(LayoutRes.unsecured_wifi_network_activity);
        Bundle mavenOption = getIntent().getExtras();
        if (mavenOption != null) {
            String testSsid = mavenOption.getString(MmcCommunications.ssidKey);
            // The constant-first equals also handles a missing SSID extra: testSsid is null, the
            // else branch runs, and ssid stays null.
            if ("TEST".equals(testSsid)) {
                testMode = true;
            } else {
                // Note the casting below of the array list generates a compiler warning.
                savedItems = (ArrayList<License>) mavenOption.getSerializable(MmcCommunications.productTableName);
                savedOptions = (ArrayList<License>) mavenOption.getSerializable(MmcCommunications.licenseTableName);
                ssid = mavenOption.getString(MmcCommunications.ssidKey);
            }
        } else {
            // Without extras, connectionType is set only here, so in the extras path it stays null
            // when updateIgnoreCount is called.
            ssid = ssidPrefs.getCurrentSsid();
            // Reads the live connection because no extras supplied an SSID or a type.
            ConnectionTypeInfo connectionTypeInfo = cacheEngineContext.getCurrentTypeInfo();
            connectionType = connectionTypeInfo.getSubType();
        }

        // The dialog is shown before the receiver exists. onResume, which runs after onCreate,
        // registers the receiver and checks the network once.
        showAddSecurityDialog();

        // This next section of code pertains to the logic around this activity will "disappear" when the network changes.

        this.connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only this action, so the check is a second guard before the
                // connection is re-evaluated.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    handleConnectionChanged();
                }
            }
        };
        // Kept in a field so registerConnectivityReceiver can reuse it on every resume.
        this.connectivityFilter = new IntentFilter();
        this.connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only updates getIntent(). onCreate does not run again, so ssid, the lists and the dialog
        // keep the values from the first intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is attached only while the
        // activity is in the foreground.
        unregisterConnectivityReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the activity's simple name to the listener on every resume.
        androidAnalyticsManager.onError(this.getClass().getSimpleName());
        registerConnectivityReceiver();
        // Changes are checked at once on resume, because broadcasts sent while paused went to no
        // receiver.
        handleConnectionChanged();
    }

    /**
     * Builds both views of the dialog and wires every button, the checkbox, the warning link and
     * the cancel action. The result depends on showDoNotWarn and on the billing and feature
     * settings.
     */
    private void showAddSecurityDialog() {
        logger.warn("Showing addSecurityDialog SSID: {}", ssid);

        LayoutInflater inflater = LayoutInflater.from(this);
        View addSecurityDialogTitleLayout = inflater.inflate(LayoutRes.add_security_dialog_title, null);
        ImageView icon = addSecurityDialogTitleLayout.findViewById(ViewIds.add_security_dialog_title_icon);
        // The title icon comes from clientContext rather than from the layout.
        icon.setImageResource(clientContext.getSecureWifiIconRes());

        View addSecurityDialogLayout = inflater.inflate(LayoutRes.add_security_dialog, null);
        TextView description = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_description);
        // The localized text goes through uiHelper.resolveHost before it is shown.
        String replace = uiHelper.resolveHost(LocalizedTextConfig.get(CustomizableStrings.joinedUnsecuredNetwork.name()));
        description.setText(replace);
        final TextView unsecuredWifiWarning = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_warnings_for_unsecured);
        final Button buttonAdd = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_add_button);
        TextView buttonDecline = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_decline_button);
        final LinearLayout checkBoxParent = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_checkbox_parent);
        final CheckBox checkBoxDoNotWarn = addSecurityDialogLayout.findViewById(ViewIds.add_security_dialog_checkbox);
        TextView donotwarnLabel = addSecurityDialogLayout.findViewById(ViewIds.do_not_warn_label);

        buttonDecline.setText(LocalizedTextConfig.get(CustomizableStrings.proceedWithout.name()));
        donotwarnLabel.setText(LocalizedTextConfig.get(CustomizableStrings.dontWarnMe.name()));

        // The checkbox listener only reports ON or OFF. The checked state itself is read later,
        // when add or decline is tapped.
        if (showDoNotWarn) {
            checkBoxDoNotWarn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String tracker_action = (isChecked)
                            ? "2.25 - Unsecured Wifi prompt - Checkbox ON Do not warn me about this unsecured wifi network"
                            : "2.26 - Unsecured Wifi prompt - Checkbox OFF Do not warn me about this unsecured wifi network";
                    androidAnalyticsManager.onUnableToValidate(UnsecuredWifiNetworkActivity.class.getSimpleName(), tracker_action, null, -1);
                }
            });
        } else {
            checkBoxParent.setVisibility(View.GONE);
        }
        GlobalConfig globalCfg = MoboConfigInstance.get().getGlobal();
        BillingConfig billingCfg = globalCfg.getBillingConfig();
        BrandingConfig brandingCfg = globalCfg.getBrandingConfig();

        // There are two layouts. With no billing config, or with ENCRYPT enabled, the button uses
        // the branding colors and the warning text gets a link. Otherwise the billing config may
        // override the button's text and colors, and the warning is hidden.
        if (billingCfg == null || LicenseUtils.isFeatureEnabled(moboSharedPrefs, Feature.ENCRYPT)) {
            buttonAdd.setText(LocalizedTextConfig.get(CustomizableStrings.addSecurity.name()));
            buttonAdd.setBackgroundColor(Color.parseColor(brandingCfg.getButtonEnabledBackgroundColorHex()));
            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding security with the box ticked records the full ignore count, the same
                    // as declining with the box ticked.
                    if (checkBoxDoNotWarn.isChecked()) {
                        countWifiEvents(ssidPrefs.getMaxIgnoreCount());
                    }
                    androidAnalyticsManager.onUnableToValidate(UnsecuredWifiNetworkActivity.class.getSimpleName(),
                            "02 \u2013 Unsecured WiFi prompt \u2013 Add Security", null, -1);
                    // The target is the worker class from clientContext, and the subscribe action
                    // tells it why it was opened.
                    Intent intent = new Intent(v.getContext(), getTargetClass());
                    intent.putExtra("action", "subscribe");
                    // CLEAR_TOP with SINGLE_TOP reuses a running instance of the target and clears
                    // the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startWithExtras(intent);
                    // The activity finishes after starting the target, so going back does not
                    // return to this prompt.
                    finish();
                }
            });

            SpannableString spannableString = new SpannableString(getResources().getString(StringResources.warning_unsecured_network));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    androidAnalyticsManager.onUnableToValidate(UnsecuredWifiNetworkActivity.class.getSimpleName(),
                            "2.30 - Unsecured Wifi prompt - Warning options", null, -1);
                    // Same as the add button, except for the open_options extra, and it records no
                    // ignore count.
                    Intent intent = new Intent(textView.getContext(), getTargetClass());
                    intent.putExtra("action", "subscribe");
                    intent.putExtra("open_options", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startWithExtras(intent);
                    finish();
                }
            };
            // The link covers the warning options' name where the warning text holds it (in any
            // case), else the whole text.
            Matcher link = Pattern.compile(Pattern.quote(getResources().getString(StringResources.secure_wifi_settings_warning_options)),
                    Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(spannableString);
            // The link covers the match when there is one, else the whole text. For example, with
            // the name "Options" and the text "See options.", find succeeds and the span covers
            // offsets 4 to 11.
            boolean linkFound = link.find();
            spannableString.setSpan(clickableSpan, linkFound ? link.start() : 0, linkFound ? link.end() : spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            unsecuredWifiWarning.setVisibility(View.VISIBLE);
            unsecuredWifiWarning.setText(spannableString);
            // Without LinkMovementMethod the ClickableSpan would show but not react to taps.
            unsecuredWifiWarning.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            // The billing subscribe text wins when it is non-empty; otherwise the localized
            // add-security text is used.
            if (!StringUtils.isNullOrEmpty(billingCfg.getSubscribeButtonText())) {
                buttonAdd.setText(billingCfg.getSubscribeButtonText());
            } else {
                buttonAdd.setText(LocalizedTextConfig.get(CustomizableStrings.addSecurity.name()));
            }

            // A set background override also applies the text color override. Otherwise the
            // branding colors apply only when a branding text color is set, and if neither applies
            // the layout's own colors stay.
            if (!StringUtils.isNullOrEmpty(billingCfg.getSubscribeButtonColorHexOverride())) {
                buttonAdd.setBackgroundColor(Color.parseColor(billingCfg.getSubscribeButtonColorHexOverride()));
                buttonAdd.setTextColor(Color.parseColor(billingCfg.getSubscribeButtonTextColorHexOverride()));
            } else if (!StringUtils.isNullOrEmpty(brandingCfg.getButtonEnabledTextColorHex())) {
                buttonAdd.setBackgroundColor(Color.parseColor(brandingCfg.getButtonEnabledBackgroundColorHex()));
                buttonAdd.setTextColor(Color.parseColor(brandingCfg.getButtonEnabledTextColorHex()));
            }

            buttonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the billing path the tap sends no analytics and records no ignore, even
                    // when the box is ticked.
                    Intent intent = new Intent(UnsecuredWifiNetworkActivity.this, getTargetClass());
                    intent.putExtra("action", "subscribe");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startWithExtras(intent);
                    finish();
                }
            });
            // On this path the warning text and its link are never shown.
            unsecuredWifiWarning.setVisibility(View.GONE);
        }

        buttonDecline.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                androidAnalyticsManager.onUnableToValidate(UnsecuredWifiNetworkActivity.class.getSimpleName(),
                        "02 \u2013 Unsecured WiFi prompt \u2013 Decline", null, -1);
                // Example with a maximum ignore count of 3: an unticked decline that returns 3
                // opens the remove-warnings dialog, and one that returns 2 closes. A ticked box
                // always closes, because the condition needs the box unticked.
                if (showDoNotWarn) {
                    int newRetryCount;
                    if (checkBoxDoNotWarn.isChecked()) {
                        newRetryCount = countWifiEvents(ssidPrefs.getMaxIgnoreCount());
                    } else {
                        newRetryCount = countWifiEvents(1);
                    }
                    // if retry count reaches the trigger, then offer to remove the warnings
                    if (newRetryCount >= ssidPrefs.getMaxIgnoreCount() && !checkBoxDoNotWarn.isChecked()
                        && !MoboConfigInstance.get().getGlobal().getFeatureUI().getValroVoFeatureUI().isHideDoNotWarnListPrompt()) {
                        showRemoveWarningsDialog();
                    } else {
                        // Closing also covers the case where the feature UI config hides the
                        // do-not-warn list prompt.
                        closeActivity();
                    }
                } else {
                    closeActivity();
                }
            }
        });

        // The dialog is cancelable, and the cancel listener turns back or an outside tap into an
        // ignore.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
        builder.
            setView(addSecurityDialogLayout).
            setCustomTitle(addSecurityDialogTitleLayout).
            setCancelable(true).
            setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handleIgnore();
                    }
                }
            ).
            show();
    }


    /*
        Count the number of times that the user has been prompted to add security on the given SSID.
     */
    private int countWifiEvents(int maxAutoAddRetries) {
        // Returns 0 without recording anything when no SSID is known. Otherwise it passes the
        // amount, the SSID and the connection subtype to updateIgnoreCount and returns that call's
        // result.
        if (this.ssid == null) {
            return 0;
        }
        return ssidPrefs.updateIgnoreCount(this.ssid, this.connectionType, maxAutoAddRetries);
    }

    private void closeActivity() {
        // On Lollipop and later, finishAndRemoveTask also drops the task from recents; older
        // versions only finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    public Class<?> getTargetClass() {
        // Used both for the add-security intents and for the warning link.
        return clientContext.getWorkerClass();
    }

    private void startWithExtras(Intent intent) {
        // The data is forwarded only when all three values are present. The product list goes into
        // a new ArrayList, while the license list goes in as the same object.
        if (savedItems != null && savedOptions != null && ssid != null) {
            intent.putExtra(MmcCommunications.productTableName, new ArrayList<License>(savedItems));
            intent.putExtra(MmcCommunications.licenseTableName, savedOptions);
            intent.putExtra(MmcCommunications.ssidKey, ssid);
        }
        // The flow tag is added to every intent, with or without the saved data.
        intent.putExtra("analytics_flow_tag", "unsecured_dialog");
        startActivity(intent);
    }

    private void handleConnectionChanged() {
        // Forces a refresh before reading the connection type, so the secure check sees current
        // data.
        connectionDetailsMgr.forceUpdate(false);
        if (this.showDoNotWarn) {
            ConnectionTypeInfo connectionTypeInfo = cacheEngineContext.getCurrentTypeInfo();
            // In test mode the activity stays open.
            // Otherwise, activity will clear when the user has moved to a secured wifi network.
            logger.warn("onConnectionChanged: connectionType={} isSecured={}", connectionTypeInfo.getType(), connectionTypeInfo.isSecure());
            // Runs on every resume and on every connectivity broadcast, so moving to a secure
            // network closes the prompt.
            if (!testMode && connectionTypeInfo.isSecure()) {
                logger.warn("onConnectionChanged: connectionType={}, isSecured={}", connectionTypeInfo.getType(), connectionTypeInfo.isSecure());
                closeActivity();
            }
        }
    }

    /**
     * Assigned in onCreate and reused by the register and unregister helpers across pause and
     * resume cycles.
     */
    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver;

    private void registerConnectivityReceiver() {
        // The null guard covers any call made before onCreate has created the receiver.
        if (connectivityReceiver != null) {
            registerReceiver(connectivityReceiver, connectivityFilter);
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            PendingIntents.unregisterReceiverSafely(this, connectivityReceiver);
        }
    }

    /**
     * Records a single ignore, and only when the do-not-warn list can be read, then closes.
     * Reached from dialog cancel and from onUserLeaveHint.
     */
    private void handleIgnore() {
        androidAnalyticsManager.onUnableToValidate(UnsecuredWifiNetworkActivity.class.getSimpleName(),
                "02 \u2013 Unsecured WiFi prompt \u2013 Ignore", null, -1);
        if (showDoNotWarn) {
            countWifiEvents(1);
        }
        closeActivity();
    }

    @Override
    public void onUserLeaveHint() {
        // Leaving the activity (e.g. via the home button) is handled like ignoring the add security dialog.
        handleIgnore();
    }

    /**
     * Shown after enough declines. It names the network and links to DoNotWarnListActivity, and
     * its button closes this activity.
     */
    private void showRemoveWarningsDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View removeWarningsDialogTitleLayout = inflater.inflate(LayoutRes.dialog_title, null);
        View removeWarningsDialogLayout = inflater.inflate(LayoutRes.remove_warnings_dialog, null);

        TextView removeWarningsTextView = removeWarningsDialogLayout.findViewById(ViewIds.remove_warnings_dialog_description);
        String removeWarningsOriginalText = getResources().getString(StringResources.warning_disabled_detailed);
        String networkName = ssid == null ? "" : ssid;
        // replace swaps every literal question mark in the resource text for the network name, not
        // only the first one.
        removeWarningsOriginalText = removeWarningsOriginalText.replace("?", networkName);

        final SpannableString spannableString = new SpannableString(removeWarningsOriginalText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(textView.getContext(), DoNotWarnListActivity.class);
                // Without this flag, starting the list would call onUserLeaveHint here, which
                // would record an ignore and close this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startWithExtras(intent);
            }
        };

        // the link covers the last 16 characters of the text
        spannableString.setSpan(clickableSpan, spannableString.length() - 16,
            spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeWarningsTextView.setText(spannableString);
        removeWarningsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button buttonGotIt = removeWarningsDialogLayout.findViewById(ViewIds.remove_warnings_dialog_gotit_button);
        // setText is given a resource id, so the Got it label is localized.
        buttonGotIt.setText(StringResources.gotit);

        //Set the title
        TextView titleTextView = removeWarningsDialogTitleLayout.findViewById(ViewIds.dialog_title_text);
        titleTextView.setText(StringResources.warning_disabled);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
        // show() returns the dialog, which the Got it listener needs so it can dismiss it before
        // closing the activity.
        final AlertDialog
            dialog = builder.setView(removeWarningsDialogLayout).setCustomTitle(removeWarningsDialogTitleLayout).setCancelable(true).show();

        buttonGotIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeActivity();
            }
        });
    }

}
