/*
 * Shows one list row per ConnectionStats, each with an app icon, a colour swatch, a label and a
 * byte figure. Every getView call inflates a new row and looks up the icon and the app label
 * through the PackageManager, using the entry's getIpAddress string as a package name. The byte
 * figure is chosen by useCacheBytes. The first five rows take their swatch colours from the colour
 * array passed in, and later rows are grey.
 */
package app.stats.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velledex.cacheengine.app.welviza.WelviZaActivity;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.settings.ConnectionStats;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.ui.theme.StrokedRectDrawable;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class TopSaversAdapter extends BaseAdapter {
    public final Context context;
    public final PackageManager packageManager;
    public final int[] colors;
    public final List<ConnectionStats> entries;
    public final SettingsStore2 settings;
    public final boolean useCacheBytes;

    /**
     * A null context leaves both context and packageManager null. getView asks the context for the
     * inflater, so rows can be built only with a non-null context.
     */
    public TopSaversAdapter(Context context, SettingsStore2 settingsStore, List<ConnectionStats> statItems,
                            int[] pieColors, boolean usePerformance) {
        if (context != null) {
            this.context = context;
            this.packageManager = context.getPackageManager();
        } else {
            this.context = null;
            this.packageManager = null;
        }

        this.settings = settingsStore;
        this.entries = statItems;
        this.colors = pieColors;
        this.useCacheBytes = usePerformance;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int i) {
        return entries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder")
        View listViewItem = layoutInflater.inflate(LayoutRes.top_savers_view, null);


        final String packageName = entries.get(i).getIpAddress();
        // If the PackageManager does not know the package name, the exception is swallowed and the
        // layout's default icon stays.
        if (packageName != null && this.packageManager != null) {
            try {
                Drawable icon = this.packageManager.getApplicationIcon(packageName);
                ImageView imageView = (ImageView) listViewItem.findViewById(ViewIds.app_icon);
                imageView.setImageDrawable(icon);

            } catch (PackageManager.NameNotFoundException e) {
            }
        }


        // Positions 0 to 4 use colors[0] to colors[4], so the array needs at least five entries
        // once the list has five rows.
        if (i < 5) {
            ImageView swatchView = (ImageView) listViewItem.findViewById(ViewIds.rectangle_shape);
            StrokedRectDrawable swatch = new StrokedRectDrawable(colors[i]);
            swatchView.setImageDrawable(swatch);
        } else {
            ImageView swatchView = (ImageView) listViewItem.findViewById(ViewIds.rectangle_shape);
            StrokedRectDrawable swatch = new StrokedRectDrawable(Color.GRAY);
            swatchView.setImageDrawable(swatch);
        }


        String testName = entries.get(i).getHostName().toUpperCase(Locale.ENGLISH);

        // The host name is shown when the per-site setting is on or the host is UNKNOWN. Otherwise
        // the app label is looked up; if the package is not found, the first space-separated token
        // of the package string is shown instead, so "pkg.one extra" becomes PKG.ONE.
        if (settings.getBooleanValue(SettingKey.GUI_PER_SITE_SHOWING) || testName.equalsIgnoreCase("UNKNOWN")) {
            TextView viewHolderItem = (TextView) listViewItem.findViewById(ViewIds.app_name);
            viewHolderItem.setText(testName);
        } else {
            final String appLabel = entries.get(i).getIpAddress();
            String pieces[] = appLabel.split(" ");
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appLabel, 0);
                String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo)
                        : "");

                TextView viewHolderItem = (TextView) listViewItem.findViewById(ViewIds.app_name);
                viewHolderItem.setText(appName.toUpperCase(Locale.ENGLISH));
            } catch (PackageManager.NameNotFoundException e) {
                TextView viewHolderItem = (TextView) listViewItem.findViewById(ViewIds.app_name);
                viewHolderItem.setText(pieces[0].toUpperCase(Locale.ENGLISH));
            }
        }


        TextView viewHolderItem = (TextView) listViewItem.findViewById(ViewIds.bytes_saved);

        // useCacheBytes selects getTotalDuration; otherwise getEndTime is shown. Either value is
        // formatted with two decimals.
        viewHolderItem.setText(WelviZaActivity.readableBytes(useCacheBytes ? entries.get(i).getTotalDuration() : entries.get(i).getEndTime(), new DecimalFormat("0.00"), true));

        return listViewItem;
    }
}
