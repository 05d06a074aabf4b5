/*
 * Shares a problem report by email. It builds a zip of diagnostic data and exposes it through a
 * FileProvider content URI. It then opens a system chooser with an ACTION_SEND intent that carries
 * the file, recipient, subject and body from config and localized text.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.vpn.control.VpnBase;
import app.api.ProblemReportHost;
import app.api.ProblemReports;
import app.store.api.StoreManager;

import java.io.File;

import org.slf4j.Logger;

public class ProblemReportSharer {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ProblemReportSharer.class.getSimpleName());

    /**
     * Throws NotFoundException when the zip cannot be mapped to a content URI, and nothing is
     * started in that case.
     */
    public static void shareProblemReport(Context context, VpnBase uiHelper, StoreManager storeManager, ProblemReportHost problemReportHost, SettingsStore2 settingsStore) throws NotFoundException {
        logger.warn("PR: sharing");
        String emailAddress = MoboConfigInstance.get().getGlobal().getProblemReportConfig().getRecipientEmailAddress();
        String emailBody = uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prEmailBody.name()));
        String emailSubject = uiHelper.resolveHost(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.prEmailSubject.name()));
        // A subject such as Report becomes Report.zip; a blank subject is left as it is.
        if (!StringUtils.isBlank(emailSubject)) {
            emailSubject = emailSubject.concat(".zip");
        }
        File attachFile = ProblemReports.createErrorZip(storeManager, problemReportHost, settingsStore);
        Intent intent = new Intent();
        intent.setType("application/zip");
        // Lets the receiving app read the content URI without needing its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        try {
            // The authority is the package name plus .fileprovider, so the manifest's provider
            // must declare that same string. getUriForFile throws IllegalArgumentException if the
            // file lies outside the provider's configured paths.
            uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", attachFile);
        } catch (IllegalArgumentException e) {
            logger.error("PR share failed: {}", e.getMessage());
            throw new NotFoundException(e);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null title leaves the chooser with the system's default title.
        final Intent wrapperIntent = Intent.createChooser(intent, null);
        // setFlags replaces the chooser's flags with NEW_TASK, which startActivity needs when
        // context is not an Activity.
        wrapperIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(wrapperIntent);
    }

}
