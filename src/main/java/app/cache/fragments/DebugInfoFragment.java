/*
 * Shows a dialog with a fixed title and one text view holding the info string. setInfo supplies
 * the string before the dialog is shown, onSaveInstanceState stores it under "info", and
 * onCreateView reads it back from a saved bundle, when there is one, before setting the text.
 */
package app.cache.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources.LayoutRes;
import app.resources.ViewIds;

public class DebugInfoFragment extends DialogFragment {

  public TextView infoText;

  public String info;

  public void setInfo(String info) {
    this.info = info;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("info", info);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutRes.debug_info_fragment, container);
    infoText = rootView.findViewById(ViewIds.textView);

    getDialog().setTitle("Additional Information");

    if (savedInstanceState != null) {
      // If the bundle lacks the key, the field's current value is kept.
      info = savedInstanceState.getString("info", info);
    }
    infoText.setText(info);

    return rootView;
  }
}
