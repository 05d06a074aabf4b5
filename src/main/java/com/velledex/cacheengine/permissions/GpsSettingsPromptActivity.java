/*
 * Asks the user to turn on location services, using a message taken from the global config. On
 * create it injects its dependencies and finishes at once when
 * PermissionUtils.shouldPromptLocation says no prompt is wanted. On resume it shows a yes/no
 * dialog. Yes opens the system location-source settings. No logs a fallback and asks for fine
 * location through PermissionUtils, using the injected settings store and handler factory. Either
 * answer finishes the activity.
 */
package com.velledex.cacheengine.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.inject.MelvinorContextHolder;
import app.permission.HandlerProvider;
import app.permission.PermissionUtils;
import app.settings.SettingsStore2;

import java.util.ArrayList;

import javax.inject.Inject;

import org.slf4j.Logger;

public class GpsSettingsPromptActivity extends Activity
{
  public static final Logger log = MoboLogger.INSTANCE.getLogger(GpsSettingsPromptActivity.class.getSimpleName());

  public static Logger getLogger()
  {
    return log;
  }

  @Inject
  public SettingsStore2 sharedPrefs;
  @Inject
  public HandlerProvider permResultHandlerFactory;

  /**
   * Set once the dialog is shown, so a later onResume of the same instance does not stack a second
   * dialog.
   */
  public boolean dialogShown = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Injection must run before the check below, because that check reads the injected settings
    // store.
    MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).inject(this);

    if (!PermissionUtils.shouldPromptLocation(sharedPrefs)) {
      finish();
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    if (dialogShown) {
      return;
    }

    // notify user
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setMessage(MoboConfigInstance.get().getGlobal().getEnableGpsPrompt())
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            // The settings screen opens in a new task, and this activity finishes so it is gone
            // when the user comes back.
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            finish();
          }
        })
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface dialog, int which)
          {
            getLogger().warn("GPS disabled, fallback to network location");

            // prompt for fine location
            PermissionUtils.promptPermissions(getApplicationContext(),
                new ArrayList<String>(){{
                  add(Manifest.permission.ACCESS_FINE_LOCATION);
                }},
                sharedPrefs, permResultHandlerFactory);

            finish();
          }
        });

    dialog.show();
    dialogShown = true;
  }
}
