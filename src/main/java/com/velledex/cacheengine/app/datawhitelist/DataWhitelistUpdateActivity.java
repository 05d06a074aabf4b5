/*
 * Shows the configured data-whitelist descriptions once as a bulleted alert that cannot be
 * cancelled, and closes the activity when the user taps OK. onCreate reads the descriptions and,
 * only when the whitelist-update config exists and is enabled, its dialog title. onResume builds
 * the dialog the first time it runs with a non-empty list; with an empty list, the activity stays
 * open on its layout and shows no dialog.
 */
package com.velledex.cacheengine.app.datawhitelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.resources.LayoutRes;
import app.resources.StyleRes;

import java.util.List;

import org.slf4j.Logger;

/**
 * Shows the list of data whitelist descriptions defined in config
 * in an AlertDialog.
 */
public class DataWhitelistUpdateActivity extends Activity {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DataWhitelistUpdateActivity.class.getName());

    public List<String> whitelistDescriptions;
    /**
     * Null, which leaves the dialog without a title, unless the update config is present, enabled
     * and gives a title.
     */
    public String notificationDialogTitle;
    /**
     * Set once the dialog is shown, so later resumes of this same instance do not show it again.
     */
    public boolean dialogShown = false;

    /**
     * Each description becomes a line starting with "- " and ending in <br>, so ["A", "B"] gives
     * "- A<br>- B<br>"; the text goes in as-is and is parsed as HTML.
     */
    public final String buildDescriptionHtml() {
        StringBuilder sb = new StringBuilder();
        for (String desc : whitelistDescriptions) {
            sb.append("- ");
            sb.append(desc);
            sb.append("<br>");
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.data_whitelist_update_activity);
        GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
        this.whitelistDescriptions = globalConfig.getDataWhitelistDescriptions();
        if (globalConfig.getOptimizeWhitelistUpdateConfig() != null && globalConfig.getOptimizeWhitelistUpdateConfig().getEnabled()) {
            String title = globalConfig.getOptimizeWhitelistUpdateConfig().getNotificationDialogTitle();
            if (title != null) {
                this.notificationDialogTitle = title;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (!dialogShown && !(this.whitelistDescriptions.isEmpty())) {
            // It cannot be cancelled, so back presses and outside taps leave it open; only OK
            // closes it, and that also finishes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));
            builder.setTitle(this.notificationDialogTitle)
                    .setMessage(Html.fromHtml(buildDescriptionHtml()))
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataWhitelistUpdateActivity.this.finish();
                        }
                    });
            builder.show();
            dialogShown = true;
        }

    }
}
