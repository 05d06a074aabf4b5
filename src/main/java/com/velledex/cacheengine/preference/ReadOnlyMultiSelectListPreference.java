/*
 * An AndroidX multi-select list preference that shows its own AppCompat dialog instead of the
 * library's. Checked states come from the stored values, or are all true when read-only. The item
 * listener keeps read-only items checked. OK calls saveSelection, which rebuilds the value set
 * from the list view's checked positions, stores it, and notifies any change listener. Unlike the
 * framework variant, no working set is kept while the dialog is open; the list view itself holds
 * the selection.
 */
package com.velledex.cacheengine.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;

import com.velledex.common.config.LocalizedTextConfig;

import app.resources.StyleRes;

import java.util.HashSet;
import java.util.Set;

/**
 * A preference that allows multiple values to be selected.
 */

public class ReadOnlyMultiSelectListPreference extends MultiSelectListPreference {

  public String titleText;
  public boolean readOnly = false;

  public ReadOnlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                           int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public ReadOnlyMultiSelectListPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ReadOnlyMultiSelectListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ReadOnlyMultiSelectListPreference(Context context) {
    super(context);
  }

  public static boolean isReadOnly(ReadOnlyMultiSelectListPreference self) {
    return self.readOnly;
  }

  /**
   * Lets the anonymous OK handler reach saveSelection.
   */
  public static void applyDialogSelection(ReadOnlyMultiSelectListPreference self,
                                          AlertDialog dialog) {
    self.saveSelection(dialog);
  }

  @Override
  public String getTitle() {
    return titleText;
  }

  @Override
  public CharSequence getDialogTitle() {
    return titleText;
  }

  /**
   * Set title text.
   * @param newText The new title
   */
  public void setTitleText(String newText) {
    titleText = newText;
  }

  @Override
  public void onClick() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), StyleRes.AlertDialogCustom);
    builder.setTitle(titleText);
    builder.setMultiChoiceItems(getEntries(), getCheckedStates(),
        new DialogInterface.OnMultiChoiceClickListener() {
          // Editable dialogs keep the user's toggle; read-only ones force the item back to
          // checked.
          @Override
          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            ((AlertDialog) dialog).getListView().setItemChecked(which, isChecked
                || isReadOnly(ReadOnlyMultiSelectListPreference.this));
          }
        });
    builder.setPositiveButton(LocalizedTextConfig
            .get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            applyDialogSelection(ReadOnlyMultiSelectListPreference.this, (AlertDialog) dialog);
          }
        });
    // Lists with more than four entries are capped at 200dp with an always-visible scrollbar, in
    // both read-only and editable mode.
    AlertDialog dialog = builder.show();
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

  /**
   * Does nothing in read-only mode, so the stored values cannot change from there.
   */
  public final void saveSelection(AlertDialog dialog) {
    if (readOnly) {
      return;
    }
    Set<String> result = new HashSet<>();
    CharSequence[] keys = getEntryValues();
    // The sparse array can hold positions with a false value for items the user unchecked, so each
    // value is tested. For example, with entry values [a, b, c] and {0: true, 2: false}, the
    // result is {a}.
    SparseBooleanArray checkSet = dialog.getListView().getCheckedItemPositions();
    for (int i = 0; i < checkSet.size(); i++) {
      if (checkSet.valueAt(i)) {
        result.add(keys[checkSet.keyAt(i)].toString());
      }
    }

    setValues(result);
    // The preference is looked up again through its manager by key, so it must be attached with a
    // key for the listener to receive a non-null preference.
    if (getOnPreferenceChangeListener() != null) {
      getOnPreferenceChangeListener()
          .onPreferenceChange(getPreferenceManager().findPreference(getKey()), result);
    }
  }

  /**
   * Sized by the entry values, matching the positions that saveSelection maps back to values.
   */
  public final boolean[] getCheckedStates() {
    CharSequence[] keys = getEntryValues();
    boolean[] result = new boolean[keys.length];
    if (readOnly) {
      for (int i = 0; i < result.length; i++) {
        result[i] = true;
      }
    } else {
      Set<String> checkedValues = getValues();
      for (int i = 0; i < keys.length; i++) {
        result[i] = containsValue(keys[i], checkedValues);
      }
    }

    return result;
  }

  /**
   * Returns false for a null key, a null set or an empty set. contentEquals compares characters,
   * so any CharSequence type matches a String with the same text.
   */
  public final boolean containsValue(final CharSequence key, final Set<String> items) {
    if (key != null && items != null) {
      if (!items.isEmpty()) {
        for (String item : items) {
          if (item.contentEquals(key)) {
            return true;
          }
        }
      }
    }

    return false;
  }
}
