package app.billing.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.activation.LicenseUtils;
import app.billing.GpsBillingProvider;
import app.billing.license.BillingProvider;
import app.billing.license.BillingResponse;
import app.billing.prefs.DaoRegistry;
import app.cache.vpn.AppComponent;
import app.inject.MelvinorContextHolder;
import app.reminder.License;
import app.settings.Feature;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import billing.license.LicenseCallback;
import billing.license.LicenseListener;
import billing.license.LicenseState;

import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.agent.messaging.model.ProductForClient;
import com.velledex.common.config.BillingConfig;
import com.velledex.common.config.MoboConfigInstance;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.console.ManagementConsoleStandIn;

/**
 * Purchase, the catalogue and licences, restore and unsubscribe, through the ProductManager the
 * app's factory builds and the provider it picks (Google Play, the configured method). Play
 * Billing has no store here; the console stand-in refuses licences.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductManagerJobsTest {
    private ManagementConsoleStandIn console;
    private SettingsStore2 settings;
    private ProductManager productManager;
    private DaoRegistry daoRegistry;

    @Before
    public void setUp() throws Exception {
        console = new ManagementConsoleStandIn();
        String yml = "global:\n  useSSL: false\n  managementConsolePort: " + console.getPort() + "\n";
        assertTrue(MoboConfigInstance.applyYaml(yml.getBytes(StandardCharsets.UTF_8)));
        AppComponent component = (AppComponent) MelvinorContextHolder.INSTANCE
                .requireContext(RuntimeEnvironment.getApplication()).getComponent();
        settings = component.settingsStore2Provider.get();
        settings.setStringValue(SettingKey.MMC_ADDRESS, console.getHost());
        settings.setStringValue(SettingKey.MMC_AGENT_GUID, "agent-guid-1");
        daoRegistry = component.daoRegistryProvider.get();
        productManager = component.productManagerFactoryProvider.get()
                .getProductManager(WifiSecureType.SECURE_WIFI, false);
    }

    @After
    public void tearDown() {
        console.stop();
    }

    /** Saves a product and its licence, expiring at the given time, as a store or console sync does. */
    public static void storeLicence(ProductManager productManager, long expiration) {
        storeLicence(productManager, expiration, ProductBillingMethod.GOOGLE_PLAY_STORE);
    }

    /** The same, billed through the given method. */
    public static void storeLicence(ProductManager productManager, long expiration, ProductBillingMethod method) {
        ProductForClient product = new ProductForClient();
        product.setOid(1L);
        product.setProductId("product-1");
        product.setProductCategory(WifiSecureType.SECURE_WIFI.toString());
        product.setProductBillingMethod(method);
        product.setCreateDate(new Date(0));
        product.setUpdateDate(new Date(0));
        assertTrue(productManager.createProductInDb(product));
        License license = license("lic-1", expiration);
        license.setProductBillingMethod(method);
        assertTrue(productManager.updateLicenseInDatabase(license));
    }

    /** A subscription licence of the kind the store or console sync saves. */
    public static License license(String id, long expiration) {
        License license = new License(0);
        license.setOid(2L);
        license.setLicenseId(id);
        license.setServiceId("secure_wifi_monthly");
        license.setProductId("product-1");
        license.setLicenseType(LicenseType.SUBSCRIPTION);
        license.setProductBillingMethod(ProductBillingMethod.GOOGLE_PLAY_STORE);
        license.setExpirationDate(expiration, true);
        license.setLicenseDuration("1 month");
        license.setShortDescription("Secure Wi-Fi, monthly");
        license.setPurchaseButtonTextActive("Subscribe");
        license.setPurchaseButtonTextInactive("Unsubscribe");
        license.setLicenseLevel(200);
        license.setProductPrice(BigDecimal.ONE);
        license.setCreateDate(new Date(0));
        license.setUpdateDate(new Date(0));
        return license;
    }

    private static class Result implements LicenseCallback {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<BillingResponse> response = new AtomicReference<>();

        @Override public void onPurchaseFinished(BillingResponse r, List<License> licenses) {
            response.set(r);
            done.countDown();
        }

        @Override public void onFinished() {
        }

        @Override public void onPurchaseTimedOut(License license) {
            done.countDown();
        }

        BillingResponse await() throws InterruptedException {
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return response.get();
        }
    }

    private static class Restore implements LicenseListener {
        final CountDownLatch failed = new CountDownLatch(1);

        @Override public void onRestoreFailed() {
            failed.countDown();
        }

        @Override public void onRestoreFinished(BillingResponse response, List<License> licenses) {
            fail("restored " + licenses);
        }
    }

    @Test
    public void purchaseWithoutAStoreEndsUnpaid() throws Exception {
        BillingProvider provider = productManager.getBillingProvider(ProductBillingMethod.GOOGLE_PLAY_STORE);
        assertTrue(provider instanceof GpsBillingProvider);
        ProductForClient product = new ProductForClient();
        product.setProductId("product-1");
        product.setProductBillingMethod(ProductBillingMethod.GOOGLE_PLAY_STORE);
        License license = license("lic-1", 0);

        // no licence held yet (what the app's own first refresh writes when the console has none)
        settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
        Result result = new Result();
        productManager.purchase(product, license, license.getLicenseType().toString(),
                ProductManager.getPurchaseCode(license), result, 0);

        assertEquals(BillingResponse.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result.await());
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));

        // a carrier (console) purchase the console refuses answers the user with an error
        Map<String, String> methods = new HashMap<>();
        methods.put("carrier", ProductBillingMethod.DISH_APIGEE_MMC.name());
        MoboConfigInstance.get().getGlobal().setSupportedBillingMethods(methods);
        product.setProductBillingMethod(ProductBillingMethod.DISH_APIGEE_MMC);
        license.setProductBillingMethod(ProductBillingMethod.DISH_APIGEE_MMC);
        result = new Result();
        productManager.purchase(product, license, license.getLicenseType().toString(),
                ProductManager.getPurchaseCode(license), result, 0);
        assertEquals(BillingResponse.BILLING_RESPONSE_RESULT_ERROR, result.await());
        assertEquals(1, console.posts("purchaseProduct").size());
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
    }

    @Test
    public void catalogueAndLicencesFromTheConsoleAndExpiredLicencesClearLicenseActive() throws Exception {
        // an earlier sync left a product and a licence that has since expired; the licence was paid
        storeLicence(productManager, System.currentTimeMillis() - 30L * 86_400_000L);
        settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, true);

        // a forced refresh asks the console for the catalogue and the licences; it refuses and
        // the store cannot be asked, so no licence is held
        LicenseState holder = productManager.fetchProductHolder(true, null);
        assertEquals(1, console.posts("getProducts").size());
        assertEquals(1, console.posts("getActiveLicense").size());
        assertEquals(0, holder.getLicenseCount());
        // the refusal is read as "no licences from the console", not as a failed call
        assertTrue(productManager.getBillingProvider(ProductBillingMethod.GOOGLE_PLAY_STORE)
                .fetchLicensesFromServer("product-1").isEmpty());

        // a plain refresh reconciles the local licences: the expired one clears LICENSE_ACTIVE
        holder = productManager.fetchProductHolder(false, null);
        assertEquals(1, holder.getLicenseCount());
        assertTrue(holder.getLicenses().get(0).isExpired());
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));

        // with the console unreachable nothing comes back: a forced licence fetch falls back to
        // the licences saved in the DB
        console.stop();
        assertEquals(1, productManager.getBillingProvider(ProductBillingMethod.GOOGLE_PLAY_STORE)
                .getLicenses("product-1", true, false, null).size());
    }

    @Test
    public void carrierLicenceFetchRecordsTheConsoleAnswerAndKeepsAValidStoredLicenceWithoutOne() throws Exception {
        // a deployment billed through the carrier (console), in which content blocking is paid;
        // the factory gives the product manager the configured methods at start
        Map<String, String> methods = MoboConfigInstance.get().getGlobal().getSupportedBillingMethods();
        MoboConfigInstance.get().getGlobal().setSupportedBillingMethods(
                Collections.singletonMap("carrier", ProductBillingMethod.DISH_APIGEE_MMC.name()));
        productManager.billingMethods = new ProductBillingMethod[] {ProductBillingMethod.DISH_APIGEE_MMC};
        BillingConfig billing = MoboConfigInstance.get().getGlobal().getBillingConfig();
        Set<String> freeFeatures = billing.getFreeFeatures();
        billing.setFreeFeatures(Collections.singletonList(Feature.ENCRYPT.toString()));
        try {
            // a carrier licence valid for 30 more days, stored before the provider's first sync
            storeLicence(productManager, System.currentTimeMillis() + 30L * 86_400_000L, ProductBillingMethod.DISH_APIGEE_MMC);
            settings.setBooleanValue(SettingKey.LICENSE_ACTIVE, false);
            long asked = System.currentTimeMillis();

            // the first synced fetch: the console answers (refusing), which is recorded
            productManager.fetchProductHolder(true, null);
            assertEquals("true", console.posts("getActiveLicense").get(0).headers.get("syncWithBillingProvider"));
            assertTrue(settings.getBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE));
            assertTrue(settings.getLongValue(SettingKey.LAST_REACHED_LICENSES_SERVER) >= asked);

            // the console no longer answers: the fetch falls back to the stored licence
            console.stop();
            LicenseState holder = productManager.fetchProductHolder(true, null);
            assertFalse(settings.getBooleanValue(SettingKey.LICENSES_SERVER_REACHABLE));
            assertEquals(1, holder.getLicenseCount());
            assertTrue(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));
            assertTrue(LicenseUtils.isFeatureEnabled(settings, Feature.BLOCK));
        } finally {
            MoboConfigInstance.get().getGlobal().setSupportedBillingMethods(methods);
            billing.setFreeFeatures(new ArrayList<>(freeFeatures));
        }
    }

    @Test
    public void restoreUnsubscribeAndResubscribeFollowThePlayRules() throws Exception {
        // restore: unpaid, the Play provider answers that there is nothing to restore,
        // with no licence stored and with one stored that the store does not hold
        Restore restore = new Restore();
        productManager.restorePurchases(restore);
        assertTrue(restore.failed.await(30, TimeUnit.SECONDS));
        storeLicence(productManager, System.currentTimeMillis() + 30L * 86_400_000L);
        restore = new Restore();
        productManager.restorePurchases(restore);
        assertTrue(restore.failed.await(30, TimeUnit.SECONDS));
        assertFalse(settings.getBooleanValue(SettingKey.LICENSE_ACTIVE));

        // unsubscribe: the store's own subscription page for the licence is opened
        License license = license("lic-1", System.currentTimeMillis() - 30L * 86_400_000L);
        productManager.unsubscribe(license, null);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString(), page.getDataString().contains("sku=secure_wifi_monthly"));

        // resubscribe: only an expired subscription marked for it is bought again
        RefreshManager refresh = new RefreshManager(productManager, settings, daoRegistry);
        LicenseState state = new LicenseState();
        state.setProducts(new HashSet<ProductForClient>());
        state.setLicenses(Collections.singletonList(license));
        AtomicReference<Boolean> answered = new AtomicReference<>();
        refresh.onLicenseRefresh(state, answered::set);
        assertEquals(Boolean.FALSE, answered.get());
        assertEquals(0L, settings.getLongValue(SettingKey.RESUBSCRIBE_TIME));

        new ResubscribeManager(settings).markForResubscribe(license);
        answered.set(null);
        refresh.onLicenseRefresh(state, answered::set);
        assertTrue(settings.getLongValue(SettingKey.RESUBSCRIBE_TIME) > 0L);
        // Play renews subscriptions itself: its purchaseAsync starts nothing and answers nothing
        assertEquals(null, answered.get());
    }
}
