/*
 * Shows a sorted, searchable list of Wi-Fi network names that AgentSettings reports as being at
 * their ignore limit. The user removes one through a confirm dialog that clears its counters and
 * drops it from the adapter. onCreate injects the fields, builds the toolbar and fills the
 * ArrayAdapter from loadDoNotWarnList, and the search field filters that same adapter. Taps on a
 * hidden view feed countDevTap, which can switch on developer mode, and each resume reports the
 * screen name and bumps a shared counter.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.velledex.utilities.logging.MoboLogger;

import app.inject.AppSubcomponent;
import app.inject.MelvinorContextHolder;
import app.core.res.Drawables;
import app.core.res.Ids;
import app.core.res.Layouts;
import app.core.res.Menus;
import app.core.res.Strings;
import app.core.res.Styles;
import e.g.t.licenseevents.LicenseEventListener;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.api.AgentSettings;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;

public class DoNotWarnListActivity extends AppCompatActivity {

	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DoNotWarnListActivity.class.getName());
	@Inject
	public SettingsStore2 prefs;
	@Inject
	public AgentSettings doNotWarnStore;
	@Inject
	public LicenseEventListener screenTracker;
	public Toolbar toolbar;
	public ListView listView;
	public ArrayAdapter<String> adapter;
	/**
	 * tapCount and firstTapTime keep the hidden tap sequence across clicks; firstTapTime is set on
	 * the first tap of each run.
	 */
	public int tapCount = 0;
	public Date firstTapTime;

    // Nine taps within ten seconds turn on the developer mode
    public final void countDevTap() {
        // The window is measured from the first tap of the run, in whole seconds by integer
        // division, so 9.9 s counts as 9.
        tapCount++;
        if (tapCount == 1) {
            firstTapTime = new Date();
        }
        Date now = new Date();
        long difference = now.getTime() - firstTapTime.getTime();
        int diffSec = (int)(difference / 1000);
        // Example: a ninth tap 8 s after the first activates and sets DEVELOPER_MODE to 9, while a
        // ninth tap at 12 s resets the run to 0 and the next tap starts a new window. After
        // activation tapCount is not reset, so further taps inside the window set the value again.
        if (tapCount > 8 && diffSec < 10) {
            Toast.makeText(getApplicationContext(), "Dev options activated.", Toast.LENGTH_SHORT).show();
            prefs.setIntValue(SettingKey.DEVELOPER_MODE, 9);
        } else if(tapCount > 8) {
        	tapCount = 0;
        }
    }

	/**
	 * Builds a custom title showing the entry and a two-button body, shown as a non-cancelable
	 * dialog so only Forget or Cancel can close it.
	 */
	public final void showRemoveDialog(final String entry) {
		final LayoutInflater layoutInf = LayoutInflater.from(this);
		final View removeFromDoNotWarnDialogTitleView = layoutInf.inflate(Layouts.remove_from_do_not_warn_dialog_title, null);
		TextView removeFromDoNotWarnTitle = (TextView) removeFromDoNotWarnDialogTitleView.findViewById(Ids.remove_from_do_not_warn_dialog_title_text);
		removeFromDoNotWarnTitle.setText(entry);
		final View removeFromDoNotWarnDialogView = layoutInf.inflate(Layouts.remove_from_do_not_warn_dialog, null);
		final Button forgetNetwork = (Button) removeFromDoNotWarnDialogView.findViewById(Ids.remove_from_do_not_warn_dialog_forget_button);
		final Button cancel = (Button) removeFromDoNotWarnDialogView.findViewById(Ids.remove_from_do_not_warn_dialog_cancel_button);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, Styles.myDialog));

		builder.setCustomTitle(removeFromDoNotWarnDialogTitleView);
		builder.setView(removeFromDoNotWarnDialogView);
		builder.setCancelable(false);
		// The listeners are set after show() because they need the returned Dialog to dismiss it.
		final Dialog dialog = builder.show();
		forgetNetwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Forget clears the stored counters for the name first, then removes it from the
				// visible adapter so the list updates without a reload.
				doNotWarnStore.clearSsidCounters(entry);
				if (adapter != null) {
					adapter.remove(entry);
					adapter.notifyDataSetChanged();
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
	}

	public final List<String> loadDoNotWarnList() {
		// The returned list is sorted in place and then handed to the adapter as its data.
		final List<String> ids = doNotWarnStore.getSsidsAtIgnoreLimit();
		if (ids.size() > 0)
			Collections.sort(ids, this.caseInsensitiveComparator);
		return ids;
	}

	/**
	 * Orders names ignoring case, then breaks ties with the case-sensitive order so
	 * equal-ignoring-case names keep a fixed order: "Home" sorts before "home" because 'H' (72) is
	 * below 'h' (104).
	 */
	public Comparator<String> caseInsensitiveComparator = new Comparator<String>() {
		@Override
		public int compare(final String str1, final String str2) {
			int value = String.CASE_INSENSITIVE_ORDER.compare(str1, str2);
			if (value == 0) {
				value = str1.compareTo(str2);
			}
			return value;
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).injectDoNotWarnList(this);
		// The injection just above must run before anything reads prefs, doNotWarnStore or
		// screenTracker.
		setContentView(Layouts.do_not_warn_list);
		toolbar = (Toolbar) findViewById(Ids.do_not_warn_list_toolbar);
		toolbar.setTitle(Strings.do_not_warn_title);
		toolbar.setNavigationIcon(Drawables.ic_action_back_dark);
		setSupportActionBar(toolbar);
		listView = (ListView) findViewById(Ids.do_not_warn_list_listview);
		// The click listener reads adapter only at click time, so creating the adapter a few lines
		// later is fine.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												final String entry = adapter.getItem(position);
												showRemoveDialog(entry);
											}
										}
		);
		adapter = new ArrayAdapter<String>(this, Layouts.do_not_warn_list_item, Ids.do_not_warn_list_item_text, loadDoNotWarnList());
		listView.setAdapter(adapter);
		final View hiddenButton = findViewById(Ids.do_not_warn_list_text_id);

		hiddenButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				countDevTap();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater menuInflater = getMenuInflater();
		// After inflating, the SearchView's inner text field gets a TextWatcher so each text
		// change filters the adapter; the other two callbacks do nothing.
		menuInflater.inflate(Menus.do_not_warn_list_menu, menu);


		// Get the SearchView
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(Ids.action_search));
		// Get the search text field
		View closeButton = searchView.findViewById(Ids.search_src_text);
		((TextView)closeButton).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (adapter != null) {
					adapter.getFilter().filter(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// An item with order 0 acts as back; the item is still passed to the superclass
		// afterwards.
		if (item.getOrder() == 0) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the simple class name to screenTracker on every resume.
		screenTracker.onError(getClass().getSimpleName());
		// Counts every resume of this screen in a static counter shared with ValroVoSettings.
		ValroVoSettings.sharedCounter++;
		LOGGER.warn("DNWL: onResume, count: " + ValroVoSettings.sharedCounter);
	}
	@Override
	public void onStop() {
		super.onStop();
		LOGGER.debug("DNWL: onStop");
	}

}
