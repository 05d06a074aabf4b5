package com.velledex.agent.messaging;

import com.velledex.agent.messaging.model.CommonControlMessage;
import com.velledex.agent.messaging.model.DeadZoneResult;
import com.velledex.agent.messaging.model.DomainStatisticResult;
import com.velledex.agent.messaging.model.FcmFromClient;
import com.velledex.agent.messaging.model.NetworkAccessPointResult;
import com.velledex.agent.messaging.model.OtpRequestResult;
import com.velledex.agent.messaging.model.OtpVerifyResult;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.agent.messaging.model.ProductLicenseForClient;
import com.velledex.agent.messaging.model.WifiSessionsResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Control message of the client protocol (first line "VELLEDEX 2 ..."), sent to /client/msg. The
 * body is a JSON ClientMessage whose item list holds the class registered for the command.
 */
public class ClientControlMessage extends CommonControlMessage {

    /**
     * Item class of the JSON item list, keyed by command name.
     */
    public static final Map<String, Class<?>> messageClasses;

    static {
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
        classes.put("getProducts", ProductForClient.class);
        classes.put("getActiveLicense", ProductLicenseForClient.class);
        classes.put("purchaseProduct", ProductLicenseForClient.class);
        classes.put("cancelProduct", ProductLicenseForClient.class);
        classes.put("changeExpDate", ProductLicenseForClient.class);
        classes.put("deleteActiveLicense", ProductLicenseForClient.class);
        classes.put("deleteAllActiveLicenses", ProductLicenseForClient.class);
        classes.put("requestOtp", OtpRequestResult.class);
        classes.put("verifyOtp", OtpVerifyResult.class);
        classes.put("fcmToken", FcmFromClient.class);
        classes.put("postStats", DomainStatisticResult.class);
        classes.put("postDeadZones", DeadZoneResult.class);
        classes.put("postNetworkAccessPoints", NetworkAccessPointResult.class);
        classes.put("postWifiSessions", WifiSessionsResult.class);
        messageClasses = Collections.unmodifiableMap(classes);
    }

    @Override
    public String toString() {
        return "CCM: responseCode=" + getResponseCode() + ", contentType=" + getContentType();
    }
}
