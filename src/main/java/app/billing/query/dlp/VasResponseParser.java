/*
 * Static helpers for VAS replies: Gson conversion of each endpoint's JSON into its model type, UTC
 * date parsing in two fixed formats, a check for one error code, removal of a leading 1 from a
 * phone number, and a test for migrating from SMF. The only shared state is the format strings,
 * the error code and one Gson instance.
 */
package app.billing.query.dlp;

import com.velledex.utilities.logging.MoboLogger;

import com.google.gson.Gson;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import billing.license.soc.SocHelper;
import billing.subscription.model.DlpTimeValue;
import billing.subscription.model.ExpirationInfo;
import billing.subscription.model.SubscriptionState;
import billing.subscription.model.SubscriptionStatusInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;

public class VasResponseParser
{
	public static final Logger LOG = MoboLogger.INSTANCE.getLogger( VasResponseParser.class.getName() );
	public static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	public static String DATE_FORMAT_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	public static String EXISTING_CONFLICT_CODE = "4001";

	public static Gson gson = new Gson();

	public static long parseDate( String end_date ) throws ParseException
	{
		return parseDateWithFormat( end_date, DATE_FORMAT );
	}

	/**
	 * A new SimpleDateFormat is made on each call, and its zone is set to UTC so the literal Z is
	 * read as UTC, not local time.
	 */
	public static long parseDateWithFormat( String end_date, String fmt ) throws ParseException
	{
		SimpleDateFormat endFormat = new SimpleDateFormat( fmt, Locale.US );
		endFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
		Date parsed = endFormat.parse( end_date );
		return parsed.getTime();
	}

	public static long parseDateMillis( String end_date ) throws ParseException
	{
		return parseDateWithFormat( end_date, DATE_FORMAT_MILLIS );
	}

	/**
	 * Removes only one leading 1, so "1234" becomes "234" and "11" becomes "1"; a null input
	 * throws NullPointerException.
	 */
	public static String stripCountryPrefix( String msisdn )
	{
		if ( msisdn.startsWith( "1" ) )
		{
			// remove (substring) return string from second char to end
			msisdn = msisdn.substring( 1 );
		}
		return msisdn;
	}

	/**
	 * True only when the error body's code equals EXISTING_CONFLICT_CODE as a string; the body and
	 * its subscription part must be present.
	 */
	public static boolean isExistingOrConflict( VasErrorResponseException e )
	{
		boolean result = false;
		String code = e.getResponse().subscription.code;
		LOG.warn( "checking for existing or conflict error response code: {}", code );
		result = StringUtils.isSame( EXISTING_CONFLICT_CODE, code );
		return result;
	}

	/**
	 * Migration is skipped only for an active user whose SMF is not disabled; every other
	 * combination returns true.
	 */
	public static boolean shouldMigrateFromSmf( SettingsStore2 store2 )
	{
		if ( SocHelper.isActiveUser( store2 ) && !SocHelper.isSmfDisabled( store2 ) )
		{
			LOG.debug( "isMigrateFromSmf: false" );
			return false;
		}
		LOG.debug( "Migrate from SMF to DLP" );
		return true;
	}

	public static DlpTimeValue parseConcludeResponse( String responseBody )
	{
		return gson.fromJson( responseBody, DlpTimeValue.class );

	}

	public static ExpirationInfo parseSubscriptionAddResponse( String responseBody )
	{
		return gson.fromJson( responseBody, ExpirationInfo.class );
	}

	public static SubscriptionStatusInfo parseStatusResponse( String responseBody )
	{
		return gson.fromJson( responseBody, SubscriptionStatusInfo.class );
	}

	public static SubscriptionState parseValidateResponse( String responseBody )
	{
		return gson.fromJson( responseBody, SubscriptionState.class );
	}
}
