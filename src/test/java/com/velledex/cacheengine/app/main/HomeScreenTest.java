package com.velledex.cacheengine.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.billing2.SetupWizard;
import app.cache.vpn.AppComponent;
import app.inject.HotKeyStyles;
import app.inject.MelvinorContextHolder;
import app.main.home.HomeFragment;
import app.resources.ViewIds;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.velledex.cacheengine.vpn.VpnMainMoboActivity;
import com.velledex.common.config.FeatureUIConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The splash shows once, then home with its bottom navigation, status line and feature rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void splashThenHomeWithBottomNavigation() {
        Application app = RuntimeEnvironment.getApplication();
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(app).getComponent();
        SettingsStore2 settings = component.settingsStore2Provider.get();
        SetupWizard.markAllStepsCompleted(settings);

        VpnMainMoboActivity home = Robolectric.buildActivity(VpnMainMoboActivity.class,
                new Intent(app, VpnMainMoboActivity.class)).setup().get();

        // The splash covers the screen once, then the home screen is uncovered.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertTrue(splash.isShowing());
        assertTrue(settings.getBooleanValue(SettingKey.HAS_SHOWN_SPLASH_SCREEN));
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.v_cover).getVisibility());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(splash.isShowing());
        assertEquals(View.GONE, home.findViewById(ViewIds.v_cover).getVisibility());

        // Bottom navigation: home, then the displayed features in their configured order.
        AHBottomNavigation bar = home.findViewById(ViewIds.bottom_navigation);
        assertEquals(5, bar.getItemsCount());
        assertEquals(FeatureUIConfig.getFeatureTitle(Feature.ENCRYPT), bar.getItem(1).getTitle(home));
        assertEquals(0, bar.getCurrentItem());

        // Home: the status line and one row per feature.
        Fragment shown = home.getSupportFragmentManager().findFragmentById(ViewIds.container);
        assertTrue(shown instanceof HomeFragment);
        HomeFragment homeFragment = (HomeFragment) shown;
        assertFalse(homeFragment.statusText.getText().toString().isEmpty());
        TextView[] rows = {homeFragment.featureName0, homeFragment.featureName1, homeFragment.featureName2, homeFragment.featureName3};
        for (TextView row : rows) {
            assertEquals(View.VISIBLE, row.getVisibility());
            assertFalse(row.getText().toString().isEmpty());
        }
        assertEquals(View.GONE, homeFragment.featureName4.getVisibility());

        // The feature cards have height, and a tap on the first (fully shown) card opens its feature.
        assertTrue(homeFragment.viewPager.getHeight() > 0);
        home.findViewById(ViewIds.vClickTopHalf).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.getSupportFragmentManager().findFragmentById(ViewIds.container) == HotKeyStyles.hotKeyStyles.get(Feature.ENCRYPT).getFragment());
    }
}
