/*
 * Asks the user whether to proceed to, or block, a domain passed in the launching intent, naming
 * its blacklist category. onCreate injects the blacklist, then reads the domain and an optional
 * request id. onResume shows a non-cancelable dialog once. Each button sets userResponded and
 * calls blockDomain or allowDomain(false) before finishing. If the screen pauses before any
 * answer, onPause calls allowDomain(true) and finishes, so subclasses only implement what blocking
 * and allowing mean.
 */
package com.velledex.cacheengine.app.blacklist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.velledex.common.config.BlacklistConfig;
import com.velledex.common.config.FeatureUIConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.api.blacklist.DomainBlacklist;
import app.inject.AppBootstrap;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent;
import app.resources.LayoutRes;
import app.resources.StringResources;
import app.resources.StyleRes;

import java.sql.SQLException;

import javax.inject.Inject;

import org.slf4j.Logger;

public abstract class DomainBlacklistDialogActivity extends Activity {

    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(DomainBlacklistDialogActivity.class.getName());

    public FeatureUIConfig.SafeWebFeatureUIConfig safeWebFeatureUI;
    @Inject
    public DomainBlacklist domainBlacklist;
    public boolean dialogShown = false;
    public boolean userResponded = false;
    public String domain = null;
    public Integer requestId = null;

    public int getContentViewId() {
        return LayoutRes.unsecured_wifi_network_activity;
    }

    public final String getCategoryLabel() {
        // The default label is kept when the lookup throws SQLException, and it is also used for
        // any category other than the three listed.
        String categoryLabel = getString(StringResources.default_safe_web_category);

        try {
            BlacklistConfig.BlacklistCategories category = domainBlacklist.getCategory(domain);

            switch (category) {
                case CATEGORY_PORN:
                    categoryLabel = getString(StringResources.safe_web_category_porn);
                    break;

                case CATEGORY_MALWARE:
                    categoryLabel = getString(StringResources.safe_web_category_malware);
                    break;

                case CATEGORY_PHISHING:
                    categoryLabel = getString(StringResources.safe_web_category_phishing);
                    break;

                default:
                    categoryLabel = getString(StringResources.default_safe_web_category);
            }
        } catch (SQLException ex) {
            LOGGER.warn("Error looking up domain category", ex);
        }

        return categoryLabel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppSubcomponent) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext())
                .getComponent()).injectDomainBlacklistDialog(this);
        // The safe-web UI config is read once here; the dialog later uses its feature name.
        safeWebFeatureUI = MoboConfigInstance.get().getGlobal().getFeatureUI().getSafeWebFeatureUI();
        setContentView(getContentViewId());

        Intent intent = getIntent();

        if (intent != null) {
            domain = intent.getStringExtra("domain");
            // -1 stands for a missing extra, so requestId stays null unless an id was sent. For
            // example, request_id 7 gives 7, and no extra gives null.
            int id = intent.getIntExtra("request_id", -1);

            if (id != -1) {
                this.requestId = id;
            }

            LOGGER.warn("onCreate: domain=" + domain);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Without a user response, let the request through
        // temporarily and close.
        if (! userResponded) {
            allowDomain(true);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // dialogShown stops a second dialog on later resumes. A null or empty domain shows no
        // dialog at all.
        if (! dialogShown && domain != null && ! domain.isEmpty()) {
            final String categoryLabel = getCategoryLabel();

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, StyleRes.myDialog));

            // Ask the user
            builder
                    .setTitle(StringResources.block_dialog_header)
                    .setMessage(Html.fromHtml(String.format(
                            getString(StringResources.block_dialog_prompt),
                            AppBootstrap.getAppLabel(this),
                            safeWebFeatureUI.getFeatureName(),
                            categoryLabel,
                            TextUtils.htmlEncode(domain))
                    ))
                    .setPositiveButton(StringResources.block_dialog_proceed_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            userResponded = true;
                            // Proceeding calls allowDomain with isTemporary false; only the
                            // no-response path in onPause passes true.
                            allowDomain(false);
                            finish();
                        }
                    })
                    .setNegativeButton(StringResources.block_dialog_block_button, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            userResponded = true;
                            blockDomain();
                            finish();
                        }
                    })
                    .setCancelable(false);

            builder.show();
            dialogShown = true;
        }
    }

    public abstract void blockDomain();

    public abstract void allowDomain(boolean isTemporary);

}
