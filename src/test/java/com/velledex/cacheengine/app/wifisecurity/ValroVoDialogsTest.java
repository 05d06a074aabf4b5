package com.velledex.cacheengine.app.wifisecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.velledex.common.config.LocalizedTextConfig;

import app.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The "Secure Wi-Fi is down" warning (started by the VPN service when the
 * protection proxy can't be reached) and the "site not protected" warning: each shows its dialog
 * with its texts, and its buttons close the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ValroVoDialogsTest {

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void secureWifiDownAndSiteNotProtectedDialogs() {
        // As VpnCacheService starts it.
        Intent down = new Intent(RuntimeEnvironment.getApplication(), ValroVoDownNotificationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Activity downScreen = Robolectric.buildActivity(ValroVoDownNotificationActivity.class, down).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.proceed.name()), text(dialog, ViewIds.button1));
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.disconnect.name()), text(dialog, ViewIds.button2));
        assertTrue(text(dialog, ViewIds.dialog_description).length() > 0);
        dialog.findViewById(ViewIds.button2).performClick();
        assertTrue(downScreen.isFinishing());

        Intent site = new Intent(RuntimeEnvironment.getApplication(), ValroVoNonSecureWebsiteActivity.class)
                .putExtra("website", "shop.example.com");
        Activity siteScreen = Robolectric.buildActivity(ValroVoNonSecureWebsiteActivity.class, site).setup().get();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(dialog, ViewIds.dialog_description).contains("shop.example.com"));
        assertEquals(LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.goBack.name()), text(dialog, ViewIds.button1));
        dialog.findViewById(ViewIds.button1).performClick();
        assertTrue(siteScreen.isFinishing());
    }
}
