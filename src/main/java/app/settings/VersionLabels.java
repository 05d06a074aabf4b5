package app.settings;

/**
 * Version labels of the browser and office suite reported in the agent's system info. The
 * console's system info has fields for Internet Explorer and Office; this platform has neither,
 * so both labels are absent (null) and the fields stay unset.
 */
public final class VersionLabels {
    private VersionLabels() {
    }

    public static String ieVersionLabel() {
        return null;
    }

    public static String officeVersionLabel() {
        return null;
    }
}
