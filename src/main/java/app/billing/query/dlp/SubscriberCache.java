/*
 * Keeps the last known subscriber id, subscriber and carrier status, and refresh time, mirrored in
 * the settings store so a new instance starts from what was last saved. update writes fresh values
 * to both the fields and the store. clear resets the store and makes the cache stale. isFresh
 * compares the refresh time against a one-day TTL.
 */
package app.billing.query.dlp;

import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import billing.subscription.model.SubscriptionState;
import billing.subscription.model.SubscriptionState.CarrierStatus;
import billing.subscription.model.SubscriptionState.SubscriberStatus;

import org.slf4j.Logger;

//
// Cache the status fields that are read from shared pref
//
public class SubscriberCache
{
	public static final Logger LOG = MoboLogger.INSTANCE.getLogger( SubscriberCache.class.getName() );
	/**
	 * 86,400,000 ms is 24 hours; the field is not final, so it can be changed at run time.
	 */
	public static long CACHE_TTL_MS = 86400000L;

	public SettingsStore2 store;
	public String subscriberId;
	public long refreshTime;
	public CarrierStatus carrierStatus;
	public SubscriberStatus subscriberStatus;

	public SubscriberCache( SettingsStore2 store )
	{
		this.store = store;
		//
		// Populate the cached status values from storage
		//
		subscriberId = store.getStringValue( SettingKey.DISH_SUBSCRIBER_ID );
		String lineId = store.getStringValue( SettingKey.DISH_SUBSCRIBER_LINE_ID );
		subscriberStatus = SubscriberStatus.fromValue( store.getIntValue( SettingKey.DISH_SUBSCRIBER_STATUS ) );
		refreshTime = store.getLongValue( SettingKey.DISH_REFRESH_TIME );
		carrierStatus = CarrierStatus.fromValue( store.getIntValue( SettingKey.DISH_CARRIER_STATUS ) );
	}

	/**
	 * Only refreshTime is reset in memory; the status fields keep their old values until the next
	 * update, though isFresh now returns false.
	 */
	public void clear()
	{
		store.setStringValue( SettingKey.DISH_SUBSCRIBER_ID, "" );
		store.setStringValue( SettingKey.DISH_SUBSCRIBER_LINE_ID, "" );
		// -1 is the cleared status value, which the constructor passes through fromValue on the
		// next load.
		store.setIntValue( SettingKey.DISH_SUBSCRIBER_STATUS, -1 );
		store.setIntValue( SettingKey.DISH_CARRIER_STATUS, -1 );
		store.setLongIfChanged( SettingKey.DISH_REFRESH_TIME, 0L );
		refreshTime = 0;
	}

	/**
	 * A refreshTime of 0, as after clear, is stale. For example, an update at 1,000,000 ms checked
	 * at 80,000,000 ms gives a delta of 79,000,000, which is below the TTL, so the cache is fresh.
	 */
	public boolean isFresh()
	{
		long delta = System.currentTimeMillis() - refreshTime;
		return delta < CACHE_TTL_MS;
	}

	public boolean isCarrierActive()
	{
		return carrierStatus == CarrierStatus.CARRIER_ACTIVE;
	}

	public boolean isSubscriberActive()
	{
		return subscriberStatus == SubscriberStatus.SUBSCRIBER_ACTIVE;
	}

	/**
	 * Statuses are round-tripped through fromValue and getValue, so the stored ints are those of
	 * the mapped enums rather than the raw response values; state.info must be non-null.
	 */
	public void update( SubscriptionState state )
	{
		refreshTime = System.currentTimeMillis();
		//
		// Update the local cache and refresh time to reflect
		// fresh data.  Store the values in shared preferences.
		//
		String id = state.info.subscriberId;
		LOG.warn( "Updating subscriber cache ID: {}", id );
		subscriberId = id;
		subscriberStatus = SubscriberStatus.fromValue( state.subscriberStatus );
		carrierStatus = CarrierStatus.fromValue( state.carrierStatus );
		store.setStringValue( SettingKey.DISH_SUBSCRIBER_ID, subscriberId );
		store.setStringValue( SettingKey.DISH_SUBSCRIBER_LINE_ID, state.info.lineId );
		store.setIntValue( SettingKey.DISH_CARRIER_STATUS, carrierStatus.getValue() );
		store.setIntValue( SettingKey.DISH_SUBSCRIBER_STATUS, subscriberStatus.getValue() );
		store.setLongIfChanged( SettingKey.DISH_REFRESH_TIME, refreshTime );
	}
}
