/*
 * Process-wide static flags describing the runtime: OS, packet-tunnel mode, SDK, unit-test and
 * VPN-service roles, PID, process name, target SDK and version. Startup code is expected to set
 * these flags, and everything else reads them. None of the fields are synchronized or volatile.
 * The OS value also answers the wildcard queries IOS_ANY and MAC_ANY, and the static initializer
 * can preset it from an ANDROID environment variable or system property.
 */
package com.velledex.utilities;

import app.settings.Asserts;

public class Platform {
    private static final String PROPERTY_NAME = "environment.j2objc";
    private static int TARGET_SDK_VERSION = 0;
    private static String currentVersion = "0.0.0.0";
    /**
     * A null value means the system property has not been read yet; isJ2Objc fills this cache on
     * first use.
     */
    private static Boolean g_isJ2Objc = null;
    private static boolean g_isPacketTunnel = false;
    private static boolean g_isProcReaderDnsSupported = false;
    private static boolean g_isSdk = true;
    private static boolean g_isUnitTest = false;
    private static boolean g_isVpnService = false;
    private static OperatingSystem g_os = OperatingSystem.ANDROID;
    private static int g_pid = 0;
    private static String g_processName = "";

    public enum OperatingSystem {
        ANDROID,
        IOS_ANY,
        IOS_ACTUAL,
        WINDOWS,
        CHROMEOS,
        MAC_ANY,
        MAC_CATALYST,
        MAC_OS;

        /**
         * IOS_ANY and MAC_ANY are wildcards that only isOS understands, not concrete OS values.
         * Debug builds assert they are never asked this question, and otherwise they return false.
         */
        public boolean isAppleDevice() {
            if (Asserts.isDebug()) {
                Asserts.assertCondition((this == IOS_ANY) || (this == MAC_ANY) ? false : true);
            }
            return this == IOS_ACTUAL || this == MAC_CATALYST || this == MAC_OS;
        }
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    public static OperatingSystem getOS() {
        return g_os;
    }

    public static String getOSName() {
        if (g_os != null) {
            return g_os.name();
        }
        throw new IllegalStateException("Platform flags not set to get name");
    }

    public static int getPid() {
        return g_pid;
    }

    public static String getProcessName() {
        return g_processName;
    }

    public static int getTargetSdkVersion() {
        return TARGET_SDK_VERSION;
    }

    public static boolean isApple() {
        return g_os.isAppleDevice();
    }

    /**
     * True for an Apple process that is not the packet tunnel, so it depends on setPacketTunnel
     * having been called in the tunnel process.
     */
    public static boolean isAppleUI() {
        return isApple() && !g_isPacketTunnel;
    }

    /**
     * Reads the property once and caches the result. Only the exact, case-sensitive string "true"
     * counts, so "TRUE" or a missing property gives false.
     */
    public static boolean isJ2Objc() {
        if (g_isJ2Objc == null) {
            String property = System.getProperty(PROPERTY_NAME);
            boolean isTrue = true;
            if (property == null || !property.equals("true")) {
                isTrue = false;
            }
            g_isJ2Objc = Boolean.valueOf(isTrue);
        }
        return g_isJ2Objc.booleanValue();
    }

    /**
     * The wildcards cover overlapping sets: MAC_CATALYST counts as both IOS_ANY and MAC_ANY. For
     * example, with g_os set to MAC_CATALYST, isOS(IOS_ANY), isOS(MAC_ANY) and isOS(MAC_CATALYST)
     * are all true. Any other argument needs an exact match.
     */
    public static boolean isOS(OperatingSystem operatingSystem) {
        boolean matches = false;
        if (operatingSystem == OperatingSystem.MAC_ANY) {
            if (g_os == OperatingSystem.MAC_CATALYST || g_os == OperatingSystem.MAC_OS) {
                matches = true;
            }
            return matches;
        } else if (operatingSystem == OperatingSystem.IOS_ANY) {
            if (g_os == OperatingSystem.IOS_ACTUAL || g_os == OperatingSystem.MAC_CATALYST) {
                matches = true;
            }
            return matches;
        } else {
            if (g_os == operatingSystem) {
                matches = true;
            }
            return matches;
        }
    }

    public static boolean isPacketTunnel() {
        return g_isPacketTunnel;
    }

    public static boolean isProcReaderDnsSupported() {
        return g_isProcReaderDnsSupported;
    }

    public static boolean isSdk() {
        return g_isSdk;
    }

    public static boolean isUnitTest() {
        return g_isUnitTest;
    }

    public static boolean isVpnService() {
        return g_isVpnService;
    }

    public static void setCurrentVersion(String version) {
        currentVersion = version;
    }

    /**
     * Sets both the cache and the system property so that later isJ2Objc reads agree. It also
     * overrides java.specification.version to "1.7" for the whole JVM.
     */
    public static void setJ2Objc() {
        g_isJ2Objc = Boolean.TRUE;
        System.setProperty(PROPERTY_NAME, "true");
        System.setProperty("java.specification.version", "1.7");
    }

    /**
     * In debug builds, this asserts that the value is concrete (not a wildcard) and equals the OS
     * already held, unless that OS is null. Since g_os starts as ANDROID, switching to another
     * concrete OS trips the assertion. Outside debug builds, the assignment always happens.
     */
    public static void setOs(OperatingSystem operatingSystem) {
        if (Asserts.isDebug()) {
            boolean unsetOrSame = true;
            Asserts.assertCondition(((operatingSystem == OperatingSystem.MAC_ANY) || (operatingSystem == OperatingSystem.IOS_ANY)) ? false : true);
            if (!(g_os == null || g_os == operatingSystem)) {
                unsetOrSame = false;
            }
            Asserts.assertCondition(unsetOrSame);
        }
        g_os = operatingSystem;
    }

    /**
     * setOs must already hold an Apple OS. On Android or Windows this throws, and the flag is
     * never cleared once set.
     */
    public static void setPacketTunnel() {
        if (isApple()) {
            g_isPacketTunnel = true;
            return;
        }
        throw new IllegalStateException("Must only be called from iOS/macOS");
    }

    public static void setPid(int pid) {
        g_pid = pid;
    }

    public static void setProcReaderDnsSupported(boolean supported) {
        g_isProcReaderDnsSupported = supported;
    }

    public static void setProcessName(String processName) {
        g_processName = processName;
    }

    public static void setSdk(boolean isSdk) {
        g_isSdk = isSdk;
    }

    public static void setTargetSdkVersion(int targetSdkVersion) {
        TARGET_SDK_VERSION = targetSdkVersion;
    }

    public static void setUnitTest(boolean isUnitTest) {
        g_isUnitTest = isUnitTest;
    }

    public static void setVpnService(boolean isVpnService) {
        g_isVpnService = isVpnService;
    }

    // Preset the OS to Android when the ANDROID environment variable or system property is "true".
    static {
        String value;
        boolean isAndroid;

        String envValue = System.getenv("ANDROID");
        if (envValue == null) {
            value = System.getProperty("ANDROID");
        } else {
            value = envValue;
        }
        if (value != null) {
            isAndroid = value.equalsIgnoreCase("true");
        } else {
            isAndroid = false;
        }
        if (isAndroid) {
            g_os = OperatingSystem.ANDROID;
        }
    }
}
