package app.core.vpn.styling;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.velledex.common.config.SetupStepConfig;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingKey;

/**
 * Setup wizard step that offers one choice per value: a radio row with the value's (HTML)
 * description. The chosen value is written under the setting's key into the default shared
 * preferences, the store the wizard listens to.
 */
public class PreferencesFragment extends Fragment {
    private static final String ARG_KEY = "key";
    private static final String ARG_DESCRIPTIONS = "descriptions";
    private static final String ARG_VALUES = "values";
    private static final String ARG_TEXT_SIZE = "text_size";

    public static PreferencesFragment newInstance(SettingKey key, List<String> descriptions, String[] values,
                                                  SetupStepConfig setupStep, int textSizeDimen) {
        PreferencesFragment fragment = new PreferencesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key.getKey());
        args.putStringArrayList(ARG_DESCRIPTIONS, new ArrayList<>(descriptions));
        args.putStringArray(ARG_VALUES, values);
        args.putInt(ARG_TEXT_SIZE, textSizeDimen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        final Bundle args = getArguments();
        final String key = args.getString(ARG_KEY);
        final List<String> descriptions = args.getStringArrayList(ARG_DESCRIPTIONS);
        final String[] values = args.getStringArray(ARG_VALUES);
        final float textSize = getResources().getDimension(args.getInt(ARG_TEXT_SIZE));
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String current = prefs.getString(key, null);

        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.VERTICAL);
        // Rows pair descriptions and values by position; extra entries on either side are left out.
        int rows = Math.min(descriptions.size(), values.length);
        for (int i = 0; i < rows; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(Html.fromHtml(descriptions.get(i)));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            button.setTag(values[i]);
            group.addView(button);
            if (values[i].equals(current)) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                View checked = radioGroup.findViewById(checkedId);
                if (checked != null) {
                    prefs.edit().putString(key, (String) checked.getTag()).apply();
                }
            }
        });
        return group;
    }
}
