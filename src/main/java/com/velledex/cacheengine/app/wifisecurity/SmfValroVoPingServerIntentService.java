/*
 * Sets the inherited updateLicenses flag and then hands each intent to the parent service. The
 * license-state callback is overridden with an empty body, so it does nothing.
 */
package com.velledex.cacheengine.app.wifisecurity;

import android.content.Intent;

import billing.license.LicenseState;

public class SmfValroVoPingServerIntentService extends SmfValroVoIntentService {

    @Override
    public void onHandleIntent(final Intent intent) {
        // Force fetching the latest licenses in "onHandleIntent()"
        updateLicenses = true;
        super.onHandleIntent(intent);
    }

    @Override
    public void onHandleIntent(LicenseState state, final Intent intent) {
    }
}
