package com.velledex.cacheengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velledex.manager.EventBus;

/**
 * Receives the package added/removed broadcasts (data scheme "package") and hands the package
 * name and uid to the subclass. Updates of an installed package (EXTRA_REPLACING) are neither.
 */
public abstract class PackageStateListener extends BroadcastReceiver {
    public final EventBus eventBus;

    public PackageStateListener(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public abstract void onPackageAdded(String packageName, int uid);

    public abstract void onPackageRemoved(String packageName, int uid);

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String packageName = data == null ? null : data.getSchemeSpecificPart();
        if (packageName == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            onPackageAdded(packageName, uid);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            onPackageRemoved(packageName, uid);
        }
    }
}
