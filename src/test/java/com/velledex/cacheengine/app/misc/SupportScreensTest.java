package com.velledex.cacheengine.app.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.net.wifi.WifiInfo;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.agent.request.MmcCommunications;
import app.cache.engine.MitmMonitor;
import app.cache.fragments.WebTrialSurveyFragment;
import app.cache.vpn.AppComponent;
import app.foreground.NetworkHelper;
import app.inject.MelvinorContextHolder;
import app.vpn.control.SsidPreferences;
import app.resources.ViewIds;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import com.velledex.cacheengine.app.blacklist.VpnDomainBlacklistDialogActivity;
import com.velledex.cacheengine.app.connectionmonitor.ConnectionMonitorActivity;
import com.velledex.cacheengine.app.license.ThirdPartyLicenseDisplayActivity;
import com.velledex.cacheengine.app.main.survey.SurveyActivity;
import com.velledex.cacheengine.app.main.web.WebViewActivity;
import com.velledex.cacheengine.app.trial.SimpleIconTextActivity;
import com.velledex.cacheengine.manager.ServiceManager;
import com.velledex.cacheengine.permissions.GpsSettingsPromptActivity;
import com.velledex.cacheengine.permissions.PermissionRequestActivity;
import com.velledex.cacheengine.ui.mitm.MITMWarningActivity;
import com.velledex.cacheengine.vpn.VpnMITMBroadcastReceiver;
import com.velledex.cacheengine.wifibonding.CaptivePortalHandlerActivity;
import com.velledex.common.config.ExternalLinks;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.trial.SurveyConfig;
import com.velledex.common.config.trial.TrialConfig;
import com.velledex.common.config.trial.TrialPhaseConfig;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The support, subscription and prompt screens, each opened with the intent the app builds for
 * it, and their one real behaviour.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private AppComponent component() {
        return (AppComponent) MelvinorContextHolder.INSTANCE.requireContext(context).getComponent();
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void click(int which) {
        DialogInterface dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Commands the screens sent to the service manager, in order. */
    private List<Intent> commands() {
        List<Intent> sent = new java.util.ArrayList<>();
        for (Intent i : shadowOf(context).getBroadcastIntents()) {
            if (ServiceManager.ACTION_COMMAND.equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    @Test
    public void subscriptionsWithNoLicenceShowNotFoundAndStayUnpaid() {
        Intent intent = SubscriptionsActivity.createIntentWithoutLicense(context, "subscribe", true);
        SubscriptionsActivity screen = open(SubscriptionsActivity.class, intent);

        TextView message = ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals(context.getString(app.resources.StringResources.subscription_license_not_found_message), message.getText().toString());
        // no store product here: nothing is bought and the screen waits on the dialog
        assertFalse(screen.purchaseHandled.get());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void problemReportWithEmptyDescriptionIsRefused() {
        SendSupportRequestActivity form = open(SendSupportRequestActivity.class, new Intent(context, SendSupportRequestActivity.class));
        ((EditText) form.findViewById(ViewIds.editName)).setText("Ann");
        ((EditText) form.findViewById(ViewIds.editEmail)).setText("ann@example.com");
        ((EditText) form.findViewById(ViewIds.editDescription)).setText("");
        ((EditText) form.findViewById(ViewIds.editMoreInfo)).setText("since Monday");
        // Each label sits above its field, and Cancel has its word.
        assertTrue(form.findViewById(ViewIds.viewName).getBottom() <= form.findViewById(ViewIds.editName).getTop());
        assertEquals(context.getString(app.resources.StringResources.cancel), ((Button) form.findViewById(ViewIds.btnCancel)).getText().toString());

        form.findViewById(ViewIds.btnSubmit).performClick();

        assertNotNull(form.errorMessage);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // refused: the name and email are only kept once a report goes out
        assertNull(form.getSharedPreferences("MoboPrefs", 0).getString("problemRptName", null));
    }

    @Test
    public void helpPageLinksOpenTheInAppWebPage() {
        ExternalLinks links = MoboConfigInstance.get().getGlobal().getExternalLinks();
        links.setPrivacyPolicy("https://127.0.0.1/privacy");
        HelpActivity help = open(HelpActivity.class, new Intent(context, HelpActivity.class));

        Intent link = help.findPreference("pref_privacy_policy").getIntent();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://127.0.0.1/privacy", link.getStringExtra("url"));

        WebViewActivity page = open(WebViewActivity.class, link);
        WebView webView = page.findViewById(engine.core.res.Ids.web_view);
        assertEquals("https://127.0.0.1/privacy", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void trialEndScreenShowsTheConfiguredText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleIconTextActivity.start(host, -1, "<b>Your trial has ended</b>");
        SimpleIconTextActivity screen = open(SimpleIconTextActivity.class, shadowOf(host).getNextStartedActivity());

        assertEquals("Your trial has ended", ((TextView) screen.findViewById(core.platform.res.Ids.text)).getText().toString());
    }

    @Test
    public void surveyLoadsItsPageAndCompletesThePhase() {
        TrialPhaseConfig phase = new TrialPhaseConfig();
        phase.setName("first");
        SurveyConfig survey = new SurveyConfig();
        survey.setUrl("https://127.0.0.1/survey");
        phase.setSurvey(survey);
        TrialConfig trial = new TrialConfig();
        trial.setEnabled(true);
        trial.setSurveyCompleteUrl("https://127.0.0.1/done");
        trial.setPhases(new TrialPhaseConfig[]{phase});
        MoboConfigInstance.get().getGlobal().setTrial(trial);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SurveyActivity.startSurveyForResult(host, phase, 7);
        SurveyActivity screen = open(SurveyActivity.class, shadowOf(host).getNextStartedActivityForResult().intent);
        WebTrialSurveyFragment fragment = (WebTrialSurveyFragment) screen.getSupportFragmentManager().findFragmentByTag("survey_fragment_tag");
        assertEquals("https://127.0.0.1/survey", shadowOf(fragment.webView).getLastLoadedUrl());

        shadowOf(fragment.webView).getWebViewClient().shouldOverrideUrlLoading(fragment.webView, "https://127.0.0.1/done?ok");

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertTrue(component().settingsStore2Provider.get().getStringSetValue(SettingKey.SURVEY_COMPLETED).contains("first"));
    }

    @Test
    public void thirdPartyLicencesAreShown() throws Exception {
        ThirdPartyLicenseDisplayActivity screen = open(ThirdPartyLicenseDisplayActivity.class, new Intent(context, ThirdPartyLicenseDisplayActivity.class));
        for (int i = 0; i < 50 && screen.loadingInProgress.get(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertFalse(screen.isFinishing());
        assertTrue(screen.licenseText.getText().toString().contains("Apache License"));
    }

    @Test
    public void manageSpaceAsksThenSetsTheClearFlag() throws Exception {
        ManageSpaceActivity screen = open(ManageSpaceActivity.class, new Intent(context, ManageSpaceActivity.class));
        click(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(screen.isFinishing());
        assertTrue(component().settingsStore2Provider.get().getBooleanValue(SettingKey.CACHE_CLEAR_FLAG));
    }

    @Test
    public void gpsPromptOpensLocationSettingsOrAsksForLocation() {
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        global.setPromptAccessFineLocation(true);

        GpsSettingsPromptActivity yes = open(GpsSettingsPromptActivity.class, new Intent(context, GpsSettingsPromptActivity.class));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(yes).getNextStartedActivity().getAction());
        assertTrue(yes.isFinishing());

        GpsSettingsPromptActivity no = open(GpsSettingsPromptActivity.class, new Intent(context, GpsSettingsPromptActivity.class));
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent prompt = shadowOf(context).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(), prompt.getComponent().getClassName());

        PermissionRequestActivity request = open(PermissionRequestActivity.class, prompt);
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        assertTrue(no.isFinishing());
    }

    @Test
    public void blockedDomainDialogSendsBlockOrProceed() throws Exception {
        component().domainBlacklistProvider.get().add("ads.example", "malware");
        int before = commands().size();
        Intent intent = new Intent(context, VpnDomainBlacklistDialogActivity.class).putExtra("domain", "ads.example").putExtra("request_id", 7);
        VpnDomainBlacklistDialogActivity block = open(VpnDomainBlacklistDialogActivity.class, intent);
        // the prompt names the domain and its category
        String prompt = ((TextView) ((android.app.Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.message)).getText().toString();
        assertTrue(prompt, prompt.contains("ads.example") && prompt.contains(context.getString(app.resources.StringResources.safe_web_category_malware)));
        click(DialogInterface.BUTTON_NEGATIVE);
        VpnDomainBlacklistDialogActivity proceed = open(VpnDomainBlacklistDialogActivity.class, intent);
        click(DialogInterface.BUTTON_POSITIVE);

        List<Intent> sent = commands().subList(before, commands().size());
        assertEquals(2, sent.size());
        assertEquals(201, sent.get(0).getIntExtra(ServiceManager.EXTRA_COMMAND, 0));
        assertEquals(200, sent.get(1).getIntExtra(ServiceManager.EXTRA_COMMAND, 0));
        assertEquals("ads.example,false,7", sent.get(1).getStringExtra("com.velledex.cacheengine.string"));
        assertTrue(block.isFinishing() && proceed.isFinishing());
    }

    @Test
    public void mitmWarningDismissTrustsTheNetwork() {
        new VpnMITMBroadcastReceiver().onReceive(context, new Intent().putExtra(MmcCommunications.ssidKey, "CafeNet"));
        MITMWarningActivity screen = open(MITMWarningActivity.class, shadowOf(context).getNextStartedActivity());

        ((android.app.Dialog) screen.dialog).findViewById(ViewIds.mitm_warning_dialog_cancel_button).performClick();

        assertTrue(((MitmMonitor) screen.mitmDetector).isAllowed("CafeNet"));
        assertTrue(screen.isFinishing());
    }

    /** A warning raised without an SSID closes once the phone joins a Wi-Fi network. */
    @Test
    public void mitmWarningWithoutSsidClosesWhenTheNetworkChanges() throws Exception {
        new VpnMITMBroadcastReceiver().onReceive(context, new Intent());
        MITMWarningActivity screen = open(MITMWarningActivity.class, shadowOf(context).getNextStartedActivity());

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HotelNet\"");
        NetworkHelper.initWifiManager(context);
        shadowOf(NetworkHelper.wifiManager).setConnectionInfo(info);
        SsidPreferences.LOCK[0] = 0;
        context.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
    }

    @Test
    public void captivePortalChoiceIsSentToTheService() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"HotelNet\"");
        NetworkHelper.initWifiManager(context);
        shadowOf(NetworkHelper.wifiManager).setConnectionInfo(info);

        SsidPreferences.LOCK[0] = 0; // the SSID is read afresh, as it is a second later on a device
        CaptivePortalHandlerActivity screen = open(CaptivePortalHandlerActivity.class, new Intent(context, CaptivePortalHandlerActivity.class));
        assertEquals("HotelNet", screen.ssid);
        click(DialogInterface.BUTTON_NEGATIVE);

        List<Intent> sent = commands();
        assertEquals(513, sent.get(sent.size() - 1).getIntExtra(ServiceManager.EXTRA_COMMAND, 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void connectionMonitorShowsInterfaceCounters() throws Exception {
        shadowOf(context).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.telephony.TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setCellLocation(new android.telephony.gsm.GsmCellLocation());
        ConnectionMonitorActivity screen = open(ConnectionMonitorActivity.class, new Intent(context, ConnectionMonitorActivity.class));
        TextView stats = screen.findViewById(ViewIds.net_stats_name);
        for (int i = 0; i < 100 && stats.getText().length() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(stats.getText().toString(), stats.getText().toString().startsWith("Bytes: "));
        assertTrue(screen.running);
    }
}
