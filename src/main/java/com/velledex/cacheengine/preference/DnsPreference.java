/*
 * Shows a DNS setting dialog. A checkbox turns the setting on or off, a spinner lists each enabled
 * DNS config from the global config plus a final "ENTER MANUALLY" entry, and two fields show or
 * accept the server addresses. onBindDialogView injects the settings store, fills the spinner, and
 * wires the spinner and checkbox listeners. It then restores the stored level and the on/off
 * state, which drive the enabled state of every widget. showDialog replaces the OK button's click
 * handler with saveDnsSettings, which validates manual input and writes everything to the injected
 * settings store.
 */
package com.velledex.cacheengine.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.DnsProtocolConfig;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.web.net.InetHelper;

import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.ui.theme.BrandingStyler;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.util.Map;

import javax.inject.Inject;

public class DnsPreference extends BrandedDialogPreference {

  public CheckBox enableCheckBox;
  public Spinner levelSpinner;
  public EditText primaryIpField;
  public EditText secondaryIpField;
  public TextView primaryLabel;
  public TextView secondaryLabel;
  public TextView hintLabel;
  /**
   * Enabled configs keyed by the value saved as the level. The map's iteration order fixes both
   * the spinner order and the order levelKeys is filled in, so the two stay aligned by position.
   */
  public Map<String, DnsProtocolConfig> enabledConfigs;
  /** The config key of each spinner entry; the level is stored and looked up by key. */
  public String[] levelKeys;

  /**
   * Filled by injection in onBindDialogView, so it is null until the dialog view has been bound.
   */
  @Inject
  public SettingsStore2 moboSharedPrefs;

  public DnsPreference(Context context) {
    this(context, null);
  }

  public DnsPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setDialogLayoutResource(LayoutRes.dns_preference);
    // The preference keeps no value of its own; saveDnsSettings writes every setting explicitly
    // through moboSharedPrefs.
    setPersistent(false);
  }

  public static Spinner getLevelSpinner(DnsPreference self){
    return self.levelSpinner;
  }

  public static Map getEnabledConfigs(DnsPreference self){
    return self.enabledConfigs;
  }

  public static EditText getPrimaryIpField(DnsPreference self){
    return self.primaryIpField;
  }

  public static EditText getSecondaryIpField(DnsPreference self){
    return self.secondaryIpField;
  }

  public static TextView getPrimaryLabel(DnsPreference self){
    return self.primaryLabel;
  }

  public static TextView getSecondaryLabel(DnsPreference self){
    return self.secondaryLabel;
  }

  public static TextView getHintLabel(DnsPreference self){
    return self.hintLabel;
  }

  /**
   * Turning the setting on re-enables the spinner and then replays the spinner listener for the
   * current position, so the fields and labels get the enabled state that selection calls for.
   * Turning it off disables every widget except the checkbox.
   */
  private void onEnableToggled(AdapterView.OnItemSelectedListener spinnerListener,
                               CompoundButton buttonView, boolean isChecked) {
    applyBrandingColor((CheckBox) buttonView);
    if (isChecked) {
      setEnabledIfChecked(levelSpinner);
      // The listener reads the spinner directly, so null views and a zero id are enough here.
      spinnerListener.onItemSelected(null, null, levelSpinner.getSelectedItemPosition(), 0);
    } else {
      levelSpinner.setEnabled(false);
      primaryIpField.setEnabled(false);
      secondaryIpField.setEnabled(false);
      this.primaryLabel.setEnabled(false);
      this.secondaryLabel.setEnabled(false);
      this.hintLabel.setEnabled(false);
    }
  }

  /**
   * Only ever enables a view; disabling is always done by the caller. This keeps widgets greyed
   * out while the setting is off.
   */
  public void setEnabledIfChecked(View view) {
    if (this.enableCheckBox.isChecked()) {
      view.setEnabled(true);
    }
  }

  @Override
  public void onBindDialogView(View view) {
    super.onBindDialogView(view);
    AppSubcomponent appComponent = (AppSubcomponent) MelvinorContextHolder.INSTANCE
        .requireContext(getContext().getApplicationContext()).getComponent();
    // Injection has to come before the moboSharedPrefs reads below, or they would hit a null
    // field.
    appComponent.injectDnsPreference(this);
    this.enableCheckBox = (CheckBox) view.findViewById(ViewIds.dns_checkBox_enable);
    this.levelSpinner = (Spinner) view.findViewById(ViewIds.dns_spinner);
    this.primaryIpField = (EditText) view.findViewById(ViewIds.dns_primary_ip_editText);
    this.secondaryIpField = (EditText) view.findViewById(ViewIds.dns_secondary_ip_editText);
    this.primaryLabel = (TextView) view.findViewById(ViewIds.dns_textView1);
    this.secondaryLabel = (TextView) view.findViewById(ViewIds.dns_textView2);
    this.hintLabel = (TextView) view.findViewById(ViewIds.dns_textView3);
    this.enabledConfigs = MoboConfigInstance.get().getGlobal().getDns().getEnabledConfigs();
    // One extra slot holds the manual entry. For two enabled configs both arrays have length 3:
    // indices 0 and 1 are configs, index 2 is "ENTER MANUALLY", and levelKeys[2] stays null.
    String[] dnsSettingLevels = new String[enabledConfigs.size() + 1];
    this.levelKeys = new String[dnsSettingLevels.length];
    int iteratorI = 0;
    // Stays -1 when the stored level matches no config key, including a stored "ENTER MANUALLY",
    // since that slot is filled after the loop.
    int curProt = -1;
    String prevProt = this.moboSharedPrefs.getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL);
    for (Map.Entry<String, DnsProtocolConfig> entry : this.enabledConfigs.entrySet()) {
      // Falls back to the map key when no display name is set; the key is what the listener looks
      // the config up by and what is saved.
      dnsSettingLevels[iteratorI] = entry.getValue().getDisplayName() == null ? entry.getKey() : entry.getValue().getDisplayName();
      levelKeys[iteratorI] = entry.getKey();
      if (levelKeys[iteratorI].equals(prevProt)) {
        curProt = iteratorI;
      }
      iteratorI += 1;
    }
    // The last entry lets the user type the DNS addresses
    dnsSettingLevels[dnsSettingLevels.length - 1] = "ENTER MANUALLY";
    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(view.getContext(),
        android.R.layout.simple_spinner_item, dnsSettingLevels);
    spinnerAdapter
        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.levelSpinner.setAdapter(spinnerAdapter);
    // Fills the address fields for the chosen entry. Config entries are detected by display text
    // and looked up through levelKeys at the same position.
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                 int position, long id) {
        if (!DnsPreference.getLevelSpinner(DnsPreference.this)
            .getSelectedItem().equals("ENTER MANUALLY")) {
          DnsProtocolConfig selectedConf = (DnsProtocolConfig) getEnabledConfigs(DnsPreference.this)
              .get(levelKeys[DnsPreference.getLevelSpinner(DnsPreference.this)
                  .getSelectedItemPosition()]);
          // DoH and DoT each carry one server value, which goes in the primary field; the
          // secondary field is cleared.
          if (InetHelper.DnsProtocol.DOH.matches(selectedConf.getProtocol())) {
            getPrimaryIpField(DnsPreference.this).setText(selectedConf.getServer());
            getSecondaryIpField(DnsPreference.this).setText("");
          } else if (InetHelper.DnsProtocol.DOT.matches(selectedConf.getProtocol())) {
            getPrimaryIpField(DnsPreference.this).setText(selectedConf.getServer());
            getSecondaryIpField(DnsPreference.this).setText("");
          } else if (InetHelper.DnsProtocol.IP.matches(selectedConf.getProtocol())) {
            // Plain-IP configs show the first IPv4 server, and the second one too when present.
            // For example, servers4 of length 1 leaves the secondary field blank.
            String[] ips = selectedConf.getServers4();
            getPrimaryIpField(DnsPreference.this).setText(selectedConf.getServers4()[0]);
            if (ips.length > 1) {
              getSecondaryIpField(DnsPreference.this).setText(selectedConf.getServers4()[1]);
            } else {
              getSecondaryIpField(DnsPreference.this).setText("");
            }
          } else {
            throw new IllegalStateException("Unsupported DNS protocol: "
                + selectedConf.getProtocol());
          }
          // Config addresses are display-only, so both fields stay disabled. Only the primary
          // label follows the checkbox.
          getPrimaryIpField(DnsPreference.this).setEnabled(false);
          getSecondaryIpField(DnsPreference.this).setEnabled(false);
          setEnabledIfChecked(getPrimaryLabel(DnsPreference.this));
          getSecondaryLabel(DnsPreference.this).setEnabled(false);
          getHintLabel(DnsPreference.this).setEnabled(false);
        } else {
          // Stored addresses are restored only if the stored level is already manual; otherwise
          // the user starts from empty fields.
          boolean alreadyManual = moboSharedPrefs
              .getStringValue(SettingKey.DNS_SAFE_DNS_LEVEL).equals("ENTER MANUALLY");
          if (alreadyManual) {
            getPrimaryIpField(DnsPreference.this).setText(
                moboSharedPrefs.getStringValue(SettingKey.DNS_PRIMARY_DNS_IP));
          } else {
            getPrimaryIpField(DnsPreference.this).setText("");
          }
          setEnabledIfChecked(DnsPreference.getPrimaryIpField(DnsPreference.this));
          getPrimaryIpField(DnsPreference.this).requestFocus();
          if (alreadyManual) {
            getSecondaryIpField(DnsPreference.this).setText(
                moboSharedPrefs.getStringValue(SettingKey.DNS_SECONDARY_DNS_IP));
          } else {
            getSecondaryIpField(DnsPreference.this).setText("");
          }
          setEnabledIfChecked(DnsPreference.getSecondaryIpField(DnsPreference.this));
          setEnabledIfChecked(DnsPreference.getPrimaryLabel(DnsPreference.this));
          setEnabledIfChecked(DnsPreference.getSecondaryLabel(DnsPreference.this));
          setEnabledIfChecked(DnsPreference.getHintLabel(DnsPreference.this));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {
        // no-op
      }

    };
    this.levelSpinner.setOnItemSelectedListener(spinnerListener);
    CompoundButton.OnCheckedChangeListener checkedListener = (buttonView, isChecked) ->
        onEnableToggled(spinnerListener, buttonView, isChecked);
    // The order matters: the spinner listener must exist before the checkbox listener replays it.
    enableCheckBox.setOnCheckedChangeListener(checkedListener);
    // With curProt at -1 nothing matched, so the first entry is selected.
    levelSpinner.setSelection(Math.max(curProt, 0));
    // The box reflects the key's stored value.
    boolean showDnsSetting = moboSharedPrefs.getBooleanValue(SettingKey.DNS_USE_SAFE_DNS);
    this.enableCheckBox.setChecked(showDnsSetting);
    applyBrandingColor(enableCheckBox);
    // setChecked notifies only when the value actually changes, so the listener is called
    // directly. This applies the enabled states even when the stored value equals the checkbox's
    // current state.
    checkedListener.onCheckedChanged(null, showDnsSetting);
  }

  @Override
  public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    super.onPrepareDialogBuilder(builder);
    // `this` is registered only so the button exists; showDialog replaces its click handling.
    builder.setPositiveButton(LocalizedTextConfig.get(
        LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()), this);
  }

  @Override
  public void showDialog(Bundle state) {
    super.showDialog(state);
    AlertDialog dialog = (AlertDialog) getDialog();
    // A click listener set on the button after show bypasses the dialog's automatic dismiss.
    // Failed validation in saveDnsSettings therefore keeps the dialog open.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> saveDnsSettings(dialog, view));
    BrandingStyler.applyDialogBranding(dialog,
        MoboConfigInstance.get().getGlobal().getBrandingConfig(), false, false, true);
  }

  /**
   * Does nothing while the setting is off except store the off state, so the stored level and
   * addresses are kept for the next time it is turned on.
   */
  private void saveDnsSettings(AlertDialog dialog, View view) {
    if (enableCheckBox.isChecked()) {
      if (levelSpinner.getSelectedItem().equals("ENTER MANUALLY")) {
        if (!InetHelper.isIpLiteral(primaryIpField.getText().toString())) {
          primaryIpField
              .setError(getContext().getString(StringResources.dns_error_invalid_ip_address));
          return;
        }
        // Both fields must hold an IP literal. An empty secondary field is passed to
        // InetHelper.isIpLiteral like any other value, and the first failing field stops the save.
        if (!InetHelper.isIpLiteral(secondaryIpField.getText().toString())) {
          secondaryIpField
              .setError(getContext().getString(StringResources.dns_error_invalid_ip_address));
          return;
        }
        // Manual mode writes only the two addresses; the stored level key is left as it was.
        moboSharedPrefs.setStringValue(SettingKey.DNS_PRIMARY_DNS_IP,
            primaryIpField.getText().toString());
        moboSharedPrefs.setStringValue(SettingKey.DNS_SECONDARY_DNS_IP,
            secondaryIpField.getText().toString());
      } else {
        // Choosing a config saves its map key, not its display name, and drops any stored manual
        // addresses.
        moboSharedPrefs.setStringValue(SettingKey.DNS_SAFE_DNS_LEVEL,
            levelKeys[levelSpinner.getSelectedItemPosition()]);
        moboSharedPrefs.clearKey(SettingKey.DNS_PRIMARY_DNS_IP);
        moboSharedPrefs.clearKey(SettingKey.DNS_SECONDARY_DNS_IP);
      }
    }
    moboSharedPrefs.setBooleanValue(SettingKey.DNS_USE_SAFE_DNS,
        enableCheckBox.isChecked());
    dialog.dismiss();
    // Notifies listeners without a new value, since the settings were already written above.
    callChangeListener(null);
  }

  /**
   * The same active color is passed for both tint arguments. Color.parseColor throws
   * IllegalArgumentException if the configured hex string cannot be parsed.
   */
  public final void applyBrandingColor(CheckBox box) {
    BrandingConfig branding = MoboConfigInstance.get().getGlobal().getBrandingConfig();
    BrandingStyler.tintCheckBox(box,
        Color.parseColor(branding.getSettingActiveColorHex()),
        Color.parseColor(branding.getSettingActiveColorHex()));
  }
}
