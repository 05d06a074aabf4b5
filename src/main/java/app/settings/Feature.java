package app.settings;

import com.velledex.utilities.exceptions.NotFoundException;

/**
 * The features shown in the UI. Configs name them by toString().
 */
public enum Feature {
    ENCRYPT,
    BOND,
    OPTIMIZE,
    BLOCK,
    ZTNA,
    HOME;

    public static Feature fromName(String name) throws NotFoundException {
        for (Feature feature : values()) {
            if (feature.toString().equals(name)) {
                return feature;
            }
        }
        throw new NotFoundException("No feature named " + name);
    }
}
