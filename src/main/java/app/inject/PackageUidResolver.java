package app.inject;

import android.content.Context;
import android.content.pm.PackageManager;

import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.engine.IdResolver;

/**
 * Resolves an installed app's package name to its Linux uid (the id the traffic of that app
 * carries); a package that is not installed is NotFoundException.
 */
public class PackageUidResolver implements IdResolver {
    public final Context context;

    public PackageUidResolver(Context context) {
        this.context = context;
    }

    @Override
    public int resolveId(String name) throws NotFoundException {
        try {
            return context.getPackageManager().getApplicationInfo(name, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            throw new NotFoundException(name, e);
        }
    }
}
