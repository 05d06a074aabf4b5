package com.velledex.cacheengine.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.velledex.agent.messaging.model.ConnectionType;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.LocalizedTextConfig.CustomizableStrings;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.NetworkHelper;
import app.settings.SettingKey;
import app.settings.SettingsProvider;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.ui.theme.BrandingStyler;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.store.api.StoreManager;
import app.identity.ActualPreferences;
import app.billing.product.DeviceInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * VersionDialogPreference class is a dialog preference that shows app version information,
 * device identifiers and network details, depending on the state of the app.
 * This uses the custom "version_preference" layout to render the content.
 */
public class VersionDialogPreference extends BrandedDialogPreference {
  
  /**
   * Used only to warn when the object store's preferences cannot be read while binding.
   */
  private static final Logger logger = MoboLogger.INSTANCE.getLogger(VersionDialogPreference.class.getSimpleName());
  
  /**
   * Kept from the constructor for the active connection lookup and for reaching the clipboard
   * service in the copy button's listener.
   */
  private Context context;
  // Summary text that is copied to the clip board
  private String summaryText;
  
  /**
   * The injected fields are filled by the component injection at the start of onBindDialogView, so
   * they are null until the first bind.
   */
  @Inject
  public StoreManager objectStoreManager;
  
  @Inject
  public SettingsStore2 sharedPrefs;
  
  @Inject
  public DeviceInfo clientContext;
  
  @Inject
  public VpnBase uiHelper;
  
  public VersionDialogPreference(Context context, AttributeSet attrs) {
    super(context, attrs);    
    this.context = context;
    this.setDialogLayoutResource(LayoutRes.version_preference);
  }
  
  @SuppressLint("SetTextI18n")
  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    // Each displayed value is also appended here, one per line, and this text becomes summaryText
    // at the end of the bind.
    StringBuilder infoTextBuilder = new StringBuilder();

    ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(this.getContext().getApplicationContext()).getComponent()).inject(this);

    ((TextView)view.findViewById(ViewIds.versionHeader)).setText(uiHelper.resolveHost(LocalizedTextConfig.get(CustomizableStrings.appInfoHeader.name())));
    ((TextView)view.findViewById(ViewIds.txtTitle)).setText(uiHelper.resolveHost("%%APPNAME%% Info"));

    TextView versionField = (TextView) view.findViewById(ViewIds.txtVersion);
    // Stays "Unknown" if the package lookup throws NameNotFoundException, which is swallowed.
    String version = "Unknown";
    
    try {
      PackageInfo packageInfo = getContext().getPackageManager()
          .getPackageInfo(getContext().getPackageName(), 0);
      version = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }      
    
    // Address-family support is appended only while developer mode is unlocked, and is left
    // out if the lookup fails.
    if (sharedPrefs.isDeveloperModeUnlocked()) {
      try {
        version = version + "\n" + clientContext.getAddressFamilySupport();
      } catch (NotFoundException e) { }
    }

    // The screen shows "Version: ", while the copied text uses "version: ". In developer mode the
    // address-family line appears under the version in both.
    versionField.setText("Version: " + version);
    
    infoTextBuilder.append("version: ");
    infoTextBuilder.append(version);
    infoTextBuilder.append("\n");
    // Selectable fields let the user copy single values without using the copy button.
    versionField.setTextIsSelectable(true);

    TextView copyrightTV = (TextView) view.findViewById(ViewIds.textView2);
    copyrightTV.setText(LocalizedTextConfig.get(CustomizableStrings.melvinorCopyrightText.name()));

    TextView patentsTV = (TextView) view.findViewById(ViewIds.textView3);
    patentsTV.setText(LocalizedTextConfig.get(CustomizableStrings.melvinorPatentsText.name()));

    // A stored MMC address is the gate for reading MCOG, MCAG and AOID; when it is empty those
    // three views are hidden instead.
    String mmcAddress = sharedPrefs.getStringValue(SettingKey.MMC_ADDRESS);
    // If MMC address is blank, do not show AOID, MCOG and MCAG.
    if (!StringUtils.isEmpty(mmcAddress)) {
      // getPreferencesManager or getActualPreferences may throw IllegalStateException; it is
      // logged and the fields keep their layout content and visibility.
      try{
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(this.getContext().getApplicationContext()).getComponent()).inject(this);
        ActualPreferences prefs = objectStoreManager.getPreferencesManager().getActualPreferences();
        TextView mcogField = (TextView) view.findViewById(ViewIds.mcog);
        String mcog = prefs.getMcog();
        // MCOG and MCAG are each added only when non-null, and are formatted through a localized
        // pattern with one placeholder.
        if (mcog != null) {
          String mcogText = String.format(LocalizedTextConfig.get(CustomizableStrings.mcogInfoText.name()), mcog);
          mcogField.setText(mcogText);
          mcogField.setTextIsSelectable(true);
          infoTextBuilder.append(mcogText);
          infoTextBuilder.append("\n");
        }

        TextView mcagField = (TextView) view.findViewById(ViewIds.mcag);
        String mcag = prefs.getMcag();
        if (mcag != null) {
          String mcagText = String.format(LocalizedTextConfig.get(CustomizableStrings.mcagInfoText.name()), mcag);
          mcagField.setText(mcagText);
          mcagField.setTextIsSelectable(true);
          infoTextBuilder.append(mcagText);
          infoTextBuilder.append("\n");
        }

        TextView aoidField = (TextView) view.findViewById(ViewIds.aoid);
        long aoid = prefs.getAoid();
        // The AOID is shown only when it differs from the value a new SettingsProvider reports for
        // the AOID key. If the two match, the view is neither filled nor hidden.
        if (aoid != new SettingsProvider().getSettingValue(SettingKey.AOID).getLongValue()) {
          aoidField.setText("AOID: " + aoid);
          aoidField.setTextIsSelectable(true);
          infoTextBuilder.append("AOID: ");
          infoTextBuilder.append(aoid);
          infoTextBuilder.append("\n");
        }
      }
      catch(IllegalStateException exc){
        logger.warn("Preferences cannot be initialized because the cache engine has not been initialized. Unable to display MCOG, MCAG and AOID.");
      }
    }else {
      TextView mcogField = (TextView) view.findViewById(ViewIds.mcog);
      mcogField.setVisibility(View.GONE);

      TextView mcagField = (TextView) view.findViewById(ViewIds.mcag);
      mcagField.setVisibility(View.GONE);

      TextView aoidField = (TextView) view.findViewById(ViewIds.aoid);
      aoidField.setVisibility(View.GONE);
    }

    TextView deviceIdField = (TextView) view.findViewById(ViewIds.spsDeviceId);
    String deviceId = sharedPrefs.getStringValue(SettingKey.SPS_DEVICEID);
    if (deviceId != null) {
      String deviceIdText = String.format(LocalizedTextConfig.get(CustomizableStrings.deviceIDText.name()), deviceId);
      // The on-screen text gets an extra trailing newline, while the copied text gets a single
      // one.
      deviceIdField.setText(deviceIdText+"\n");
      deviceIdField.setTextIsSelectable(true);
      infoTextBuilder.append(deviceIdText);
      infoTextBuilder.append("\n");

      // If the MCAG is not shown, show the device GUID in its place.
      TextView mcagField = (TextView) view.findViewById(ViewIds.mcag);
      // With a blank MMC address, the MCAG view was hidden above, so a stored device GUID fills
      // that slot using the MCAG format and the view is made visible again. If the MCAG was shown,
      // the GUID is skipped.
      if (mcagField.getVisibility() != View.VISIBLE) {
        String deviceGuid = sharedPrefs.getStringValue(SettingKey.DEVICE_GUID);
        if (deviceGuid != null) {
          String deviceGuidText = String.format(LocalizedTextConfig.get(CustomizableStrings.mcagInfoText.name()), deviceGuid);
          mcagField.setText(deviceGuidText);
          mcagField.setTextIsSelectable(true);
          mcagField.setVisibility(View.VISIBLE);
          infoTextBuilder.append(deviceGuidText);
          infoTextBuilder.append("\n");
        }
      }
    } else {
      // A null device ID hides the view, and the GUID fallback is then never tried.
      deviceIdField.setVisibility(View.GONE);
    }

    TextView devInfo = (TextView) view.findViewById(ViewIds.devinfo);

    ConnectionType connType;
    // The connection type selects which addresses getAddresses returns in developer mode.
    connType = NetworkHelper.getActiveConnectionType(this.context);
    
    StringBuilder builder = new StringBuilder();
    // The developer block is built in a separate builder so it can be set on one view and appended
    // whole to the copied text.
    if (sharedPrefs.isDeveloperModeUnlocked()) {
      try {
        builder.append(clientContext.getAddressFamilySupport());
      } catch (NotFoundException e) {
      }
      // The set drops duplicate addresses. The stored external IP is listed first and then removed
      // from the set so it is not printed twice. The remaining addresses follow in the set's
      // unspecified iteration order, each on its own tab-indented line.
      Set<String> addrSet = new HashSet<String>();
      builder.append("External IPs (active): ");
      builder.append("\n");
      try {          
        addrSet.addAll(Arrays.asList(clientContext.getAddresses(connType)));
      } catch (NotFoundException e) {
        // If the addresses cannot be found, the header and any external IP are still shown.
        e.printStackTrace();
      }
      String externalIP = sharedPrefs.getStringValue(SettingKey.EXTERNAL_IP);
      // Only show the external IP if it exists
      if(!externalIP.isEmpty()) {
        builder.append("\t");
        builder.append(externalIP);
        builder.append("\n");
        addrSet.remove(sharedPrefs.getStringValue(SettingKey.EXTERNAL_IP));
      }

      for (String item : addrSet) {
        builder.append("\t");
        builder.append(item);
        builder.append("\n");
      }
      devInfo.setText(builder.toString());
      devInfo.setTextIsSelectable(true);
      infoTextBuilder.append(builder.toString());
    } else {
      devInfo.setVisibility(View.GONE);
    }
    
    // Overwritten on each bind, so the copy button copies what the current dialog shows.
    summaryText = infoTextBuilder.toString();

  }

  @Override
  protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);

    // The OK button only dismisses and saves nothing, since this preference persists no value.
    builder.setPositiveButton(LocalizedTextConfig.get(CustomizableStrings.promptButtonOK.name()),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
        }
    });

    builder.setNegativeButton(LocalizedTextConfig.get(CustomizableStrings.promptButtonCopy.name()),
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The whole summary is placed on the clipboard as plain text. The dialog's negative
          // button also closes the dialog.
          ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText("", summaryText);
          clipboard.setPrimaryClip(clip);
        }
   });
  }

  @Override
  protected void showDialog(Bundle state) {
    // Branding runs after super.showDialog because getDialog returns the dialog the base class
    // creates there.
    super.showDialog(state);
    
    // Set dialog branding
    BrandingStyler.applyDialogBranding(getDialog(), MoboConfigInstance.get().getGlobal().getBrandingConfig(),false, false, true);
  }
}
