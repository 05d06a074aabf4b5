package app.inject;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

/**
 * Display and log names of the platform telephony states.
 */
public final class NetworkStrings {
    private NetworkStrings() {
    }

    /**
     * The name of the mobile network type (e.g. "LTE") while data is connected; otherwise the
     * name of the data connection state.
     */
    public static String networkTypeName(int state, int subtype) {
        if (state != TelephonyManager.DATA_CONNECTED) {
            return dataStateName(state);
        }
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            default: return "UNKNOWN";
        }
    }

    public static String dataStateName(int state) {
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED: return "DISCONNECTED";
            case TelephonyManager.DATA_CONNECTING: return "CONNECTING";
            case TelephonyManager.DATA_CONNECTED: return "CONNECTED";
            case TelephonyManager.DATA_SUSPENDED: return "SUSPENDED";
            default: return "UNKNOWN";
        }
    }

    public static String dataActivityName(int direction) {
        switch (direction) {
            case TelephonyManager.DATA_ACTIVITY_NONE: return "NONE";
            case TelephonyManager.DATA_ACTIVITY_IN: return "IN";
            case TelephonyManager.DATA_ACTIVITY_OUT: return "OUT";
            case TelephonyManager.DATA_ACTIVITY_INOUT: return "INOUT";
            case TelephonyManager.DATA_ACTIVITY_DORMANT: return "DORMANT";
            default: return "UNKNOWN";
        }
    }

    /** The call state's name, with the number when the platform gave one. */
    public static String callStateName(int state, String phoneNumber) {
        String name;
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: name = "IDLE"; break;
            case TelephonyManager.CALL_STATE_RINGING: name = "RINGING"; break;
            case TelephonyManager.CALL_STATE_OFFHOOK: name = "OFFHOOK"; break;
            default: name = "UNKNOWN"; break;
        }
        return phoneNumber == null || phoneNumber.isEmpty() ? name : name + " " + phoneNumber;
    }

    public static String serviceStateName(int state) {
        switch (state) {
            case ServiceState.STATE_IN_SERVICE: return "IN_SERVICE";
            case ServiceState.STATE_OUT_OF_SERVICE: return "OUT_OF_SERVICE";
            case ServiceState.STATE_EMERGENCY_ONLY: return "EMERGENCY_ONLY";
            case ServiceState.STATE_POWER_OFF: return "POWER_OFF";
            default: return "UNKNOWN";
        }
    }
}
