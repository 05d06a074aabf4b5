/*
 * Maps each app.settings.Feature value to the screen parts shown for it: a feature fragment, a
 * settings fragment, and the string and drawable resource ids for its hot key. The table is built
 * once, when the class is first initialised, so every lookup hands back the same fragment objects
 * created then. A lookup for a Feature with no entry returns null from the map.
 */
package app.inject;

import androidx.fragment.app.Fragment;

import app.block.feature.BlockFeatureFragment;
import app.main.feature.bond.BondFeatureFragment;
import app.feature.secure.SecureFeatureFragment;
import app.feature.ztna.ZtnaFeatureFragment;
import app.optimize.feature.OptimizeFeatureFragment;
import app.resources.DrawableIds;
import app.resources.StringResources;
import app.settings.Feature;
import app.settings.security.BlockFeatureSettingsFragment;
import app.settings.security.BondFeatureSettingsFragment;
import app.settings.security.OptimizeFeatureSettingsFragment;
import app.settings.security.SecureSettingsFragment;
import app.settings.security.ZtnaSettingsFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper {@link Map} object that represents mapping from {@link Feature} to {@link HotKeyStyle}
 */
public class HotKeyStyles {
    /**
     * Filled by an instance initializer on an anonymous HashMap subclass. The put calls run in the
     * order written, and a repeated key would replace the earlier entry.
     */
    public static final Map<Feature, HotKeyStyle> hotKeyStyles = new HashMap<Feature, HotKeyStyle>() {
        {
            // HOME is the only entry with both fragments null, so callers must handle null from
            // getFragment and getNativeFragment for it.
            put(Feature.HOME, new HotKeyStyle(null, null,
                    StringResources.home_hot_key, DrawableIds.ic_home_black));
            put(Feature.ENCRYPT, new HotKeyStyle(SecureFeatureFragment.newInstance(), SecureSettingsFragment.newInstance(),
                    StringResources.secure_wifi_hot_key, DrawableIds.ic_bottom_bar_secure_wifi_black));
            put(Feature.OPTIMIZE, new HotKeyStyle(OptimizeFeatureFragment.newInstance(), OptimizeFeatureSettingsFragment.newInstance(),
                    StringResources.optimize_hot_key, DrawableIds.ic_bottom_bar_optimize_black));
            put(Feature.BLOCK, new HotKeyStyle(BlockFeatureFragment.newInstance(), BlockFeatureSettingsFragment.newInstance(),
                    StringResources.safe_web_hot_key, DrawableIds.ic_bottom_bar_block_black));
            put(Feature.BOND, new HotKeyStyle(BondFeatureFragment.newInstance(), BondFeatureSettingsFragment.newInstance(),
                    StringResources.bonding_hot_key, DrawableIds.ic_bottom_bar_wifi_boost_black));

            put(Feature.ZTNA, new HotKeyStyle(ZtnaFeatureFragment.newInstance(), ZtnaSettingsFragment.newInstance(),
                    StringResources.ztna_hot_key, DrawableIds.ic_bottom_bar_ztna_black));
        }
    };

    /**
     * Helper object that represents style info for particular {@link Feature}
     */
    public static class HotKeyStyle {
        public final Fragment fragment;
        /**
         * Platform android.app.Fragment, a separate class from the androidx Fragment in the field
         * above; each entry stores its settings fragment here.
         */
        public final android.app.Fragment nativeFragment;
        /**
         * Plain int resource ids taken from StringResources and DrawableIds. Nothing is looked up
         * until a caller resolves them.
         */
        public final int hotKeyResId;
        public final int iconResId;

        public HotKeyStyle(Fragment fragment, android.app.Fragment nativeFragment, int hotKeyResId, int iconResId) {
            this.fragment = fragment;
            this.nativeFragment = nativeFragment;
            this.hotKeyResId = hotKeyResId;
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public int getHotKeyResId() {
            return hotKeyResId;
        }

        public android.app.Fragment getNativeFragment() {
            return nativeFragment;
        }
    }
}
