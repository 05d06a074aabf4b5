/*
 * Decides whether a prompt is due from the timestamp stored under a setting key. A test flag can
 * also force the prompt once a minute has passed.
 */
package app.settings;

import com.velledex.utilities.logging.MoboLogger;


import org.slf4j.Logger;

public class PromptPolicy {
    public static final Logger LOG = MoboLogger.INSTANCE.getLogger(PromptPolicy.class.getSimpleName());

    public static boolean shouldPromptDaily(SettingsStore2 preferenceManager, SettingKey key) {
        long aDayInMillis = 24 * 60 * 60 * 1000;
        return shouldPrompt(preferenceManager, key, aDayInMillis);
    }

    public static boolean shouldPrompt(SettingsStore2 preferenceManager, SettingKey key, long aDayInMillis) {
        long postponedMillis = preferenceManager.getLongValue(key);
        // Compares day starts, not raw times: a stored 23:00 yesterday and a current time of 01:00
        // today differ by one full day, so the daily check prompts after only two hours.
        long lastDay = DateUtils.startOfDayMillis(preferenceManager.getLongValue(key));
        // The difference between the two days' starts is compared with the threshold aDayInMillis.
        boolean shouldPrompt = (DateUtils.startOfDayMillis(System.currentTimeMillis()) - lastDay) >= aDayInMillis;
        if (shouldPrompt) {
            LOG.warn("Need to prompt for: {}", key.getKey());
        }
        else {
            boolean shouldForceShow = preferenceManager.getBooleanValue(SettingKey.UNLICENSED_PROMPT_TEST);
            // With UNLICENSED_PROMPT_TEST set, a prompt is also due once at least 60000 ms have
            // passed since the stored time.
            boolean shouldTest = shouldForceShow && ((System.currentTimeMillis() - postponedMillis) >= 1 * 60 * 1000);
            if (shouldTest) {  // Testing
                LOG.warn("Need to prompt for purchase testing");
                shouldPrompt = true;
            }
            else {
                LOG.debug("No need to prompt for: {}", key.getKey());
            }
        }
        return shouldPrompt;
    }
}
