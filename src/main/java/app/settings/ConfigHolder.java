package app.settings;

import com.velledex.common.config.MoboConfig;

/**
 * Wrapper class for providing simple access to a MoboConfig
 * instance.
 */
public class ConfigHolder {
    /**
     * Kept as given; it may be null if constructed that way.
     */
    public final MoboConfig config;

    public ConfigHolder(MoboConfig config) {
        this.config = config;
    }

    public MoboConfig getConfig() {
        return config;
    }
}
