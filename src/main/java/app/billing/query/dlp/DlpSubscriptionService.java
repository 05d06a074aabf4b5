/*
 * Calls the VAS subscription endpoints to add, conclude and query subscriptions and to validate
 * the subscriber by phone number. Each call serializes a request with Gson, gets headers from
 * buildHeaders, which adds an OAuth bearer token, and posts through sendVasRequest, which throws
 * VasErrorResponseException on any status other than 200. VasResponseParser turns each reply into
 * a model object. Validation results are kept in SubscriberCache, which isCarrierActive and
 * refreshSubscriber read and renew once it goes stale. obtainAuth sets the test-environment flag
 * from whether a test msisdn is stored.
 */
package app.billing.query.dlp;

import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.dish.DlpBillingConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.api.CacheUsageInfo;
import app.auth.OAuthTokenClient;
import app.auth.TokenFailedException;
import com.google.gson.Gson;
import app.settings.Asserts;
import app.settings.DateUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.XorCipher;
import agent.console.ManagementConsoleManager;
import app.settings.StringUtils;
import billing.subscription.model.DateConverter2;
import billing.subscription.model.DlpTimeValue;
import billing.subscription.model.ExpirationInfo;
import billing.subscription.model.ServiceResult;
import billing.subscription.model.SubscriptionState;
import billing.subscription.model.SubscriptionRecord;
import billing.subscription.model.SubscriptionStatusInfo;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import app.net.tls.HttpHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.HashMap;
import java.util.UUID;

import org.slf4j.Logger;

public class DlpSubscriptionService
{
	public static final Logger LOG = MoboLogger.INSTANCE.getLogger( DlpSubscriptionService.class.getSimpleName() );
	/**
	 * Shared by every instance for request bodies and error-body parsing.
	 */
	public static Gson gson = new Gson();

	public SettingsStore2 store;
	/**
	 * Loaded from the settings store at construction, so status from earlier validations is
	 * available before any network call.
	 */
	public SubscriberCache subscriberCache;
	public OAuthTokenClient authToken;
	public CacheUsageInfo msisdnProvider;

	public DlpSubscriptionService( SettingsStore2 store, CacheUsageInfo msisdnProvider )
	{
		this.store = store;
		this.subscriberCache = new SubscriberCache( store );
		// obtainAuth also sets the config's test-environment flag, so it runs before any request;
		// it does not use msisdnProvider, which is assigned after it.
		this.authToken = obtainAuth();
		this.msisdnProvider = msisdnProvider;
	}

	/**
	 * Posts the request for productId to the add URL and returns the parsed expiration; a non-200
	 * reply is logged and rethrown, and other failures propagate unchanged.
	 */
	public ExpirationInfo addSubscription( String productId )	throws VasErrorResponseException, TokenFailedException,
	                                                                URISyntaxException, ParseException, IOException
	{
		URL url = MoboConfigInstance.get().getGlobal().getDlpBilling().getUrlSubscriptionAdd();
		DateConverter2 subscription = createSubscriptionRequest( productId );
		String body = gson.toJson( subscription );
		try
		{
			LOG.warn( "DLPCount: SubscriptionAdd" );
			String response = sendVasRequest( buildHeaders(), body, url, "POST" );
			ExpirationInfo expiry = VasResponseParser.parseSubscriptionAddResponse( response );
			LOG.warn( "Dlp {} addded exp date: {}", productId, expiry.expirationDate );
			return expiry;
		}
		catch ( VasErrorResponseException e )
		{
			LOG.error( "Error getting VAS subscription", e );
			throw e;
		}
	}

	/**
	 * Zeroes the persisted status and refresh time, so the next isCarrierActive or
	 * refreshSubscriber call validates again.
	 */
	public void clearCache()
	{
		subscriberCache.clear();
	}

	/**
	 * Returns the parsed end time even when it cannot be converted to milliseconds; the conversion
	 * only feeds the log line, and its ParseException is logged, not thrown.
	 */
	public DlpTimeValue concludeSubscription( String productId )
	            throws VasErrorResponseException, TokenFailedException, URISyntaxException, ParseException, IOException
	{
		URL url = MoboConfigInstance.get().getGlobal().getDlpBilling().getUrlSubscriptionConclude();
		DateConverter2 subscription = createSubscriptionRequest( productId );
		String body = gson.toJson( subscription );
		try
		{
			LOG.warn( "DLPCount: SubscriptionConclude" );
			String response = sendVasRequest( buildHeaders(), body, url, "POST" );
			DlpTimeValue dlpTime = VasResponseParser.parseConcludeResponse( response );
			String date = dlpTime.dlpTime;
			long value = 0;
			try
			{
				value = dlpTime.convertDlpTimeToMillis();
				LOG.warn( "Dlp {} is concluded end date: {} long: {}", productId, dlpTime.dlpTime, value );
			}
			catch ( ParseException e )
			{
				LOG.error( "Error parsing end date", e );
			}
			return dlpTime;
		}
		catch ( VasErrorResponseException e )
		{
			LOG.error( "Error getting VAS subscription", e );
			throw e;
		}
	}

	public final String generateCorrelationId()
	{
		String uuid = UUID.randomUUID().toString();
		return uuid;
	}

	public final String getTimestamp()
	{
		String timestamp = DateUtils.currentUtcTimestamp();
		return timestamp;
	}

	/**
	 * Each call gets a new random correlation id and a fresh UTC timestamp; getAccessToken may
	 * throw TokenFailedException, which propagates to the request method.
	 */
	public final HashMap<String, String> buildHeaders()
	                    throws TokenFailedException, URISyntaxException, ParseException, IOException
	{
		// the auth client is bound to one environment; re-create it when that changed
		boolean isTestEnv = isTestEnvironment2();
		if ( isTestEnv != authToken.isEnabled() )
		{
			LOG.warn( "Re-initializing auth for test environment: {}", isTestEnv );
			// obtainAuth sets the config flag again from the stored test msisdn before building
			// the new client.
			authToken = obtainAuth();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put( "Content-Type", "application/json" );
		String correlationId = generateCorrelationId();
		map.put( "X-Correlation-Id", correlationId );
		map.put( "X-Client-Id", "YOUR_CLIENT_ID" );
		String timestamp = getTimestamp();
		map.put( "X-TimeStamp", timestamp );
		map.put( "X-Forwarded-By", "aws-com" );
		String token = authToken.getAccessToken();
		map.put( "Authorization", "Bearer " + token );
		String messageId = getMessageId();
		map.put( "X-Message-Id", messageId );
		map.put( Headers.Name2.ACCEPT.name(), "application/json" );
		return map;
	}

	/**
	 * In the test environment the product id is replaced by a fixed value and the msisdn comes
	 * from the stored test setting; otherwise the msisdn comes from msisdnProvider.
	 */
	public final DateConverter2 createSubscriptionRequest( String productId )
	{
		DateConverter2 subscription = null;
		String msisdn;
		if ( isTestEnvironment2() )
		{
			productId = "000163";
			msisdn = store.getStringValue( SettingKey.BILLING_TEST_MSISDN );
			LOG.warn( "DLPCount: Test environment, use test product: {}", productId );
		}
		else
			msisdn = msisdnProvider.getPhoneNumber( null );

		subscription = new DateConverter2( "YOUR_SERVICE_NAME", msisdn, productId );
		return subscription;
	}

	/**
	 * Returns null when no msisdn is available or when the request, token or parse step fails,
	 * because those errors are logged and swallowed; only a MalformedURLException from reading the
	 * config URL propagates.
	 */
	public SubscriptionState validateSubscriber() throws VasLookupException, MalformedURLException
	{
		boolean isTestEnv = isTestEnvironment2();
		URL url = MoboConfigInstance.get().getGlobal().getDlpBilling().getUrlValidateSubscriber();

		SubscriptionState state = null;
		String msisdn;
		if ( isTestEnv )
			msisdn = store.getStringValue( SettingKey.BILLING_TEST_MSISDN );
		else
			msisdn = msisdnProvider.getPhoneNumber( null );

		if ( StringUtils.isEmpty( msisdn ) )
		{
			LOG.warn( "Unable to get # " );
			return state;
		}

		LOG.debug( "MSISDN: {}", msisdn );
		// Only the msisdn is filled in; the other two request fields stay null.
		ServiceResult subscription = new ServiceResult( msisdn, null, null );
		String body = gson.toJson( subscription );
		try
		{
			LOG.warn( "DLPCount: ValidateSubscriber: {}", url.toURI() );
			String response = sendVasRequest( buildHeaders(), body, url, "POST" );
			state = VasResponseParser.parseValidateResponse( response );
		}
		catch ( URISyntaxException | IOException | ParseException | VasErrorResponseException | TokenFailedException e )
		{
			LOG.error( "Error getting VAS customer", e );
		}

		return state;
	}

	/**
	 * The test-environment product swap happens here and again in createSubscriptionRequest, both
	 * with the same fixed id, so the log line shows the id actually sent.
	 */
	public SubscriptionStatusInfo getSubscriptionStatus( String productId )
	            throws VasErrorResponseException, IllegalStateException, TokenFailedException, URISyntaxException,
	            ParseException, IOException
	{
		if ( isTestEnvironment2() )
			productId = "000163";

		URL url = MoboConfigInstance.get().getGlobal().getDlpBilling().getUrlSubscriptionStatus();
		DateConverter2 subscription = createSubscriptionRequest( productId );
		LOG.warn( "DLPCount: getSubscriptionStatus: productId: {} url: {}", productId, url.toURI() );
		String body = gson.toJson( subscription );
		try
		{
			LOG.warn( "DLPCount: SubscriptionStatus" );
			String response = sendVasRequest( buildHeaders(), body, url, "POST" );
			SubscriptionStatusInfo statusInfo = VasResponseParser.parseStatusResponse( response );
			LOG.warn( "Dlp {} isSubscriptionActive: {} status: {} expiration: {}", productId, statusInfo.isActive(), statusInfo.status, statusInfo.expirationDate );
			return statusInfo;
		}
		catch ( VasErrorResponseException e )
		{
			LOG.warn( "Error getting SubscriptionStatus", e );
			throw e;
		}
	}

	/**
	 * Adds every caller header plus Host and Content-Length, the latter counted in UTF-8 bytes.
	 * For example, the body {"a":"é"} is 9 chars but 10 bytes, so Content-Length is 10.
	 */
	public final String sendVasRequest( HashMap<String, String> header, String bodyJson, URL url, String method )
	            throws MalformedURLException, URISyntaxException, IOException, ParseException, VasErrorResponseException
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put( "grant_type", "client_credentials" );

		URI uri = new URI( url.toString() );

		LOG.debug( "vas param: getVasResponse: {} bodyJson: {}", map, bodyJson );
		HttpRequest2 httpRequest = new HttpRequest2( method, uri.toString(), null, bodyJson.getBytes( Charset.forName( "UTF-8" ) ) );
		// headers were supplied as a parameter - add them to the request
		for ( String key : header.keySet() )
			httpRequest.getHeaders().addHeader( key, header.get( key ) );
		httpRequest.getHeaders().add( Headers.Name2.HOST, url.getHost() );
		httpRequest.getHeaders().add( Headers.Name2.CONTENT_LENGTH,
		                              Integer.toString( bodyJson.getBytes( Charset.forName( "UTF-8" ) ).length ) );
		HttpURLConnection conn = HttpHelper.openConnection( url, httpRequest.getRequestLine().getMethod(), 0 );
		LOG.warn( "DLPCount: makeRequest: {}", uri );
		HttpResponse response2 = HttpHelper.executeRequest( conn, httpRequest );

		int code = response2.getStatusLine().getStatusCode();
		String response = response2.getBodyString();
		LOG.warn( "DLP response body: {}", response );
		// Any status other than 200, including other 2xx codes, makes the body be parsed as a
		// SubscriptionRecord and thrown; isExistingOrConflict can later inspect its code.
		if ( code != 200 )
		{
			String bodyString = response2.getBodyString();
			SubscriptionRecord record = gson.fromJson( bodyString, SubscriptionRecord.class );
			throw new VasErrorResponseException( record );
		}
		return response;
	}

	/**
	 * Builds the token client for the current environment; the test flag written into the billing
	 * config is on exactly when a test msisdn is stored, and isTestEnvironment2 reads that flag. A
	 * malformed token URL fails an assertion and ends in IllegalStateException.
	 */
	public final OAuthTokenClient obtainAuth()
	{
		DlpBillingConfig dlpBilling = MoboConfigInstance.get().getGlobal().getDlpBilling();
		boolean hasTestNumber = !StringUtils.isEmpty( store.getStringValue( SettingKey.BILLING_TEST_MSISDN ) );
		dlpBilling.setTestEnvironment( hasTestNumber );
		boolean isTestEnv = isTestEnvironment2();
		URL oauthUrl;
		try
		{
			oauthUrl = dlpBilling.getUrlToken();
		}
		catch ( MalformedURLException e )
		{
			Asserts.assertWithMessage( false, "Failed to retrieve oauthURL" );
			LOG.error( "Failed to retrieve oauthURL: {}", e.getMessage() );
			throw new IllegalStateException( "Token URL is malformed" );
		}

		String clientId = "";
		String clientSecret = "";
		String[] preboot = ManagementConsoleManager.listTaskNames();
		String pbk = MoboConfigInstance.get().getGlobal().getPbk();
		// In production the id and secret come from entries 3 and 4 of listTaskNames, decrypted
		// with pbk, and fall back to the configured values when the array or either entry is null;
		// the test environment always uses the configured values.
		if ( !isTestEnv )
		{
			if ( preboot != null && preboot[3] != null && preboot[4] != null )
			{
				// decrypt the prebootstrap values
				clientId = XorCipher.xorDecryptString( preboot[3], pbk );
				clientSecret = XorCipher.xorDecryptString( preboot[4], pbk );
			}
			else
			{
				LOG.warn( "prebootstrap msg is null, fall back to configured prod values" );
				clientId = XorCipher.xorDecryptString( dlpBilling.getPbId(), pbk );
				clientSecret = XorCipher.xorDecryptString( dlpBilling.getPbSecret(), pbk );
			}
		}

		else
		{
			LOG.warn( "InitializeAuth with test env values for client id and secret" );
			clientId = XorCipher.xorDecryptString( dlpBilling.getPbId(), pbk );
			clientSecret = XorCipher.xorDecryptString( dlpBilling.getPbSecret(), pbk );
		}
		return new OAuthTokenClient( clientId, clientSecret, oauthUrl, isTestEnv );
	}

	/**
	 * Within the cache TTL no request is made; once the cache is stale a new validation runs, and
	 * only a VasLookupException or MalformedURLException returns false outright.
	 */
	public boolean isCarrierActive()
	{
		if ( !subscriberCache.isFresh() )
		{
			try
			{
				SubscriptionState state = validateSubscriber();
				// A failed validation gives no state; the cached status then stands.
				if ( state != null )
					subscriberCache.update( state );
			}
			catch ( VasLookupException | MalformedURLException e )
			{
				return false;
			}
		}
		return subscriberCache.isCarrierActive();
	}

	/**
	 * Unlike isSyncEnabled in the billing provider, a SecurityException from getPhoneNumber is not
	 * caught here.
	 */
	public boolean hasMsisdn()
	{
		String msisdn = msisdnProvider.getPhoneNumber( null );
		boolean isEmpty = StringUtils.isEmpty( msisdn );
		return !isEmpty;
	}

	/**
	 * resetCache forces a validation even when the cache is fresh; as in isCarrierActive, a null
	 * state keeps the stored subscriber status, which is then returned.
	 */
	public boolean refreshSubscriber( boolean resetCache )
	{
		if ( subscriberCache.isFresh() && !resetCache )
		{
			return subscriberCache.isSubscriberActive();
		}
		else
		{
			try
			{
				SubscriptionState state = validateSubscriber();
				if ( state != null )
					subscriberCache.update( state );
			}
			catch ( VasLookupException | MalformedURLException e )
			{
				return false;
			}
		}
		return subscriberCache.isSubscriberActive();
	}

	public final boolean isTestEnvironment2()
	{
		return MoboConfigInstance.get().getGlobal().getDlpBilling().isTestEnvironment();
	}

	/**
	 * Every request carries this same message id.
	 */
	public final String getMessageId()
	{
		return "1000";
	}
}
