package app.api.mmc;

import app.settings.SettingsStore2;
import app.settings.SettingKey;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device GUID the agent registers with the management console. It is made once and kept in
 * DEVICE_GUID: from the device id when there is one, else from the phone number, else at random;
 * DEVICE_GUID_TYPE records which.
 */
public class DeviceIdentity {

    public static final String TYPE_DEVICE_ID = "DEVICE_ID";
    public static final String TYPE_PHONE_NUMBER = "PHONE_NUMBER";
    public static final String TYPE_RANDOM = "RANDOM";

    private final String deviceGuid;
    private final String deviceGuidType;

    public DeviceIdentity(String deviceGuid, String deviceGuidType) {
        this.deviceGuid = deviceGuid;
        this.deviceGuidType = deviceGuidType;
    }

    public static DeviceIdentity create(String deviceId, String phoneNumber, SettingsStore2 prefs) {
        String guid = prefs.getStringValue(SettingKey.DEVICE_GUID);
        String type = prefs.getStringValue(SettingKey.DEVICE_GUID_TYPE);
        if (guid == null || guid.isEmpty()) {
            if (deviceId != null && !deviceId.isEmpty()) {
                guid = nameGuid(deviceId);
                type = TYPE_DEVICE_ID;
            } else if (phoneNumber != null && !phoneNumber.isEmpty()) {
                guid = nameGuid(phoneNumber);
                type = TYPE_PHONE_NUMBER;
            } else {
                guid = UUID.randomUUID().toString();
                type = TYPE_RANDOM;
            }
            prefs.setStringValue(SettingKey.DEVICE_GUID, guid);
            prefs.setStringValue(SettingKey.DEVICE_GUID_TYPE, type);
        }
        return new DeviceIdentity(guid, type);
    }

    public static String nameGuid(String value) {
        return UUID.nameUUIDFromBytes(value.getBytes(Charset.forName("UTF-8"))).toString();
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getDeviceGuidType() {
        return deviceGuidType;
    }
}
