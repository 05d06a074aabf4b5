/*
 * Restores and classifies subscriptions for one billing method on top of MmcBillingProvider.
 * restorePurchases looks through the locally stored licenses for one with that method and asks the
 * server client for that product's licenses. It turns the outcome into a BillingResponse through
 * toPurchaseResult and hands it to the listener, or reports ITEM_UNAVAILABLE when no such license
 * exists. toPurchaseResult and toRestoreResult map server result codes to BillingResponse values,
 * and isSyncEnabled allows syncing only when msisdnProvider yields a phone number.
 */
package app.billing.query.dlp;

import com.velledex.agent.messaging.model.ClientResult;
import com.velledex.agent.messaging.model.ProductBillingMethod;
import com.velledex.common.config.LocalizedTextConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.agent.request.ClientOutcome;
import app.agent.request.MmcCommunications;
import app.billing.license.BillingResponse;
import app.billing.product.DeviceInfo;
import app.billing.prefs.DaoRegistry;
import app.reminder.License;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.WifiSecureType;
import app.settings.StringUtils;
import billing.license.LicenseListener;
import billing.license.LicenseLookup;
import billing.mmc.MmcBillingProvider;

import java.util.List;

import org.slf4j.Logger;

public class DlpMmcBillingProvider extends MmcBillingProvider
{
	public final static Logger LOG9 = MoboLogger.INSTANCE.getLogger( DlpMmcBillingProvider.class.getName() );
	/**
	 * Source of the phone number; isSyncEnabled depends on it returning a non-empty value.
	 */
	public final CacheUsageInfo msisdnProvider;

	public DlpMmcBillingProvider( DeviceInfo deviceInfo, DaoRegistry daoRegistry, SettingsStore2 preferences,
	            MmcCommunications serverClient, WifiSecureType secureType, CacheUsageInfo msisdnProvider )
	{
		super( deviceInfo, daoRegistry, preferences, serverClient, secureType );
		this.msisdnProvider = msisdnProvider;
	}

	/**
	 * Reports ITEM_UNAVAILABLE with no items; a null listener makes this a no-op, so callers may
	 * pass null.
	 */
	public final void sendItemUnavailable( LicenseListener existingLicenseReceiver )
	{
		if ( existingLicenseReceiver != null )
		{
			existingLicenseReceiver.onRestoreFinished( BillingResponse.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null );
		}
	}

	@Override
	public void restorePurchases( LicenseListener existingLicenseReceiver )
	{
		LOG9.warn( "MMC restorePurchases" );

		// A null list and an empty list both end in sendItemUnavailable.
		List<License> licenseList = getAllLicenses();
		if ( licenseList != null && !licenseList.isEmpty() )
		{
			License mmcLicense = null;
			// Only the first license whose method matches is used; later matches are ignored.
			for ( License l : licenseList )
			{
				ProductBillingMethod method = l.getProductBillingMethod();

				// This is the same method that getBillingMethod returns.
				if ( method.equals( ProductBillingMethod.DISH_APIGEE_MMC ) )
				{
					mmcLicense = l;
					break;
				}
			}
			if ( mmcLicense != null )
			{
				LOG9.warn( "mmcCount: restorePurchase getLicenses" );
				// The synced lookup runs for that license's product id; with a null listener the
				// call is still made but its result is dropped.
				ClientOutcome restoreResult = serverClient.getLicensesSynced( mmcLicense.getProductId(), true );
				BillingResponse resultCode = toPurchaseResult( restoreResult );
				if ( existingLicenseReceiver != null )
					existingLicenseReceiver.onRestoreFinished( resultCode, restoreResult.getItems() );
			}
			else
			{
				LOG9.warn( "DLP MMC restorePurchases: no DISH_APIGEE_MMC license in DB" );
				sendItemUnavailable( existingLicenseReceiver );
			}
		}
		else
		{
			LOG9.warn( "DLP MMC restorePurchases: no licenses in DB" );
			sendItemUnavailable( existingLicenseReceiver );
		}
	}

	@Override
	public void onDestroy()
	{
		// Clears the stored subscriber id by writing an empty string rather than removing the key.
		preferences.setStringValue( SettingKey.MMC_BILLING_SUBSCRIBER_ID, "" );
	}

	@Override
	public ProductBillingMethod getBillingMethod()
	{
		LOG9.warn( "DlpMmcBillingProvider returning" );
		return ProductBillingMethod.DISH_APIGEE_MMC;
	}

	/**
	 * SUCCESSFUL and EXISTING_LICENSE_SAME_LEVEL count only when LicenseLookup finds an active
	 * recurring subscription in the returned items; every other case takes
	 * getPurchaseFailedResult. For example, SUCCESSFUL with no active recurring subscription gives
	 * the failed result, not OK.
	 */
	@Override
	public BillingResponse toPurchaseResult( ClientOutcome subResult )
	{
		ClientResult result = subResult.getResult();
		List<License> licenseList = subResult.getItems();
		LicenseLookup lookup = new LicenseLookup( licenseList );
		boolean active = lookup.hasActiveRecurringSubscription();
		BillingResponse purchaseResult;
		switch ( result )
		{
		case SUCCESSFUL:
			if ( active )
				purchaseResult = BillingResponse.BILLING_RESPONSE_RESULT_OK;
			else
				purchaseResult = getPurchaseFailedResult(); // if not active
			break;
		case INVALID_SUBSCRIBER_ID:
		case INVALID_ACCOUNT:
			purchaseResult = getPurchaseFailedResult();
			break;
		case EXISTING_LICENSE_SAME_LEVEL:
			if ( active )
			{
				purchaseResult = BillingResponse.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED;
				// Setting the localized already-owned text here keeps the server message from
				// being copied in below.
				purchaseResult.setMessage(
				            LocalizedTextConfig.get( LocalizedTextConfig.CustomizableStrings.billingResponseMessageAlreadyOwned.name() ) );
			}
			else
				purchaseResult = getPurchaseFailedResult(); // if not active
			break;
		default:
			purchaseResult = getPurchaseFailedResult();
			break;
		}

		// The server's message is copied only when the chosen response has no message yet.
		if ( purchaseResult.getMessage().isEmpty() )
		{
			purchaseResult.setMessage( subResult.getMessage() );
		}

		return purchaseResult;
	}

	/**
	 * Unlike toPurchaseResult, the server message is always set, overwriting any earlier one;
	 * unlisted result codes fall to ERROR.
	 */
	@Override
	public BillingResponse toRestoreResult( ClientOutcome restoreResult )
	{
		ClientResult result = restoreResult.getResult();

		BillingResponse restoreResultItem;
		switch ( result )
		{
		case SUCCESSFUL:
			restoreResultItem = BillingResponse.BILLING_RESPONSE_RESULT_OK;
			break;
		case INACTIVE_ACCOUNT:
			restoreResultItem = BillingResponse.BILLING_RESPONSE_RESULT_INACTIVE_ACCOUNT;
			break;
		case ACTIVE_LICENSE_ALREADY_CANCELLED:
		case ACTIVE_LICENSE_NOT_FOUND:
			restoreResultItem = BillingResponse.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
			break;
		default:
			restoreResultItem = BillingResponse.BILLING_RESPONSE_RESULT_ERROR;
		}

		restoreResultItem.setMessage( restoreResult.getMessage() );
		return restoreResultItem;
	}

	/**
	 * Syncing is enabled only when a phone number can be read; a SecurityException from the
	 * provider is logged and treated like a missing number, so the result is false.
	 */
	@Override
	public boolean isSyncEnabled()
	{
		String msisdn = null;
		try
		{
			msisdn = msisdnProvider.getPhoneNumber( null );
		}
		catch ( SecurityException e )
		{
			LOG9.warn( "getLine1PhoneNumber SecurityException" );
		}

		boolean isEmpty = StringUtils.isEmpty( msisdn );
		return !isEmpty;
	}
}
