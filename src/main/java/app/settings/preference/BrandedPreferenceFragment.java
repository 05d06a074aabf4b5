/*
 * Base for settings screens that style their preferences from the global branding config. Each
 * time the fragment resumes, refreshSettings calls the subclass's addPreferences and then walks
 * the whole preference tree to apply colors and text sizes. onViewCreated paints the background
 * and sets list divider height to zero. The helpers bind list and switch preferences to an initial
 * value and keep their summaries in step with user changes. Several methods route text through the
 * injected uiHelper, which must be set before they run.
 */
package app.settings.preference;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.SwitchPreference;
import android.view.View;
import android.widget.ListView;

import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.cacheengine.preference.BrandedPreferenceCategory;
import com.velledex.cacheengine.preference.BrandedSwitchPreference;
import com.velledex.common.config.BrandingConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.resources.DimenIds;
import android.text.TextUtils;
import app.vpn.control.VpnBase;

import javax.inject.Inject;

public abstract class BrandedPreferenceFragment
    extends PreferenceFragment
{

  @Inject
  public VpnBase uiHelper;

  /**
   * Styles one preference and, for groups, all of their descendants recursively. A styler gets the
   * foreground color and the _14ssp and _12ssp dimensions in pixels for title and summary. A
   * category or a switch also gets its own colors, and one preference can be both a styler and one
   * of those. Color.parseColor throws IllegalArgumentException on a malformed hex value.
   */
  public final void applyBrandingTo(Preference preference, BrandingConfig brandingConfig)
  {
    if (preference == null) {
      return;
    }

    if (preference instanceof PreferenceStyler)
    {
      PreferenceStyler styler = (PreferenceStyler)preference;
      String foreColor = brandingConfig.getForegroundColorHex();
      styler.setForegroundColor(foreColor);

      int title = getResources().getDimensionPixelSize(DimenIds._14ssp);
      int summary = getResources().getDimensionPixelSize(DimenIds._12ssp);
      styler.setTextSizes(title, summary);

    }

    if ((preference instanceof BrandedPreferenceCategory))
    {
      BrandedPreferenceCategory category = (BrandedPreferenceCategory)preference;
      category.setMainColor(brandingConfig.getMainColorHex());
      category.setDividerColor(brandingConfig.getForegroundLineDividerColorHex());
    }
    else if ((preference instanceof BrandedSwitchPreference))
    {
      BrandedSwitchPreference switchPreference = (BrandedSwitchPreference)preference;
      switchPreference.setActiveColor(Color.parseColor(brandingConfig.getSettingActiveColorHex()));
      switchPreference.setInactiveColor(Color.parseColor(brandingConfig.getSettingInactiveColorHex()));
    }

    if ((preference instanceof PreferenceGroup))
    {
      PreferenceGroup group = (PreferenceGroup)preference;
      for (int i = 0; i < group.getPreferenceCount(); i++) {
        applyBrandingTo(group.getPreference(i), brandingConfig);
      }
    }
  }

  public Intent createUrlIntent(String url)
  {
    url = this.uiHelper.resolveHost(url);
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setData(Uri.parse(url));
    return intent;
  }

  public void removeIfEmpty(PreferenceCategory category)
  {
    if (category == null) {
      return;
    }
    if (category.getPreferenceCount() == 0) {
      // An empty category is removed from the screen so no bare header shows; a non-empty one is
      // left alone.
      getPreferenceScreen().removePreference(category);
    }
  }

  public void setupListPreference(ListPreference pref, String value, final String[] entryValues, final String[] entries)
  {
    // Turning persistence off while setting the initial value keeps setValue from writing it to
    // storage; persistence is restored so later user choices are saved.
    pref.setPersistent(false);
    pref.setValue(value);
    pref.setPersistent(true);

    pref.setEntries(entries);
    pref.setEntryValues(entryValues);

    updateListSummary(pref, value, entryValues, entries);

    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
    {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue)
      {
        BrandedPreferenceFragment.this.updateListSummary(preference, newValue, entryValues, entries);
        return true;
      }
    });
  }

  public void setupSwitchPreference(SwitchPreference pref, boolean value, final String trueSummary, final String falseSummary)
  {
    pref.setPersistent(false);
    pref.setChecked(value);
    pref.setPersistent(true);

    updateSwitchSummary(pref, value, trueSummary, falseSummary);

    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
    {
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue)
      {
        // A non-Boolean new value leaves the summary unchanged, but the change is still accepted.
        if ((newValue instanceof Boolean))
        {
          boolean val = ((Boolean)newValue).booleanValue();
          BrandedPreferenceFragment.this.updateSwitchSummary((SwitchPreference)preference, val, trueSummary, falseSummary);
        }
        return true;
      }
    });
  }

  public void setLocalizedTitle(Preference preference, String titleKey)
  {
    if (preference != null) {
      preference.setTitle(this.uiHelper.resolveHost(titleKey));
    }
  }

  /**
   * Shows the label whose entry value equals value, and the first match wins. For example,
   * entryValues {"0","1"} with entries {"Off","On"} and value "1" give "On". A null value clears
   * the summary. An unmatched value, including one of another type such as Integer 1 against "1",
   * leaves the old summary.
   */
  public void updateListSummary(Preference preference, Object value, Object[] entryValues, Object[] entries)
  {
    if (value == null)
    {
      preference.setSummary("");
      return;
    }

    for (int i = 0; i < entryValues.length; i++) {
      if (value.equals(entryValues[i]))
      {
        preference.setSummary(String.valueOf(entries[i]));
        break;
      }
    }
  }

  public void updateSwitchSummary(SwitchPreference preference, boolean value, String trueSummary, String falseSummary)
  {
    if (value) {
      preference.setSummary(trueSummary);
    } else {
      preference.setSummary(falseSummary);
    }
  }

  /**
   * With a non-empty URL the preference opens WebViewActivity titled with its own title. With an
   * empty or null URL it is removed from the category, if one is given. A preference without a
   * title is left untouched.
   */
  public void setHelpLink(PreferenceCategory category, Preference preference, String url) {
    if (preference == null) {
      return;
    }
    if (preference.getTitle() == null) {
      return;
    }
    if (!TextUtils.isEmpty(url)) {
      preference.setIntent(WebViewActivity.createIntent(getActivity(), url, preference.getTitle().toString()));
    } else {
      if (category == null) {
        return;
      }
      category.removePreference(preference);
    }
  }

  public void applyBranding()
  {
    BrandingConfig brandingConfig = MoboConfigInstance.get().getGlobal().getBrandingConfig();
    applyBrandingTo(getPreferenceScreen(), brandingConfig);
  }

  public abstract void addPreferences();

  /**
   * addPreferences runs before branding so newly added preferences are styled too.
   */
  public void refreshSettings()
  {
    addPreferences();
    applyBranding();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    refreshSettings();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    view.setBackgroundColor(Color.parseColor(MoboConfigInstance.get().getGlobal().getBrandingConfig().getBackgroundColorHex()));
    ListView listView = (ListView)view.findViewById(16908298);

    listView.setDividerHeight(0);
  }
}
