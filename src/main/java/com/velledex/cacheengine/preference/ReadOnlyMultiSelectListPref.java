/*
 * Extends the framework multi-select list preference and replaces its dialog with a custom styled
 * AlertDialog. The preference can be read-only or editable. Read-only shows every entry as
 * checked, undoes any uncheck, and makes OK a no-op. Editable copies the stored values into
 * selectedValues, updates that set as items are toggled, and on OK writes it with setValues and
 * notifies the change listener. Text sizes and color can be set before the row views exist; they
 * are kept in fields and reapplied when the row is bound.
 */
package com.velledex.cacheengine.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;

import app.settings.preference.PreferenceStyler;
import app.ui.theme.BrandingStyler;
import app.resources.StyleRes;

import java.util.HashSet;
import java.util.Set;

/**
 * MultiSelectListPreference that can be made read-only and styled.
 *
 */
public class ReadOnlyMultiSelectListPref extends MultiSelectListPreference
    implements PreferenceStyler {

  /**
   * Working set while the dialog is open; it is cleared and reseeded from the stored values each
   * time the editable dialog opens.
   */
  public final Set<String> selectedValues = new HashSet<>();
  public String title;
  /**
   * Checked at dialog creation time, so a change takes effect the next time the dialog opens.
   */
  public boolean readOnly = false;
  public TextView titleView;
  public TextView summaryView;
  /**
   * Both are in pixels and stay 0 until setTextSizes is called; onBindView reapplies them only
   * when both are positive.
   */
  public float titleTextSize;
  public float summaryTextSize;
  public String textColor;

  public ReadOnlyMultiSelectListPref(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public ReadOnlyMultiSelectListPref(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public ReadOnlyMultiSelectListPref(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ReadOnlyMultiSelectListPref(Context context) {
    super(context);
  }

  public static Set getSelectedValues(ReadOnlyMultiSelectListPref self) {
    return self.selectedValues;
  }

  public static boolean isReadOnly(ReadOnlyMultiSelectListPref self) {
    return self.readOnly;
  }

  /**
   * Set text sizes.
   *
   * @param titleSizeRes   title text size in pixels
   * @param summarySizeRes summary text size in pixels
   */
  @Override
  public void setTextSizes(float titleSizeRes, float summarySizeRes) {
    // Values are stored first so a later onBindView can reapply them when the views are not bound
    // yet.
    titleTextSize = titleSizeRes;
    summaryTextSize = summarySizeRes;
    if (titleView != null) {
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSizeRes);
    }
    if (summaryView != null) {
      summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySizeRes);
    }
  }

  /**
   * Set foreground color.
   * @param colorHex Hex color code
   */
  @Override
  public void setForegroundColor(String colorHex) {
    textColor = colorHex;
    // Color is applied to the views only when both are bound; otherwise the stored hex waits for
    // onBindView.
    if (titleView != null && summaryView != null) {
      titleView.setTextColor(Color.parseColor(textColor));
      summaryView.setTextColor(Color.parseColor(textColor));
    }
  }

  @Override
  public String getTitle() {
    return title;
  }

  /**
   * Linear scan of the stored values using equals, so callers should pass a String for the match
   * to succeed.
   */
  public final boolean containsValue(final CharSequence key) {
    for (String item : getValues()) {
      if (key.equals(item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The array is sized by the display entries but indexed into the entry values, so both arrays
   * must have the same length. In read-only mode every slot is true whatever is stored.
   */
  public final boolean[] getCheckedStates() {
    CharSequence[] keys = getEntries();
    boolean[] result = new boolean[keys.length];

    for (int i = 0; i < keys.length; i++) {
      result[i] = readOnly || containsValue(getEntryValues()[i].toString());
    }
    return result;
  }

  /**
   * Set title text.
   * @param titleText Text for the title
   */
  public void setTitleText(String titleText) {
    title = titleText;
  }

  @Override
  public void onBindView(View view) {
    super.onBindView(view);
    // Title and summary views are bound here; stored styling is reapplied because the setters may
    // have run before any view existed.
    titleView = view.findViewById(android.R.id.title);
    summaryView = view.findViewById(android.R.id.summary);
    if (textColor != null) {
      setForegroundColor(textColor);
    }

    if (titleTextSize > 0 && summaryTextSize > 0) {
      setTextSizes(titleTextSize, summaryTextSize);
    }
  }

  @Override
  public void onClick() {
    DialogInterface.OnMultiChoiceClickListener listener;
    if (readOnly) {
      // Rechecks whatever item the user tapped, so entries in a read-only dialog can never appear
      // unchecked.
      listener = new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
          ((AlertDialog) dialog).getListView().setItemChecked(which, true);
        }
      };
    } else {
      // Mirrors each toggle into selectedValues by entry value. Set semantics make repeated add or
      // remove calls harmless.
      listener = new DialogInterface.OnMultiChoiceClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which, boolean val) {
          String value = getEntryValues()[which].toString();

          if (!val) {
            getSelectedValues(ReadOnlyMultiSelectListPref.this).remove(value);
          } else {
            getSelectedValues(ReadOnlyMultiSelectListPref.this).add(value);
          }
        }

      };
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleRes.AlertDialogCustom);
    builder.setTitle(title);
    builder.setMultiChoiceItems(getEntries(), getCheckedStates(), listener);
    builder.setPositiveButton(LocalizedTextConfig.get(
        LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            // Read-only dialogs neither store anything nor notify.
            if (isReadOnly(ReadOnlyMultiSelectListPref.this)) {
              return;
            }
            // Values are written before the listener runs, and the listener's return value is
            // ignored, so it cannot veto the change.
            ReadOnlyMultiSelectListPref.this.setValues(getSelectedValues(
                ReadOnlyMultiSelectListPref.this));

            getOnPreferenceChangeListener()
                .onPreferenceChange(ReadOnlyMultiSelectListPref.this,
                    getSelectedValues(ReadOnlyMultiSelectListPref.this));
          }
        });
    if (!readOnly) {
      // Reseeding happens before the dialog is shown, so the checked states and the working set
      // start equal.
      selectedValues.clear();
      selectedValues.addAll(getValues());
      builder.setNegativeButton(LocalizedTextConfig.get(
          LocalizedTextConfig.CustomizableStrings.promptButtonCancel.name()),
          new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; toggles already made stay in selectedValues but are
            // never written, and the next open reseeds the set anyway.
            public void onClick(DialogInterface dialog, int which) {

            }
          });
    }

    AlertDialog dialog = builder.show();
    if (readOnly) {
      // Lists with more than four entries are capped at 200dp with a scrollbar that never fades.
      // At a density of 2.0 that is 400 pixels.
      if (getEntries().length > 4) {
        ListView listView = dialog.getListView();
        listView.setVerticalScrollBarEnabled(true);
        listView.setScrollbarFadingEnabled(false);

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            200, getContext().getResources().getDisplayMetrics());
        listView.setLayoutParams(params);
      }
    }
    // Branding is applied after show so that the dialog's buttons and list already exist.
    BrandingStyler.applyDialogBranding(dialog,
        MoboConfigInstance.get().getGlobal().getBrandingConfig(), false, false, true);
  }

}
