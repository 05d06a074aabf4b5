/*
 * Decides once, at construction, whether a cached response may be served without revalidation,
 * from the response's Cache-Control, Expires, ETag and Last-Modified headers and the request's
 * Cache-Control directives. The constructor parses both headers into max-age, s-maxage, no-cache,
 * must-revalidate, min-fresh and max-stale, settles one effective max-age, then sets fresh either
 * from the request policy or by comparing a freshness lifetime with the age since the given time.
 * computeFreshnessLifetime tries max-age, then Expires minus Date, then a Last-Modified heuristic
 * or a session revalidation age, all in seconds. The result is read through isCacheable.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.logging.MoboLogger;

import app.client.cache.session.SessionRevalidator;
import app.account.Account2;
import dns.transport.Headers.Name2;
import dns.transport.HttpDate;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import org.slf4j.Logger;

/**
 * Decides from the request and response cache directives whether a cached response is fresh.
 */
public class ResponseFreshness
{
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(ResponseFreshness.class.getSimpleName());

    /**
     * Captured at construction; used for the heuristic lifetime switch and the session
     * revalidation interval.
     */
    public final GlobalConfig config = MoboConfigInstance.get().getGlobal();

    /**
     * These millisecond values are set only as side effects of computeFreshnessLifetime's Expires
     * or heuristic branch and stay 0 otherwise; the constructor's dateMillis parameter does not
     * set this field.
     */
    public long expiresMillis = 0;
    public long dateMillis = 0;
    public long lastModifiedMillis = 0;
    public final String expires;
    public final String etag;
    public final String lastModified;
    public final String maxAge;
    
    /**
     * True when any of Expires, ETag or Last-Modified is present; hasExpires returns this, not
     * Expires alone.
     */
    public final boolean hasValidators;
    public final Long overrideMaxAge;
    public final boolean fresh;
    public final CacheControlFlags requestPolicy;
    public final boolean noCache;
    public final boolean mustRevalidate;
    
    // Passed to the session revalidation lifetime computation
    public final Account2 account;
    public final String url;
    
    /**
     * Set on entering the Last-Modified heuristic, even when that branch falls back to the session
     * revalidation age.
     */
    public boolean heuristic = false;

    /**
     * requestPolicy must be non-null, as isOnlyIfCached is read on every path.
     */
    public ResponseFreshness(HttpRequest2 request, HttpResponse response, CacheControlFlags requestPolicy, long dateMillis, Account2 account, String url, Long overrideMaxAge, AppConfig appConfig, boolean isClientCacheable, SessionRevalidator sessionRevalidator)
    {
        this.requestPolicy = requestPolicy;
                
        this.expires = response.getHeaders().getFirst(Name2.EXPIRES);
        this.etag = response.getHeaders().getFirst(Name2.ETAG);
        this.lastModified = response.getHeaders().getFirst(Name2.LAST_MODIFIED);
        
        this.hasValidators = expires != null || etag != null || lastModified != null;
        
        this.overrideMaxAge = overrideMaxAge;
        if(overrideMaxAge != null)
        {
            logger.debug("overrideMaxAge="+overrideMaxAge);
        }
        
        // Process response
        String cache_control = response.getHeaders().getFirst(Name2.CACHE_CONTROL);      
        String response_maxAge = null;
        String response_smaxAge = null;
        boolean _noCache = false;
        boolean _mustRevalidate = false;
        
        if (cache_control != null)
        {
            String[] directives = cache_control.split(",");
                        
            for(String directive : directives)
            {
                // Each trimmed directive is matched case-insensitively and the value is everything
                // after the first '=', e.g. "Max-Age=60" gives "60"; a later max-age overwrites an
                // earlier one, and a max-age without '=' matches nothing below and is ignored.
                if ((directive = directive.trim()).matches("(?i)max-age.*") && directive.indexOf('=') != -1) // directives are matched case-insensitively
                {
                     response_maxAge = directive.substring(directive.indexOf('=') + 1);
                }
                else
                {
                    if (directive.matches("(?i)no-cache"))
                    {
                        _noCache = true;
                    } 
                    else if (directive.matches("(?i)must-revalidate"))
                    {
                        _mustRevalidate = true;
                    }
                    else if(directive.matches("(?i)s-maxage.*") && directive.indexOf('=') != -1) 
                    {
                        response_smaxAge = directive.substring(directive.indexOf('=') + 1);
                    }
                }
            }
        }
        
        // Process request
        String request_cache_control = request.getHeaders().getFirst(Name2.CACHE_CONTROL);
        String request_maxAge = null;
        String request_max_stale = null;
        String request_min_fresh = null;
        
        boolean has_request_max_stale = false;
        
        if (request_cache_control != null)
        {
            String[] directives = request_cache_control.split(",");
            for(String directive : directives)
            {
                if ((directive = directive.trim()).matches("(?i)max-age.*") && directive.indexOf('=') != -1) // directives are matched case-insensitively
                {
                    request_maxAge = directive.substring(directive.indexOf('=') + 1);
                }
                else if ((directive = directive.trim()).matches("(?i)min-fresh.*") && directive.indexOf('=') != -1)
                {
                    request_min_fresh = directive.substring(directive.indexOf('=') + 1);
                }
                else if ((directive = directive.trim()).matches("(?i)max-stale.*"))
                {
                    // A bare max-stale accepts any staleness; with a value, that many seconds are
                    // added to the lifetime later.
                    if (directive.indexOf('=') != -1)
                    {
                        request_max_stale = directive.substring(directive.indexOf('=') + 1);
                    }
                    else
                    {
                        // max_stale may or may not have a value
                        has_request_max_stale = true;
                    }
                }
            }
        }
        
        // use the request max-age if it is not larger
        if(request_maxAge != null && parseSeconds(request_maxAge) <= parseSeconds((response_smaxAge != null) ? response_smaxAge : response_maxAge))
        {
            if(logger.isInfoEnabled())
            {
                logger.info("Overriding max-age with request max-age: request_maxAge="+request_maxAge+" response_maxAge="+response_maxAge+" url="+url);
            }
            // Example: request max-age=30 against response s-maxage=120 replaces both with 30,
            // while request max-age=300 leaves them. A missing response value parses as 0, so only
            // a request max-age of 0 or less replaces it.
            response_maxAge = request_maxAge;
            response_smaxAge = null;
        }
              
        // config Max-age overrides everything
        if(overrideMaxAge == null)
        {
            maxAge = (response_smaxAge != null) ? response_smaxAge : response_maxAge; // s-max-age takes precedent  
        }
        else
        {
            // The override is kept as a string and parsed again by computeFreshnessLifetime.
            maxAge = overrideMaxAge.toString();
        }
        this.noCache = _noCache;
        this.mustRevalidate = _mustRevalidate;
        
        this.account = account;
        this.url = url;
        
        if(logger.isDebugEnabled() && requestPolicy.isOnlyIfCached() && request.getRequestLine().getMethod().equals("POST"))
        {
            String action = request.getBodyString();
            
            logger.debug(
                      "Forward/back button set\n"
                    + "forceReloadIfNoExpiration  =" + requestPolicy.isMustRevalidate() + "\n"
                    + "expiresMissing             =" + (expires == null || expires.length() == 0) + "\n"
                    + "lastModifiedMissing        =" +  (lastModified == null || lastModified.length() == 0) + "\n"
                    + "request:\n"
                    + "method                     =" + request.getRequestLine().getMethod() + "\n"
                    + "path                       =" + request.getRequestLine().getPath() + "\n"
                    + "requestBodyLen             =" + (action == null ? 0 : action.length())
            );
        }       
        
        
        // Fresh decision logic
        if(requestPolicy.isOnlyIfCached())
        {
            // only-if-cached makes the cached copy fresh regardless of every other directive.
            this.fresh = true;
        }
        else
        {
            // && binds tighter than ||, so response must-revalidate, no-cache and request no-store
            // each force staleness alone, while request must-revalidate does so only when Expires
            // and Last-Modified are both missing or empty; an override max-age skips this whole
            // check.
            if(overrideMaxAge == null
               &&(_mustRevalidate || _noCache || requestPolicy.isNoStore() || requestPolicy.isMustRevalidate()  && ((expires == null || expires.length() == 0) &&  (lastModified == null || lastModified.length() == 0))))
            {
                this.fresh = false;
            }
            else if(has_request_max_stale)
            {
                this.fresh = true;
            }
            else
            {  
                // Now the comparison logic
                long freshnessLifetime = computeFreshnessLifetime(url, request, response, dateMillis, appConfig, isClientCacheable, sessionRevalidator);
                // getAge ignores response and measures whole seconds since the dateMillis passed
                // in.
                long age = getAge(response, dateMillis);
                
                // Factor in the Request min_fresh directive
                if(request_min_fresh != null && parseSeconds(request_min_fresh) < freshnessLifetime)
                {
                    if(logger.isInfoEnabled()) { logger.info("Request: min-fresh="+request_min_fresh+" old freshnessLifetime="+freshnessLifetime); }
                    freshnessLifetime = parseSeconds((request_min_fresh));
                }
                
                if(request_max_stale != null)
                {
                    if(logger.isInfoEnabled()) { logger.info("Request: max-stale="+request_max_stale+" old freshnessLifetime="+freshnessLifetime); }
                    freshnessLifetime = freshnessLifetime + parseSeconds(request_max_stale);
                }
    
                // Strictly greater: lifetime 60 at age 60 is stale; lifetime 600 with max-stale=30
                // gives 630, fresh while the age stays below 630 seconds.
                this.fresh = (freshnessLifetime > age) ? true : false;
            }
        }
    }

    public final long getAge(HttpResponse response, long requestTime)
    {
        long age = computeAge(requestTime);
        return age;
    }
    
    /**
     * 
     * @param requestTime
     * @return age in seconds
     */
    public final long computeAge(long requestTime)
    {
        // Truncates to whole seconds, so 2,999 ms gives 2; a requestTime in the future gives 0.
        long currentTime = System.currentTimeMillis();
        
        long ageInMillis = currentTime - requestTime; // time (in ms) since response received
        
        // negative ages are clamped to zero
        if(ageInMillis < 0)
        {
            ageInMillis = 0;
        }
        
        return ageInMillis/1000; // converted to seconds
    }
    
    /**
     * @param url of the current request
     * @param request
     * @param response
     * @param requestTime
     * @return in seconds
     */
    public final long computeFreshnessLifetime(String url, HttpRequest2 request, HttpResponse response, long requestTime, AppConfig appConfig, boolean isClientCacheable, SessionRevalidator sessionRevalidator)
    {
        // Checks max-age, then Expires, then the heuristic, using the first that applies; an
        // unparsable max-age or Expires leaves the result at 0.
        long lifetime = 0;
        
        try 
        {
            if(maxAge != null)
            {
                lifetime = Long.parseLong(maxAge); // maxAge is already in units of seconds 
            }
            else if(expires != null)
            {
                // lifetime = expires - date, where date falls back to the request time
                expiresMillis = HttpDate.parseHttpDate(expires);
             
                String dateString = response.getHeaders().getFirst(Name2.DATE);
                if(dateString != null)
                {
                    dateMillis = HttpDate.parseHttpDate(dateString);
                }
                else
                {
                    dateMillis = requestTime;
                }
                
                // Example: Expires 3,600,000 ms after Date gives 3600 seconds; an Expires before
                // Date gives a negative lifetime, which can never exceed the age, so the response
                // is stale.
                lifetime = (long)((expiresMillis - dateMillis)/ 1000);
            }
            else if(config.getUseHeuristicCacheLifetime(appConfig.isUrlIgnoreCase(), url, request.getHeaderString(), request.getBodyString()) && isClientCacheable)
            {
                // Heuristic lifetime: a tenth of the time since last modification
                try 
                {
                    heuristic = true;
                    lastModifiedMillis = HttpDate.parseHttpDate(lastModified);
                    // Example: last modified 36,000,000 ms before the request gives 36,000,000 /
                    // 10 / 1000 = 3600 seconds.
                    lifetime = (long) ((requestTime - lastModifiedMillis)/10/1000);
                }
                catch(NullPointerException e)
                {
                    // a Session revalidation time (in hours)
                    int revalidationIntervalHours = config.getSessionRevalidationIntervalHours();
                    // A NullPointerException from the Last-Modified parse switches to the session
                    // revalidator, given the account, URL and configured interval.
                    lifetime = sessionRevalidator.computeRevalidationAge(account, url, revalidationIntervalHours);
                }
            }
        } 
        catch (Throwable e) 
        {
            // lifetime stays at the value computed so far
        }
        
        return lifetime;
    }
    
    /**
     * Null, empty or spaced values such as " 60" count as 0 seconds.
     */
    public final long parseSeconds(String val)
    {
        try
        {
            return Long.parseLong(val);
        }
        catch(Exception e)
        {
            return 0;
        }
    }
    
    /**
     * @return the etag
     */
    public String getEtag()
    {
        return etag;
    }
    
    /**
     * Returns the freshness decision, not whether the response may be stored.
     */
    public boolean isCacheable()
    {
        return fresh;
    }
    

    /**
     * @return the lastModified
     */
    public String getLastModified()
    {
        return lastModified;
    }
    
    public Long getOverrideMaxAge()
    {
        return overrideMaxAge;
    }
    
    public boolean hasLastModified()
    {
        return lastModified != null && lastModified.length() > 0;
    }
    
    public boolean hasExpires()
    {
        return hasValidators;
    }
    
    public boolean isHeuristic()
    {
        return heuristic;
    }
}
