package com.velledex.cacheengine.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.vpn.control.ProblemReporterSubmitter;
import app.vpn.control.VpnBase;
import app.inject.MelvinorContextHolder;
import app.inject.AppSubcomponent2;
import app.store.api.StoreManager;
import app.fcm.FcmMessageHandler;
import app.codec.JsonParser;
import app.api.ProblemReportHost;

import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;

public class MelvinorFirebaseMessagingService extends FirebaseMessagingService {
    @Inject
    public SettingsStore2 moboSharedPrefs;

    @Inject
    public ProblemReportHost problemReportHelper;

    @Inject
    public StoreManager objectStoreManager;

    @Inject
    public JsonParser jsonParser;

    @Inject
    public VpnBase uiHelper;

    /** Sends the problem reports a pushed SEND_PR task asks for. */
    @Inject
    public ProblemReporterSubmitter reportSubmitter;

    public static final Logger logger =
            MoboLogger.INSTANCE.getLogger(MelvinorFirebaseMessagingService.class.getName());

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> payload = message.getData();
        FcmMessageHandler handler = new FcmMessageHandler(jsonParser, moboSharedPrefs, objectStoreManager, problemReportHelper, uiHelper);
        handler.settings = reportSubmitter;
        handler.onMessageReceived(payload);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.warn("FCMService MelvinorFirebaseMessagingService onCreate");
        ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext())
                .getComponent())
                .inject(this);
    }

    @Override
    public void onNewToken(String token) {
        logger.warn("FCMService Received new FCM token");
        ServiceManager.sendCommandWithStringExtra(getApplicationContext(), ServiceManager.CMD_FCM_TOKEN, SettingKey.FCM_TOKEN.getKey(), token);
    }
}
