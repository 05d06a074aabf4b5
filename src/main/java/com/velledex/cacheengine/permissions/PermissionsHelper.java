package com.velledex.cacheengine.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.Asserts;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;

/**
 * Utilities related to for permission.
 */
public class PermissionsHelper {
  public static final Logger log = MoboLogger.INSTANCE.getLogger(PermissionsHelper.class.getName());

  /**
   * Results must carry this same code, or handlePostNotificationResult treats them as unexpected.
   */
  public static final int POST_NOTIFICATION_PERM_REQUEST_ID = 118;

  /**
   * Prompt for permission to post notification.
   *
   * @param activity the activity which handles the result of the permission request
   * @return true if dialog is shown; false otherwise
   */
  public static boolean promptPostNotificationPermission(Activity activity, SettingsStore2 settings) {
    // This runs only on API 33 and above, before any notification result has been stored. A true
    // return means the result arrives in the activity's onRequestPermissionsResult.
    if (shouldPromptPostNotification(settings)) {
      log.warn("prompt for post notification permission");
      ActivityCompat.requestPermissions(
          activity,
          new String[]{Manifest.permission.POST_NOTIFICATIONS},
          POST_NOTIFICATION_PERM_REQUEST_ID);

      return true;
    }

    return false;
  }

  /**
   * Gets the phone number permission.
   *
   * @return READ_PHONE_NUMBERS for API 30 and above; otherwise, READ_PHONE_STATE
   */
  public static String getPhoneNumberPermission() {
    // READ_PHONE_NUMBERS exists only from API 30.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
        Manifest.permission.READ_PHONE_NUMBERS :
        Manifest.permission.READ_PHONE_STATE;
  }

  /**
   * Handle permission request result.
   *
   * @param requestCode the type of permission request
   * @param permissions the result permissions
   * @param grantResults the grant results for the permissions
   */
  public static void handlePostNotificationResult(int requestCode, String[] permissions, int[] grantResults,
      SettingsStore2 settings) {
    if (requestCode != POST_NOTIFICATION_PERM_REQUEST_ID) {
      Asserts.assertWithMessage(false, "Unknown/unexpected permission result: requestCode=" + requestCode
        + " permissions=" + Arrays.toString(permissions));
    } else {
      // The permission-list check runs only in debug builds.
      if (Asserts.isDebug()) {
        Asserts.assertCondition(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            new ArrayList<>(Arrays.asList(permissions)).contains(Manifest.permission.POST_NOTIFICATIONS));
      }

      // An empty result, as from a cancelled request, leaves the key unset, so the prompt is
      // offered again later.
      if (grantResults.length > 0) {
        // The key is stored whether the user granted or denied, which stops further prompts.
        settings.setBooleanValue(SettingKey.POST_NOTIFICATION_PERM_PROMPTED, true);

        log.warn("POST NOTIFICATION permission: {}", grantResults[0] == PackageManager.PERMISSION_GRANTED ?
            "granted" : "denied");
      } else {
        Asserts.assertCondition(false);
      }
    }
  }

  public static boolean shouldPromptPostNotification(SettingsStore2 settings) {
    // A true value of the key suppresses the prompt.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        !settings.getBooleanValue(SettingKey.POST_NOTIFICATION_PERM_PROMPTED);
  }

  /**
   * Routes every permission result to the notification handler, so any other request code trips
   * the assertion. setSettings must be called before a result arrives.
   */
  public static class PermissionsBaseActivity extends AppCompatActivity
      implements ActivityCompat.OnRequestPermissionsResultCallback {
    public SettingsStore2 settings;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      handlePostNotificationResult(requestCode, permissions, grantResults, settings);
    }

    public void setSettings(SettingsStore2 settings) {
      Asserts.assertCondition(settings != null);
      this.settings = settings;
    }
  }
}
