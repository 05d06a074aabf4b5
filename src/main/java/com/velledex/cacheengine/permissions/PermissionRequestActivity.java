/*
 * Walks through the runtime permissions given by the launching intent, one request at a time, and
 * reports each result to handlers registered under the intent's request id. onCreate drops
 * permissions already held, adds fine location when background location needs it, and takes the
 * handlers from PermissionRegistry. Each onResume then asks for the next entry through
 * requestNextPermission. promptForPermission chooses between a plain system request, a
 * config-driven rationale or never-ask dialog, skipping the entry, or ending the flow.
 * onRequestPermissionsResult stores never-ask and prompted flags in the settings store and calls
 * the matching handler. Once every entry has an answer, it starts the launcher intent and ends the
 * flow.
 */
package com.velledex.cacheengine.permissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.PermissionRequestDialogConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.foreground.UiHelper;
import app.inject.AppSubcomponent2;
import app.inject.MelvinorContextHolder;
import app.inject.WifiUtils;
import app.permission.PermissionHandler;
import app.permission.PermissionRegistry;
import app.permission.PermissionUtils;
import app.engine.res.Layouts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Requests the given permissions one after another.
 * - For flags, it creates permission dialog using the config provided by server and can also finish the activity
 * once this happens.
 * - auto moves on to request the rest of the permissions
 */
public class PermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
  public static final Logger log = MoboLogger.INSTANCE.getLogger(PermissionRequestActivity.class.getSimpleName());

  /**
   * After onCreate this holds the filtered set of permissions still to ask for. granted is
   * index-aligned with it, and currentIndex points at the next entry to request.
   */
  public String[] permissions;
  public boolean[] granted;
  /**
   * Read from the intent with a default of 0. It serves as the request code for the system request
   * and as the key for the registered handlers.
   */
  public int requestId;
  /**
   * Stays null when the activity starts without an intent. In that case findResultHandler throws
   * for every permission.
   */
  public List<PermissionHandler> resultHandlers;
  @Inject
  public SettingsStore2 moboSharedPrefs;
  public int currentIndex = 0;

  @SuppressLint("InlinedApi")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());

    ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent())
        .inject(this);

    Intent intent = getIntent();
    if (intent != null) {
      permissions = intent.getStringArrayExtra("permission");
      requestId = intent.getIntExtra("requestId", 0);

      log.warn("PERM: onCreate: permissions={}, requestId={}", permissions, requestId);

      // filter out granted permission
      Set<String> plist = new HashSet<>();
      for (String perm : permissions) {
        if (!PermissionUtils.hasPermission(this, perm)) {
          // background location also needs fine location
          if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(perm)
              && !PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            plist.add(Manifest.permission.ACCESS_FINE_LOCATION);
          }

          plist.add(perm);
        }
      }
      this.permissions = plist.toArray(new String[plist.size()]);

      // Every entry starts false. markGranted sets an entry once that permission gets an answer.
      granted = new boolean[this.permissions.length];

      requestId = intent.getIntExtra("requestId", 0);

      log.warn("PERM: onCreate: permissions={}, requestId={}"
          , Arrays.toString(this.permissions)
          , requestId);

      // lookup handlers for each request id
      resultHandlers = PermissionRegistry.INSTANCE.unregister(requestId);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // onResume runs again after the system permission dialog closes, so each resume moves the walk
    // one step forward. This is what advances past an answered request.
    requestNextPermission();
  }

  public final void requestNextPermission()
  {
    // no permissions to request
    if (permissions == null || currentIndex >= permissions.length) {
      // request complete
      finishFlow();
      return;
    }

    // go to next perm
    String nextPerm = permissions[currentIndex++];
    promptForPermission(nextPerm);
  }

  public boolean needsLocationPrompt(String permission)
  {
    // Fine location is prompted even when already granted, if WifiUtils reports no location
    // permission or the TRACK_DEAD_ZONES key is true.
    return (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)
        &&
        (!WifiUtils.hasLocationPermission(this, moboSharedPrefs) || moboSharedPrefs.getBooleanValue(SettingKey.TRACK_DEAD_ZONES)));
  }

  public void requestPermission(String permission)
  {
    log.warn("PERM: onRequestPermission: permission={}", permission);

    String[] permList;
    // Example: asking for fine location while coarse is not held requests [FINE, COARSE] together.
    // The answer arrives in onRequestPermissionsResult under requestId.
    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
        && !PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
      permList = new String[] {permission, Manifest.permission.ACCESS_COARSE_LOCATION};
    } else {
      permList = new String[] {permission};
    }

    ActivityCompat
        .requestPermissions(this
            , permList
            , requestId);
  }

  public int getLayoutId()
  {
    return Layouts.permission_request_dialog;
  }

  /**
   * Compares permission names case-insensitively and returns the first match. It throws
   * NotFoundException when there is no handler list or no match, and the caller logs that and
   * carries on.
   */
  public final PermissionHandler findResultHandler(String permission) throws NotFoundException
  {
    if (resultHandlers != null) {
      for (PermissionHandler handler : resultHandlers) {
        if (permission.equalsIgnoreCase(handler.getPermission())) {
          return handler;
        }
      }
    }

    throw new NotFoundException("Didn't find handler for " + permission);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults)
  {
    log.warn("PERM: onRequestPermissionsResult: requestCode={}, permissions={}, grantResults={}"
        , requestCode
        , Arrays.toString(permissions)
        , Arrays.toString(grantResults));

    // Results carrying any other request code are ignored.
    if (requestCode == requestId) {
      if (permissions.length > 0 && grantResults.length > 0) {
        // notify callback of result
        for (int i = 0; i < permissions.length; i++) {
          int result = grantResults[i];
          String permission = permissions[i];

          // update permission status array
          markGranted(permission);

          boolean shouldShowRationale = PermissionUtils.shouldShowRationale(this, permission);

          log.debug("PERM: onRequestPermissionsResult: perm={}, result={}", permission, result);

          if (result != PackageManager.PERMISSION_GRANTED) {
            // Never-ask is set on a denial when no rationale can be shown and the permission was
            // prompted before, or is POST_NOTIFICATIONS. Example: a denial with no rationale while
            // hasNeverPromptedForPermission is true leaves it unset, unless the permission is
            // POST_NOTIFICATIONS.
            if ((!PermissionUtils.hasNeverPromptedForPermission(permission, moboSharedPrefs) ||
              Manifest.permission.POST_NOTIFICATIONS.equals(permission))
                && !shouldShowRationale) {
              // the user has chosen never ask
              log.warn("PERM: onRequestPermissionsResult: User denied max times or chose never ask for perm={}", permission);

              PermissionUtils.setNeverAskPermission(permission, true, moboSharedPrefs);
            }
          }

          // Set after the check above, so that check sees the state from before this answer.
          PermissionUtils.setPermissionPrompted(permission, true, moboSharedPrefs);

          try {
            PermissionHandler handler = findResultHandler(permission);
            handler.onPermissionResult(requestCode, permission, result);
          }
          catch (NotFoundException e) {
            log.error("PERM: onRequestPermissionsResult: RequestPermissionResultHandler not found for requestId={}",
                requestCode);
          }
        }

        // check if all permission have been granted
        boolean done = true;

        for (boolean flag : granted) {
          if (!flag) {
            done = false;
            break;
          }
        }

        if (done) {
          // done with request neatly, go to the app
          Intent toActivity = UiHelper.getLauncherIntent(this);
          if (toActivity != null) {
            startActivity(toActivity);
          }

          finishFlow();
        }
      }
    }
  }

  public final void finishFlow()
  {
    // On API 16 and up, finishAffinity closes this activity and the ones below it in the task that
    // share its affinity. Older versions close only this one.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
      finishAffinity();
    } else {
      finish();
    }
  }

  public final void markGranted(String permission)
  {
    // Marks every matching entry. A permission that is not in the filtered list, such as coarse
    // location added by requestPermission, changes nothing.
    for (int i = 0; i < permissions.length; i++) {
      if (permissions[i].equals(permission)) {
        granted[i] = true;
      }
    }
  }

  public final void promptForPermission(String permission)
  {
    // Returns without prompting for a null entry or a permission already held, unless
    // needsLocationPrompt forces fine location through.
    if (permission == null
        || (PermissionUtils.hasPermission(this, permission) && !needsLocationPrompt(permission))) {
      return;
    }

    // config for the permission dialog
    PermissionRequestDialogConfig config =
        MoboConfigInstance
          .get()
          .getGlobal()
          .getPermissionRequestDialogConfig(permission);

    // prompt for the permission - if never ask again, then trigger alert
    boolean shouldShowRN = PermissionUtils.shouldShowRationale(this, permission);
    boolean isNeverAsk = PermissionUtils.isNeverAskPermission(permission, moboSharedPrefs);

    log.debug("PERM: onResume permission={}, shouldShowRequestPermissionRationale={}, isNeverAskPermission={}, has config={}"
        , permission
        , shouldShowRN
        , isNeverAsk
        , config != null);

    // Example: with never-ask set and never-ask text in the config, the never-ask dialog is shown.
    // With a rationale pending and rationale text present, the rationale dialog is shown and its
    // button requests again. With a config but neither text, the flow ends. With no config, the
    // request goes straight to the system, or is skipped if never-ask is set.
    if ((shouldShowRN || isNeverAsk) && config != null) {
      if (isNeverAsk && StringUtils.isNotEmptyString(config.getPermissionRequestDialogNeverAsk())) {
        showRationaleDialog(permission, config.getPermissionRequestDialogTitle()
            , config.getPermissionRequestDialogNeverAsk(), shouldShowRN, true);
      } else if (shouldShowRN && StringUtils.isNotEmptyString(config.getPermissionRequestDialogRationale())) {
        showRationaleDialog(permission, config.getPermissionRequestDialogTitle()
            , config.getPermissionRequestDialogRationale(), true, isNeverAsk);
      } else {
        // no rationale to show and can't prompt
        log.warn("PERM: permission={}, finishing because no dialog to show and cannot prompt",
            permission);

        // finishFlow ends the whole walk here, so permissions after this one are not asked.
        markGranted(permission);

        finishFlow();
      }
    } else {
      // if the user clicked never ask before, then the result won't come and we need to move on
      if (isNeverAsk) {
        // Counted as answered, and the walk moves on at once instead of waiting for a resume.
        markGranted(permission);
        requestNextPermission();
      } else {
        requestPermission(permission);
      }
    }
  }

  public final void showRationaleDialog(final String permission, String title, String message, final boolean shouldShowRN,
    final boolean isNeverAsk)
  {
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()),
            (dialog1, which) -> {
              openSettingsOrRetry(shouldShowRN, isNeverAsk, permission, dialog1, which);
            })
        .setCancelable(false)
        .create();

    dialog.show();
  }

  private void openSettingsOrRetry(boolean shouldShowRN, boolean isNeverAsk, String permission,
    DialogInterface dialog, int which)
  {
    // Settings open only when no rationale can be shown and never-ask is set. Every other case
    // asks the system again through requestPermission.
    if (!shouldShowRN && isNeverAsk) {
      // open settings
      Intent i;
      try {
        i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + getPackageName()));
      } catch (ActivityNotFoundException e) {
        i = new Intent(android.provider.Settings.ACTION_SETTINGS);
      }
      // The app details screen opens in a fresh task for this package, and the flow ends, so
      // permissions left in the list are not asked in this run.
      i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(i);
      finishFlow();
    } else {
      requestPermission(permission);
    }
  }
}
