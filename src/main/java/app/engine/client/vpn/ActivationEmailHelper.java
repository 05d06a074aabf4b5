package app.engine.client.vpn;

import android.app.Activity;
import android.content.Intent;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import org.slf4j.Logger;

import app.inject.AppBootstrap;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

/**
 * Sends the activation email once setup is done and the device is registered: the mail app opens
 * with an email to the recipients of the activation email config, carrying this device's account
 * id (AOID), and the sent flag that the setup wizard and home wait on is set.
 */
public class ActivationEmailHelper {
    public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(ActivationEmailHelper.class.getSimpleName());

    public final SettingsStore2 settings;
    public final Activity activity;

    public ActivationEmailHelper(SettingsStore2 settings, Activity activity) {
        this.settings = settings;
        this.activity = activity;
    }

    public void sendActivationEmail() {
        String[] recipients = MoboConfigInstance.get().getGlobal().getActivationEmailConfig().getRecipients();
        if (recipients.length == 0) {
            return;
        }
        long aoid = settings.getLongValue(SettingKey.AOID);
        LOGGER.warn("Sending activation email for AOID {}", aoid);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, AppBootstrap.getAppLabel(activity) + " activation");
        intent.putExtra(Intent.EXTRA_TEXT, "Activation ID: " + aoid);
        activity.startActivity(Intent.createChooser(intent, null));

        settings.setBooleanValue(SettingKey.ACTIVATION_EMAIL_SENT, true);
    }
}
