/*
 * Stores license offers in the licenses table and reads them back as License objects. The
 * constructor fixes one column list, taken from UsageColumns, that every SELECT here names. The
 * nested LicenseRowMapper fills a License from whichever of those columns a row holds, taking the
 * grace period from settings and an optional button-text override from the purchase setup step.
 * Writes go through ColumnValues: insertProfile adds a full row and countMatches rewrites the
 * offer fields of an existing row. updateEnabled and updateRank each change one column, keyed by
 * product_id and license_id.
 */
package app.cache.store2;

import app.reminder.License;
import app.billing2.SetupWizard;
import app.billing.prefs.ProfileDao;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.DatabaseProvider;
import net.dalvebex.db.RowMapper;
import net.dalvebex.db.RowReader;
import app.core.data.local.db.ColumnDefinition;
import app.core.agent.storage.schema.usage.UsageColumns;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import com.velledex.agent.messaging.model.LicenseType;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

public class LicenseDao extends BaseDao implements ProfileDao {
	public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(LicenseDao.class.getName());
	/**
	 * Column names used in every SELECT here, in UsageColumns order, built once in the
	 * constructor.
	 */
	public final String[] columns;
	public static Logger getLogger() {
		return LOGGER;
	}

	public final SettingsStore2 settings;
	public LicenseDao(DatabaseProvider connectionWrapper, SettingsStore2 settings) {
		super(connectionWrapper);
        // Copies only the names out of the ColumnDefinition array, then turns the list into a
        // String[] for joining into SELECT lists. If UsageColumns.all() returned no definitions,
        // the joined list would be empty.
        List<String> columnsArray = new LinkedList<String>();
		ColumnDefinition[] cds = UsageColumns.all();
        for (ColumnDefinition cd : cds)
        {
            columnsArray.add(cd.getName());
        }
        this.columns = columnsArray.toArray(new String[0]);
		
		this.settings = settings;
	}

	/**
	 * Rewrites an existing license row with the incoming license's fields and returns the updated
	 * row count. When no row has the same product_id and license_id it returns 0 without writing,
	 * so it never inserts.
	 */
	@Override
	public int countMatches(License license) throws SQLException {
		String[] queryArgs = { license.getProductId(), license.getLicenseId() };
		String query = "SELECT " + StringUtils.join(columns, ", ") + " FROM licenses WHERE ";
		query += "product_id = ? AND license_id= ?  ORDER BY display_sequence";
		License existingLicense = connection.queryOne(query, queryArgs, new LicenseRowMapper(settings), false);
		if (existingLicense == null) {
			return 0;
		}
		// Keeps a verified expiration date from being erased. When the stored date is nonzero and
		// the incoming one is 0, the stored value is copied onto the caller's License, which
		// changes the object passed in and makes the UPDATE write the old value back. Example:
		// stored 5000, incoming 0, so 5000 is written; with stored 5000 and incoming 6000, 6000 is
		// written.
		if (existingLicense.getLastVerifiedExpirationDate() != 0) {
			getLogger().warn("BP verify: {} existing DB date: {}", existingLicense.getServiceId(), existingLicense.getLastVerifiedExpirationDate());
			if (license.getLastVerifiedExpirationDate() == 0) {
				getLogger().warn("BP verify: set incoming verified date: {}", license.getLastVerifiedExpirationDate());
				license.setLastVerifiedExpirationDate(existingLicense.getLastVerifiedExpirationDate());
			}
		}
		// The update does not write provider_enabled, resub_deferred or mmc_purchase_report, so
		// those keep their stored values.
		ColumnValues values = new ColumnValues();
		values.putString("product_id", license.getProductId());
		values.putString("license_id", license.getLicenseId());
		// Read back with LicenseType.valueOf, so the text written must be a constant name of
		// LicenseType.
		values.putString("license_type", license.getLicenseType().toString());
		values.putString("license_duration", license.getLicenseDuration());
		values.putString("license_name", license.getFormattedLicenseName());
		values.putString("short_description", license.getFormattedShortDescription());
		values.putString("long_description", license.getFormattedLongDescription());
		values.putString("purchase_button_text_inactive", license.getFormattedPurchaseButtonTextInactive());
		values.putString("purchase_button_text_active", license.getFormattedPurchaseButtonTextActive());
		// Saved as text and parsed back with new BigDecimal, which accepts BigDecimal.toString
		// output.
		values.putString("product_price", license.getProductPrice().toString());
		values.putInteger("license_level", license.getLicenseLevel());
		values.putLong("available_for_purchase", license.isAvailableForPurchase() ? 1L : 0L);
		values.putLong("license_expiration_date", license.getExpirationDate());
		values.putLong("cancelled_date", license.getCancelledDate());
		values.putLong("create_date", license.getCreateDate().getTime());
		values.putLong("update_date", license.getUpdateDate().getTime());
		values.putString("boku_service_id", license.getServiceId());
		// Read back with ProductBillingMethod.valueOf, so the same exact-name rule as license_type
		// applies.
		values.putString("product_billing", license.getProductBillingMethod().toString());
		values.putString("promo_text_1", license.getFormattedPromoText01());
		values.putInteger("display_sequence", license.getDisplaySequence());
		values.putLong("trial_period_ms", license.getTrialPeriodMs());
		values.putLong("last_provider_expiration", license.getLastVerifiedExpirationDate());
		// Written only when non-empty, so an update without a local price leaves the stored
		// provider_local_price as it was instead of blanking it.
		if (!StringUtils.isEmpty(license.getLocalPrice())) {
			values.putString("provider_local_price", license.getLocalPrice());
		}
		return connection.update("licenses", values, "product_id = ? AND license_id= ? ", queryArgs);

	}

	@Override
	public List<License> listProfiles() throws SQLException {
		String query = "SELECT " + StringUtils.join(columns, ", ") + " FROM licenses ORDER BY display_sequence";
		List<License> licens = connection.queryList(query, null, new LicenseRowMapper(settings), false);
		return licens;
	}

	@Override
	public License findProfile(String profileId) throws SQLException {
		String query = "SELECT " + StringUtils.join(columns, ", ") + " FROM licenses";
		query += " WHERE license_id = ? ORDER BY display_sequence";
		String[] args = {profileId};
		License lic = connection.queryOne(query, args, new LicenseRowMapper(settings), false);
		return lic;
	}

	@Override
	public int updateEnabled(License license, boolean enabled) throws SQLException {
		ColumnValues columnValues = new ColumnValues();
		columnValues.putLong("provider_enabled", enabled ? 1L : 0L);
		String whereClause = "product_id=? AND license_id=?";
		return connection.update("licenses", columnValues, whereClause, new String[] {license.getProductId(), license.getLicenseId()});
	}

	@Override
	public void clearProfiles() throws SQLException {
		int rowCount = connection.delete("licenses", null, null);
		LOGGER.info("Deleted " + rowCount + " rows from licenses");
	}

	@Override
	public void insertProfile(String productId, String licenseId, String licenseType, String licenseDuration, String licenseName, String shortDescription, String longDescription, String purchaseButtonTextInactive, String purchaseButtonTextActive,
			String productPrice, int licenseLevel, boolean isPurchaseAvailable, long licenseExpiration, long cancelDate, long createDate, long updateDate, String bokuServiceId, String productBilling, String promoText01, int displaySequence,
			long trialPeriodMs, boolean isDiffer) throws SQLException {
		ColumnValues values = new ColumnValues();
		values.putString("product_id", productId);
		values.putString("license_id", licenseId);
		values.putString("license_type", licenseType);
		values.putString("license_duration", licenseDuration);
		values.putString("license_name", licenseName);
		values.putString("short_description", shortDescription);
		values.putString("long_description", longDescription);
		values.putString("purchase_button_text_inactive", purchaseButtonTextInactive);
		values.putString("purchase_button_text_active", purchaseButtonTextActive);
		values.putString("product_price", productPrice);
		values.putInteger("license_level", licenseLevel);
		values.putLong("available_for_purchase", isPurchaseAvailable ? 1L : 0L);
		values.putLong("license_expiration_date", licenseExpiration);
		values.putLong("cancelled_date", cancelDate);
		values.putLong("create_date", createDate);
		values.putLong("update_date", updateDate);
		values.putString("boku_service_id", bokuServiceId);
		values.putString("product_billing", productBilling);
		values.putString("promo_text_1", promoText01);
		values.putInteger("display_sequence", displaySequence);
		values.putLong("trial_period_ms", trialPeriodMs);
		// This flag is written with putBoolean, while the others use 1L/0L. The mapper does not
		// read this column back.
		values.putBoolean("resub_deferred", isDiffer);
		// Starts at 0, which the mapper reads as the first declared License.BillingTrigger.
		values.putInteger("mmc_purchase_report", 0);
		connection.insertRow("licenses", values);
	}

	@Override
	public int updateRank(License license, int status) throws SQLException {
		ColumnValues values = new ColumnValues();
		values.putInteger("mmc_purchase_report", status);
		String whereClause = "product_id=? AND license_id=?";

		return connection.update("licenses", values, whereClause, new String[] {license.getProductId(), license.getLicenseId()});
	}

	@Override
	public List<License> findByName(String name) throws SQLException {
		String query = "SELECT " + StringUtils.join(columns, ", ") + " FROM licenses";
		query += " WHERE product_id = ? ORDER BY display_sequence";
		String[] args = {name};
		List<License> licens = connection.queryList(query, args, new LicenseRowMapper(settings), false);
		return licens;
	}

	/**
	 * Every setter call is guarded by hasColumn, so a query selecting fewer columns still maps and
	 * leaves the other fields at the License defaults.
	 */
	public static class LicenseRowMapper implements RowMapper<License> {
		public final SettingsStore2 settings;
		public LicenseRowMapper(SettingsStore2 settings) {
			this.settings = settings;
		}
		@Override
		public License map(RowReader rowReader) throws SQLException {
			// The grace period setting is read for every row mapped, so a changed value affects
			// licenses mapped afterwards.
			License license = new License(settings.getLongValue(SettingKey.BILLING_SUB_GRACE_PERIOD_MS));
			if (rowReader.hasColumn("product_id")) {
				String productId = rowReader.readString("product_id");
				license.setProductId(productId);
			}
			if (rowReader.hasColumn("license_id")) {
				String licenseId = rowReader.readString("license_id");
				license.setLicenseId(licenseId);
			}
			if (rowReader.hasColumn("license_type")) {
				String licenseType = rowReader.readString("license_type");
				// valueOf needs the exact constant name. Any other text throws
				// IllegalArgumentException, and a null string throws NullPointerException; either
				// one fails the whole mapping.
				LicenseType type = LicenseType.valueOf(licenseType);
				license.setLicenseType(type);
			}
			if (rowReader.hasColumn("license_duration")) {
				String licenseDuration = rowReader.readString("license_duration");
				license.setLicenseDuration(licenseDuration);
			}
			if (rowReader.hasColumn("license_name")) {
				String licenseName = rowReader.readString("license_name");
				license.setLicenseName(licenseName);
			}
			if (rowReader.hasColumn("short_description")) {
				String shortDescription = rowReader.readString("short_description");
				license.setShortDescription(shortDescription);
			}
			if (rowReader.hasColumn("long_description")) {
				String longDescription = rowReader.readString("long_description");
				license.setLongDescription(longDescription);
			}
			// The purchase config may override the stored inactive button text
			String overrideText = null;
			// The lookup runs for every row. A NotFoundException anywhere in this chain is treated
			// as having no override and leaves overrideText null.
			try {
				String buttonTextOverrideMmcColumn = SetupWizard.getPurchaseStep().getPurchaseConfig().getButtonTextOverrideMmcColumn();
				if (StringUtils.isNotEmptyString(buttonTextOverrideMmcColumn)) {
					getLogger().warn("Billing: Override COLUMN_PURCHASE_BUTTON_TEXT_INACTIVE with Purchase setup wiz step mmc column={}", buttonTextOverrideMmcColumn);
					overrideText = buttonTextOverrideMmcColumn;
				}
			}
			catch (NotFoundException fe) {
				//intentionally empty
			}
			if (rowReader.hasColumn("purchase_button_text_inactive")) {
				// Uses the configured value itself as the button text when it is non-empty, and
				// otherwise falls back to the stored column. The override applies only when the
				// row has this column.
				String purchaseButtonTextInactive = overrideText;
				if (StringUtils.isEmptyString(purchaseButtonTextInactive)) {
					purchaseButtonTextInactive = rowReader.readString("purchase_button_text_inactive");
				}
				getLogger().warn("Wiz:Billing: license set inactive text: {}", purchaseButtonTextInactive);
				license.setPurchaseButtonTextInactive(purchaseButtonTextInactive);
			}
			if (rowReader.hasColumn("purchase_button_text_active")) {
				String purchaseButtonTextActive = rowReader.readString("purchase_button_text_active");
				license.setPurchaseButtonTextActive(purchaseButtonTextActive);
			}
			if (rowReader.hasColumn("product_price")) {
				String productPrice = rowReader.readString("product_price");
				// new BigDecimal throws NumberFormatException for text that is not a decimal
				// number.
				license.setProductPrice(new BigDecimal(productPrice));
			}
			if (rowReader.hasColumn("license_level")) {
				int licenseLevel = rowReader.readInt("license_level");
				license.setLicenseLevel(licenseLevel);
			}
			if (rowReader.hasColumn("available_for_purchase")) {
				// Only exactly 1 counts as true, so a stored 2 reads as false.
				boolean availableForPurchase = rowReader.readLong("available_for_purchase") == 1 ? true : false;

				license.setAvailableForPurchase(availableForPurchase);
			}
			if (rowReader.hasColumn("license_expiration_date")) {
				long expirationDate = rowReader.readLong("license_expiration_date");
				license.setExpirationDate(expirationDate, false);
			}

			if (rowReader.hasColumn("cancelled_date")) {
				long cancelledDate = rowReader.readLong("cancelled_date");
				license.setCancelledDate(cancelledDate);
			}

			if (rowReader.hasColumn("create_date")) {
				long createDate = rowReader.readLong("create_date");
				license.setCreateDate(new Date(createDate));
			}
			if (rowReader.hasColumn("update_date")) {
				long updateDate = rowReader.readLong("update_date");
				license.setUpdateDate(new Date(updateDate));
			}
			if (rowReader.hasColumn("boku_service_id")) {
				String serviceId = rowReader.readString("boku_service_id");
				license.setServiceId(serviceId);
			}

			if (rowReader.hasColumn("product_billing")) {
				String productBilling = rowReader.readString("product_billing");
				license.setProductBillingMethod(ProductBillingMethod.valueOf(productBilling));
			}

			if (rowReader.hasColumn("promo_text_1")) {
				String promoText01 = rowReader.readString("promo_text_1");
				license.setPromoText01(promoText01);
			}
			if (rowReader.hasColumn("display_sequence")) {
				int displaySequence = rowReader.readInt("display_sequence");
				license.setDisplaySequence(displaySequence);
			}

			if (rowReader.hasColumn("provider_enabled")) {
				boolean providerEnabled = rowReader.readLong("provider_enabled") == 1 ? true : false;

				// provider_enabled, written by updateEnabled, feeds setAvailableOnDevice.
				// setAvailableForPurchase is fed from available_for_purchase.
				license.setAvailableOnDevice(providerEnabled);
			}

			if (rowReader.hasColumn("trial_period_ms")) {
				long trialPeriodMs = rowReader.readLong("trial_period_ms");
				license.setTrialPeriodMs(trialPeriodMs);
			}
			if (rowReader.hasColumn("mmc_purchase_report")) {
				int licBillingTrigger = rowReader.readInt("mmc_purchase_report");
				// The stored integer is a License.BillingTrigger ordinal: the 0 written by
				// insertProfile gives the first constant. A value outside 0 to values().length-1
				// throws ArrayIndexOutOfBoundsException.
				license.setBillingEvent(License.BillingTrigger.values()[licBillingTrigger]);
			}
			if (rowReader.hasColumn("last_provider_expiration")) {
				long expirationDate = rowReader.readLong("last_provider_expiration");
				// This is the value that countMatches carries over when an incoming license has 0.
				license.setLastVerifiedExpirationDate(expirationDate);
			}
			if (rowReader.hasColumn("provider_local_price")) {
				license.setLocalPrice(rowReader.readString("provider_local_price"));
			}
			return license;
		}
	}
}
