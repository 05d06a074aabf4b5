/*
 * Shows the system prompt for one permission, taken from the launching intent's "permission"
 * extra, with a request code from its "requestId" extra (0 if the extra is missing). onCreate only
 * reads these values. onResume decides whether to show a rationale dialog from configuration first
 * or to ask straight away. The activity finishes as soon as the permission result arrives,
 * whatever the result is.
 */
package com.velledex.cacheengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.PermissionRequestDialogConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.lib.ui.LayoutIds;
import java.util.Arrays;

import org.slf4j.Logger;

/**
 *
 * A helper activity to bring up the permission dialog for a requested permission.
 * Once the user has responded to the dialog, this activity finishes.
 *
 */
public class SimplePermissionRequestActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SimplePermissionRequestActivity.class.getSimpleName());
    public String permission;
    public int requestId;
    public void requestPermission() {
        logger.warn("WIFIBOOSTSCAN: user enabled");
        // The system API takes an array, so the single permission goes into a one-element array.
        // requestId comes back as requestCode in onRequestPermissionsResult.
        String[] permissions = new String[1];
        permissions[0] = permission;
        ActivityCompat.requestPermissions(this, permissions, requestId);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.permission_request_dialog);
        Intent intent = getIntent();
        permission = intent.getStringExtra("permission");
        requestId = intent.getIntExtra("requestId", 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        logger.warn("onRequestPermissionsResult: requestCode={}, permissions={}, grantResults={}", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // Grant results are only logged, not passed back to the caller, and finish() runs for
        // granted and denied results alike.
        finish();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // If the extra is missing, permission stays null. No request is made, and nothing here
        // finishes the activity.
        if (permission != null) {
            PermissionRequestDialogConfig permissionRequestDialogConfig = MoboConfigInstance.get().getGlobal().getPermissionRequestDialogConfig(permission);
            // The rationale dialog appears only when the system reports that a rationale is due
            // and configuration has a dialog for this permission. Pressing OK sends the request.
            // In every other case the request goes out directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission) && permissionRequestDialogConfig != null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(permissionRequestDialogConfig.getPermissionRequestDialogTitle())
                        .setMessage(permissionRequestDialogConfig.getPermissionRequestDialogRationale())
                        .setPositiveButton(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermission();
                            }
                        });
                dialog.create().show();
            }
            else {
                requestPermission();
            }
        }
    }
}
