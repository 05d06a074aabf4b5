package com.velledex.cacheengine.app.welviza;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.velledex.cacheengine.app.datasaver.VpnSimpleDataSaverActivity;
import com.velledex.cacheengine.app.lanrilix.VpnSimpleLanriLixActivity;
import com.velledex.cacheengine.app.safeweb.VpnSimpleSafeWebActivity;
import com.velledex.cacheengine.app.valrovo.VpnSimpleValroVoActivity;

import java.io.Serializable;
import java.text.DecimalFormat;

import javax.inject.Inject;

import app.cache.fragments.DailyStats;
import app.cache.fragments.InstallPeriodStats;
import app.cache.fragments.LastFourWeeksStats;
import app.cache.fragments.LastSevenDaysStats;
import app.cache.fragments.MonthlyStats;
import app.cache.fragments.SavingsFragment;
import app.cache.fragments.StatisticsFragment;
import app.cache.fragments.WeeklyStats;
import app.net.connection.ProxyController;
import app.res.R;

/**
 * The old UI front screen of the VPN build: the feature tiles open the VPN build's simple feature
 * screens, and the usage of the last seven days, the last four weeks and the time since install
 * is listed under them; tapping an app there shows its daily, weekly or monthly savings.
 * Subclasses start the cache service and the settings screen.
 */
public abstract class WelviZaActivity extends SimpleWelviZaActivity implements StatisticsFragment.OnStatisticsFragmentItemClickListener {
    @Inject
    public ProxyController proxyPlatform;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int[] ids = {R.id.stats_seven_days, R.id.stats_four_weeks, R.id.stats_install_period};
        StatisticsFragment[] periods = {new LastSevenDaysStats(), new LastFourWeeksStats(), new InstallPeriodStats()};
        for (int i = 0; i < ids.length; i++) {
            FrameLayout frame = new FrameLayout(this);
            frame.setId(ids[i]);
            ui.container.addView(frame);
            // A recreated screen gets its fragments back from the fragment manager.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(ids[i], periods[i]).commit();
            }
        }
    }

    /**
     * Shows the tapped row's savings per day, week or month, as the tapped list covers seven days,
     * four weeks or the time since install; back returns to the list.
     */
    @Override
    public void onStatisticsFragmentItemClick(Serializable item, Object source) {
        SavingsFragment savings = source instanceof LastFourWeeksStats ? new WeeklyStats()
                : source instanceof InstallPeriodStats ? new MonthlyStats() : new DailyStats();
        Bundle args = new Bundle();
        args.putSerializable("ACCTDOMAIN", item);
        savings.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(((Fragment) source).getId(), savings)
                .addToBackStack(null).commit();
    }

    private static final String[] BYTE_UNITS = {"BYTES", "KB", "MB", "GB"};

    /**
     * The unit (BYTES, KB, MB, GB, in steps of 1024) that suits the byte count.
     */
    public static String getUnits(long bytes) {
        return BYTE_UNITS[unitIndex(bytes)];
    }

    public static String readableBytes(double bytes, DecimalFormat format, boolean withUnits) {
        return readableBytes(bytes, bytes, format, withUnits);
    }

    /**
     * value in the unit that suits scaleBytes, so several labels of one chart share its unit.
     */
    public static String readableBytes(double scaleBytes, double value, DecimalFormat format, boolean withUnits) {
        int index = unitIndex((long) scaleBytes);
        String text = format.format(value / Math.pow(1024, index));
        return withUnits ? text + " " + BYTE_UNITS[index] : text;
    }

    private static int unitIndex(long bytes) {
        int index = 0;
        double value = Math.abs((double) bytes);
        while (value >= 1024 && index < BYTE_UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    @Override
    public Class<?> getSimpleDataSaverClass() {
        return VpnSimpleDataSaverActivity.class;
    }

    @Override
    public Class<?> getSimpleSafeWebClass() {
        return VpnSimpleSafeWebActivity.class;
    }

    @Override
    public Class<?> getSimpleValroVoClass() {
        return VpnSimpleValroVoActivity.class;
    }

    @Override
    public Class<?> getSimpleLanriLixClass() {
        return VpnSimpleLanriLixActivity.class;
    }
}
