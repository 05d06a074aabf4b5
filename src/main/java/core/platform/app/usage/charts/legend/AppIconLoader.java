package core.platform.app.usage.charts.legend;

import android.content.pm.PackageManager;
import android.widget.ImageView;

/**
 * Shows an installed app's launcher icon in a chart legend, or the fallback drawable when no
 * package is named or it is not installed.
 */
public final class AppIconLoader {

    private AppIconLoader() {
    }

    public static void loadIcon(ImageView view, int fallbackRes, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            view.setImageResource(fallbackRes);
            return;
        }
        try {
            view.setImageDrawable(view.getContext().getPackageManager().getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            view.setImageResource(fallbackRes);
        }
    }
}
