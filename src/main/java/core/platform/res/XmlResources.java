package core.platform.res;

import com.dish.secure.R;

/** Preference screen (xml) ids of the app's resources, as aapt numbers them in R. */
public final class XmlResources {
    public static final int simple_wifi_boost_preference_fragment = R.xml.simple_wifi_boost_preference_fragment;

    private XmlResources() {
    }
}
