/*
 * Decides, for one proxied request, whether the reply comes from the on-disk cache, must be
 * fetched from the server, or is a canned reply while the account is down. process drives the
 * flow: a cacheability decision, a canned-POST branch, key and entry creation, registration of the
 * entry under the response handle, then freshness checks whose outcome is stored with
 * resp.setCacheable. The static and instance helpers feed that decision. hasNonEmptyBody leaves
 * the parsed Content-Length in the contentLength field, which process reads in the same condition
 * right after the call, so that order must be kept. applyMaxAgeOverride and applyAppExtender
 * consult per-request config and the extender.
 */
package app.cache.engine;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CachedRequestConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WriteRequestConfig;
import com.velledex.utilities.exceptions.ConfigurationException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import app.account.lookup.AccountException;
import app.billing.product.EventLogger;
import app.billing.product.LoggerFactory;
import app.cache.file.CacheControlFlags;
import app.cache.file.CacheEntry;
import app.cache.file.CacheUtil;
import app.cache.file.CacheHelper;
import app.cache.file.CacheManager;
import app.cache.file.CannablePostChecker;
import app.cache.file.FileResponseBody;
import app.cache.file.HeaderFileWriter;
import app.cache.file.PostCacheDecider;
import app.cache.file.ReloadWindow;
import app.cache.file.RequestHeaderWriter;
import app.cache.file.ResponseFreshness;
import app.cache.file.ResponseHeaderSource;
import app.cache.reuse.CacheReuseHelper;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.cache.storage.CacheKeyBuilder;
import dns.transport.Headers;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;
import app.extender.AppExtender;
import app.history.CannedResponse;
import app.identity.ActualPreferences;
import app.net.tls.UrlUtils;
import app.settings.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Handles a cache request: looks up the cached entry, decides whether it has
 * to be refreshed from the server and builds the Response2 for it.
 */

public class OnlineCacheRequestHandler extends RequestProcessor
{

  public final static Logger logger = MoboLogger.INSTANCE.getLogger(OnlineCacheRequestHandler.class.getName());
  public final static EventLogger errorLog = LoggerFactory.getLogger(OnlineCacheRequestHandler.class);
  /**
   * Scratch value written by every hasNonEmptyBody call: the parsed Content-Length, or null when
   * the header is absent or not an integer. process compares it with the stored body length
   * straight after that call, so it reflects only the last response examined.
   */
  public Integer contentLength =null;

  public OnlineCacheRequestHandler(CacheSession _prefs, OpenCacheRequest _request, AppExtender _extender)
  {
    super(_request, _extender, _prefs);
  }

  /**
   * Any status from 300 to 399 counts, including 304; for example 302 and 304 give true, 299 and
   * 400 give false.
   */
  public static boolean isRedirect(HttpResponse resp)
  {
    int code = resp.getStatusLine().getStatusCode();
    return (code >= 300 && code < 400);
  }

  /**
   * Returns true only for a redirect whose Location, made absolute, matches the request URL or one
   * of the account's host aliases. A non-redirect, a missing Location or a Location that cannot be
   * resolved gives false.
   */
  public final boolean isSameHostRedirect(Account2 account, HttpResponse resp)
  {
    if (isRedirect(resp))
    {
      String loc = resp.getHeaders().getFirst(Headers.Name2.LOCATION);
      if (loc != null)
      {
        try
        {
          // only checks whether the location is an absolute URL
          new URL(loc);
        }
        catch (MalformedURLException e)
        {
          try
          {
            loc = new URL(new URL(this.getRequest().getUrl()), loc).toString();
          }
          catch (MalformedURLException e1)
          {
            return false;
          }
        }
        // loc now holds either the original absolute URL or the resolved one.
        return UrlUtils.isSameUrlWithAliases(this.getRequest().getUrl(), account.getHostAliasList(), loc);
      }
    }
    return false;
  }
  
  public final boolean isHeadRequest()
  {
    // The comparison is case-sensitive, so only the exact method string "HEAD" matches.
    return (this.getRequest().getMessage().getRequestLine().getMethod().equals("HEAD"));
  }
  
  /**
   * Returns true if the response has a non-zero Content-Length and is neither a
   * redirect nor the answer to a HEAD request. The parsed length is kept in
   * contentLength.
   */
  public final boolean hasNonEmptyBody(HttpResponse res)
  {
    String cLength=res.getHeaders().getFirst(Headers.Name2.CONTENT_LENGTH);
    // Reset first so a value from an earlier response cannot survive a missing or unparsable
    // header.
    this.contentLength=null;
    try
    {
      // Integer.valueOf also throws NumberFormatException for a null string, so a missing header
      // leaves contentLength null.
      this.contentLength= Integer.valueOf(cLength);
    }
    catch(NumberFormatException e)
    {
      //just ignore it.
    }
    
  
    // Only zero is rejected among parsed values, so a negative number passes. Example:
    // "Content-Length: 0" gives false, "abc" gives false with contentLength null, and "512" on a
    // 200 GET reply gives true.
    if (cLength == null ||
        this.contentLength == null ||
        this.contentLength.intValue() == 0 ||
        isRedirect(res) ||
        isHeadRequest()
        )
    {
      return false;
    }
    return true;
  }
  
  /**
   * When the age check is enabled, checks that the body and header files of a
   * complete entry were modified within
   * MoboConfigInstance.get().getGlobal().getCachedResponseFilesAgeDifferenceThreshold()
   * of each other. Returns false if they were not, which forces a reload.
   */
  public static boolean isBodyAndHeaderConsistent(CacheManager.CacheEntry entry, AppConfig config, boolean freshness)
  {
	  // All four conditions must hold before the files are compared; if any one fails, the method
	  // returns true and no reload is forced.
	  if( CacheManager.CacheEntry.isBrowserAgeCheckEnabled(freshness)  && entry.isComplete() && entry.getRequestInfo() != null &&
        entry.getRequestInfo().getHeaderFile() != null)
    {
      boolean isConsistent = true; 
      long bodyLastMod = entry.getBodyLastModified();
      long headerLastMod = entry.getRequestInfo().getHeaderFile().lastModified();
      if (logger.isDebugEnabled())
        logger.debug("isResponseBodyAndHeaderConsistent: lookupKey=" +entry.getLookupKey() +" headerLastMod=" + headerLastMod + " bodyLastMod="+bodyLastMod);
      // The threshold is compared with the raw difference of the two timestamps, so it uses their
      // unit. Example: body 10000, header 12500, threshold 2000 gives a difference of 2500, so the
      // result is false. A difference equal to the threshold still passes.
      long age_threshold=MoboConfigInstance.get().getGlobal().getCachedResponseFilesAgeDifferenceThreshold();
      if (Math.abs(bodyLastMod - headerLastMod) > age_threshold)
      {
        isConsistent = false;
        logger.warn("Force reload: lookup_key=" +entry.getLookupKey()
            +" url=" + entry.getHost()
            + " header_last_modified="+headerLastMod
            +" body_last_modified="  +bodyLastMod
            +" age_threshold="+age_threshold);
      }
      return isConsistent;
    }
    return true;
  }
  
 
  /**
   * Looks up the requested URL in the cache, sets up the cache entry and fills
   * the Response2 object.
   */
  @Override
  public Response2 process(CacheCounters _statistics, Account2 account, ActualPreferences preferences) throws IOException, AccountException
  {
    // appletUp is used throughout process as the online flag; it also decides the canned-POST and
    // canned-reply branches.
    boolean appletUp = session.getAccountLookup().checkAccount(account, this.session.getContext().isUnavailable());
    OpenCacheRequest req = this.getRequest();
    Response2 resp = new Response2(req, appletUp);
    PostCacheDecider postDecider = new PostCacheDecider(preferences);
    // Despite the setter's name, this stores the cacheability decision. The isNotFound check
    // below reads it back (isCacheable later carries whether the server must be asked).
    resp.setNotFound(postDecider.isCacheable(this.session.getContext(), account, getRequest().getUrl(),
        getRequest().getMessage(),
        getRequest().getMessage().getBodyString(),
        getRequest().getCacheOptionFlags()));
    // Starting value from the decider; applyMaxAgeOverride may replace it before freshness is
    // computed.
    Long maxAgeOverride = postDecider.getMaxAgeOverride();
    try
    {
      boolean cannablePost = CannablePostChecker.isCannablePost(account, getRequest().getUrl(),
          getRequest().getMessage(), getRequest().getMessage().getBodyString(),
          getRequest().getCacheOptionFlags());
      AppConfig appConf = AccountMatcher.resolveAppConfig(account);
      // Entered only when the account is down and the POST qualifies as cannable. Every missing
      // piece below throws ConfigurationException or NotFoundException, which the catch blocks at
      // the end log before returning resp as built so far.
      if (!appletUp && cannablePost)
      {
        // a canned POST while down is handed to the account's app extender
        AppExtender extender = CacheUtil.getAppExtender(account);
        if (extender == null)
        {
          throw new NotFoundException("No AppExtender for acct=" + account);
        }
        WriteRequestConfig.WriteResponseConfig cannedPostConfig = appConf.getCannedPostConfig(getRequest().getUrl(),
            getRequest().getMessage().toString(), getRequest().getMessage().getBodyString());
        if (cannedPostConfig == null)
        {
          throw new ConfigurationException("Missing WriteResponseConfig for acct: " + account + " url: "
              + getRequest().getUrl());
        }
        if (cannedPostConfig.getHandler() == null)
        {
          throw new ConfigurationException("No Canned Post response handler for acct=" + account);
        }
        // The handler must start with "@"; the prefix is stripped before the call, so "@replay"
        // reaches the extender as "replay".
        if (!cannedPostConfig.getHandler().startsWith("@"))
        {
          throw new ConfigurationException("Unhandled extender: " + cannedPostConfig.getHandler() + " for url="
              + getRequest().getUrl());
        }
        Map<String, Object> replacementValues = cannedPostConfig.getReplacementValues(getRequest().getUrl(),
            getRequest().getMessage(), account.getUid());
        extender.createExtender(cannedPostConfig.getHandler().substring(1), replacementValues, account);
        // not reached normally after the handler call
        throw null;
      }
      // Uncacheable request: counted, its timestamp recorded, and returned at once. While up it is
      // returned without further setup; while down it is first filled with the canned not-found
      // reply.
      if (!resp.isNotFound())
      {
        _statistics.uncachables.incrementAndGet();
        session.getContext().recordTimestamp(account.getUid());
        if (!appletUp)
        {
          OnlineCacheRequestHandler.logger.warn("Request not cachable: acct=" + account + " handle="
              + Long.toHexString(getRequest().getHandle()) + " url="
              + getRequest().getUrl() + " isUp=" + appletUp);
          CacheResponseHelper.handleUncachedResponse(account, getRequest().getMessage(), resp,
              CannedResponse.CANNED_RESPONSE_NOTFOUND,
              getRequest().getUrl(), this.session,
              preferences);
          // Set after the canned reply is filled, so the flag reads true on return from this
          // branch.
          resp.setNotFound(true);
        }
        return resp;
      }
      else
      {
        _statistics.cachables.incrementAndGet();
      }
      // now we compute the key of the url, header and body.

      OnlineCacheRequestHandler.logger.trace("build key...");
      // The key builder receives the account, URL, message, username and app config; its string
      // form is the lookup key for the entry.
      CacheKeyBuilder keyBuilder = new CacheKeyBuilder(account, getRequest().getUrl(),
          getRequest().getMessage(), account.getUsername(), appConf);
      String key = keyBuilder.toString();
      CacheEntry entry = CacheEngine.createCacheEntry(this.session.getCacheLookup(), account, key, getRequest().getUrl());
      File bodyFile = entry.getBodyFile();
      // The body file can be null. When it exists, the expiry field holds its length in bytes, or
      // 0 when caching is disabled. The refresh check later compares this value with
      // Content-Length: a 1024-byte file against Content-Length 1000 forces a refresh.
      if (bodyFile != null)
      {
        resp.setContent(entry.getBodyFile().getAbsolutePath());
        if (entry.getBodyFile().exists())
        {
          resp.setExpiry(CacheEngine.isCachingDisabled(preferences) ? 0 : entry.getBodyFile().length());
        }
      }
      FileResponseBody previousResponseBody = new FileResponseBody(entry.getBodyFile());
      long ts = resp.getHandle();
      int counter = this.session.getContext().getLevel();
      String url = this.getRequest().getUrl();
      // In the transient state the request's header string becomes an extra ignore key for the
      // entry; otherwise that key is null.
      boolean isMethodIgnoreForRequest = this.session.getContext().isTransientState();
      String methodIgnoreCacheIgnoreKey = null;
      if (isMethodIgnoreForRequest)
      {
        methodIgnoreCacheIgnoreKey = getRequest().getMessage().getHeaderString();
      }
      // contains cached response information provided to us, plus additional
      // fields
      CacheManager.CacheEntry cachedResponse = new CacheManager.CacheEntry(account, keyBuilder, entry,
          previousResponseBody, counter, ts, url, methodIgnoreCacheIgnoreKey);
      // Registered under the response handle before validation, so later steps and the proxy can
      // find the entry by that handle.
      this.session.getCacheHandles().putEntry(resp.getHandle(), cachedResponse, preferences);
      // Write all cached file header fields to request
      RequestHeaderWriter.writeRequestHeaders(getRequest().getHeaders(), cachedResponse);
      // determines whether server auth is needed for this request
      boolean[] _needServerAuth = {false};
      // _needServerAuth is a one-element array used as an output parameter; validateRequest can
      // set element 0 and the freshness branch reads it.
      CacheRequestChecker.validateRequest(account, appConf, getRequest().getRequest(), getRequest().getUrl(), true,
          appletUp, _needServerAuth, this.session.getContext().getAccountHostRegistry());

      // Must run before ResponseFreshness is built, which consumes maxAgeOverride.
      maxAgeOverride = applyMaxAgeOverride(appConf, account, maxAgeOverride, preferences);
      HttpResponse cachedHttpResponse = cachedResponse.getResponse();
      // A stored response means a hit path; null falls through to the miss path further down.
      if ((cachedHttpResponse != null))
      {
      	 // Cached headers are copied onto the reply only when the global configuration enables it.
      	 if (MoboConfigInstance.get().getGlobal().isReturnCachedHeaders())
         resp.applyHeaders(cachedResponse.getResponse()); // cached headers

        resp.setFresh(!CacheEngine.isCachingDisabled(preferences));
        int cacheFlags = this.getRequest().getCacheOptionFlags();
        CacheControlFlags cacheControlFlags = new CacheControlFlags(cacheFlags);
        
        ReloadWindow rw = this.session.getReloadWindow();
        
        // The reload window is refreshed from the current flags and config before isInReloadWindow
        // is read below.
        rw.updateFromConfig(cacheControlFlags, appConf);
        /*
         * Always load from the server when no-store or in the reload window
         * while up, or when caching is disabled (measure-only).
         */
        if ((appletUp && (cacheControlFlags.isNoStore() ||
            rw.isInReloadWindow()))
            || CacheEngine.isCachingDisabled(preferences))
        {
          if (logger.isDebugEnabled())
            logger.debug("Force reload: " + this.getRequest().getUrl() +
                " isUp=" + appletUp +
                " getForceReload=" + cacheControlFlags.isNoStore() +
                " measure-only mode=" + CacheEngine.isCachingDisabled(preferences) +
                " inReloadWindow=" + rw.isInReloadWindow());
          // Forced reload: no freshness evaluation is done on this path.
          resp.setCacheable(true);
        }
        else if ((preferences.getFreshnessLevel() != ActualPreferences.FreshnessLevel.ALWAYS_FRESH) &&
            !(!appletUp && preferences.isLocalOnly()))
        {
          // Reached only when the freshness level is not ALWAYS_FRESH and the client is not both
          // down and local-only. needRefresh starts true, so only the checks below can clear it.
          boolean needRefresh = true; // assume we must read from server
          boolean isFresh = false;
          HttpResponse serverResponse = cachedResponse.getResponse();
          ResponseFreshness respFreshnessChecker = new ResponseFreshness(getRequest().getMessage(), serverResponse,
              cacheControlFlags, entry.getHeaderFile() == null ? 0 : entry.getHeaderFile().lastModified(), account,
              getRequest().getUrl(), maxAgeOverride, appConf,
              this.session.getContext().isSupported(),
              this.session.getContext().getCacheInfoStore());
         
          cachedResponse.setFreshness(respFreshnessChecker);
          isFresh = respFreshnessChecker.isCacheable();
          // A fresh entry skips the server unless auth is required and config forces server auth
          // online. Example: fresh, up, no no-store and outside the reload window gives
          // needRefresh false; fresh and down gives false as well.
          if (isFresh && !(_needServerAuth[0] && appConf.isForceServerAuthOnline()))
          {
            if (appletUp)
            { // we have to load now, since no-cache or in forcereload window when online
              if (cacheControlFlags.isNoStore()||
                  rw.isInReloadWindow()
              )
              {
                needRefresh = true;
              }
              else
              {
                needRefresh = false;
              }
            }
            else
            { // client is down
              needRefresh = false; // we cannot go to the server
            }
          }
          if (logger.isDebugEnabled())
          {
            logger.debug("CacheValidation: isFresh=" + respFreshnessChecker.isCacheable() + " needServerAuth=" + _needServerAuth[0] + " isForceServerAuthOnline=" + appConf.isForceServerAuthOnline());
          }
          // The chain runs in order. Inconsistent file ages force a refresh. Next, a refresh is
          // forced when the reply has a body, is heuristic or is a same-host redirect, and the
          // body file is missing or its length differs from Content-Length. hasNonEmptyBody is the
          // first operand of that OR and is called whenever this branch is reached, which
          // refreshes contentLength before it is compared. Otherwise reuse rules may still clear
          // needRefresh.
          if (!OnlineCacheRequestHandler.isBodyAndHeaderConsistent(cachedResponse, appConf, this.session.getContext().isSupported()))
          {
            needRefresh = true;
          }
          else if ((hasNonEmptyBody(serverResponse) || respFreshnessChecker.isHeuristic() || isSameHostRedirect(account, serverResponse))
              && (!entry.getBodyFile().exists()
                  || (this.contentLength != null && this.contentLength.intValue() != resp.getExpiry())))
          {
            // the stored body is missing or does not match the cached Content-Length
            needRefresh = true;
          }
          else
          {
            // Reuse is tried only while a refresh is still pending; success counts a min-fresh
            // hit. Otherwise the ETag and Last-Modified validators are attached, so the server
            // fetch can be conditional.
            if (needRefresh && CacheReuseHelper.canReuse(this.session.getContext(), account, entry.getHeaderFile(),
                respFreshnessChecker, preferences, _needServerAuth[0]))
            { // if needed, check to see whether we can do this LATER....
              needRefresh = false;
              _statistics.minFreshHits.incrementAndGet();
            }
            else
            {
              resp.setSource(new ValidatorHeaders(respFreshnessChecker.getEtag(), respFreshnessChecker.getLastModified()));
            }
            if (needRefresh)
            {
              // Passes the stored response and body file to the app extender, with the current
              // refresh decision.
              applyAppExtender(needRefresh, account, appConf, preferences,
                  getRequest().getMessage(),
                  cachedResponse.getResponse(), entry.getBodyFile());
            }
          }
          // The final refresh decision is stored here for the caller.
          resp.setCacheable(needRefresh);
          if (OnlineCacheRequestHandler.logger.isDebugEnabled())
            OnlineCacheRequestHandler.logger.debug("needRefresh = " + needRefresh + " eTag = " + respFreshnessChecker.getEtag() + " lastModifiedDate = " + respFreshnessChecker.getLastModified());
          if (respFreshnessChecker.hasLastModified())
          {
            // The entry is stored again under the handle when the cached response carries a
            // Last-Modified date.
            this.session.getCacheHandles().addEntry(resp.getHandle(), cachedResponse);
          }
          // store the cached headers in the header file if not done yet
          if (!needRefresh && cachedResponse.getResponse() != null && !CacheHelper.skipsHeaderUpdate(cachedResponse)
              && !cachedResponse.isHeadersWritten())
          {
            try
            {
              // Writes the headers only once per entry. The headers-written flag is set only after
              // a successful write, so on a ParseException it stays false.
              new HeaderFileWriter(entry.getHeaderFile(), cachedResponse.getHeaderState().getWriteOptions())
                  .write(new ResponseHeaderSource(getRequest().getMessage().getRequestLine().getMethod(),
                      cachedResponse.getResponse(), cachedResponse));
              cachedResponse.setHeadersWritten(true);
              this.session.getCacheHandles().addEntry(resp.getHandle(), cachedResponse);
            }
            catch (ParseException e)
            {
              OnlineCacheRequestHandler.logger.warn("Error parsing headers: " + cachedResponse.getResponse().toString(), e);
            }
          }
        }
        else
        {
          // Entered for ALWAYS_FRESH, or when the client is down in local-only mode; the hit is
          // served without asking the server and counted as a cacheable miss.
          _statistics.cachableMisses.incrementAndGet();
          resp.setCacheable(false);
          if (OnlineCacheRequestHandler.logger.isDebugEnabled())
            OnlineCacheRequestHandler.logger.debug("needRefresh=false, isUp=" + appletUp + " readCacheMode=" + preferences.getFreshnessLevel());
        }
      }
      else
      {
        _statistics.bodyReads.incrementAndGet();
        // The URL is logged in full only at debug level; otherwise it is cut to 256 characters.
        String logMiss = "Cache MISS: acct=" + account
            + " handle=" + Long.toHexString(this.getRequest().getHandle())
            + " key=" + key + " url="
            + (logger.isDebugEnabled() ? this.getRequest().getUrl() : StringUtils.truncate(this.getRequest().getUrl(), 256))
            + " isUp=" + appletUp;
        // A miss is logged at info level while up and at warn level, with the request headers,
        // while down.
        if (appletUp)
        {
          OnlineCacheRequestHandler.logger.info(logMiss);
        }
        else
        {
          OnlineCacheRequestHandler.logger.warn(logMiss);
          OnlineCacheRequestHandler.logger.warn("Request headers: " + this.getRequest().getHeaders());
        }
        // load from the server if possible, else answer with a canned response
        boolean isUp = this.session.getAccountLookup().checkAccount(account, false);
        if (isUp)
        {
          resp.setCacheable(true);
        }
        else
        {
          try
          {
            try
            {
              // GET requests use the GET config keyed by URL and headers; any other method uses
              // the POST config, which is also keyed by the request body.
              if (this.getRequest().getMessage().getRequestLine().getMethod().equals("GET"))
              {
                HttpResponse cannedResponse = appConf.getCache().getGetConfig(appConf.isUrlIgnoreCase(),
                    this.getRequest().getUrl(), this.getRequest().getHeaders()).getNotFoundResponse()
                    .getResponse(this.getRequest().getUrl(), this.getRequest().getMessage(), account.getUid());
                CacheResponseHelper.handleCachedResponse(account, resp, cannedResponse,
                    this.getRequest().getUrl(), preferences,
                    this.session.getContext().getLevel(), this.session.getCacheHandles());
                if (OnlineCacheRequestHandler.logger.isDebugEnabled())
                  OnlineCacheRequestHandler.logger.debug("Returning custom response: url=" + this.getRequest().getUrl() + " resp=" + cannedResponse);
              }
              else
              {
                HttpResponse cannedResponse = appConf.getCache().getPostConfig(appConf.isUrlIgnoreCase(),
                    this.getRequest().getUrl(), this.getRequest().getHeaders(),
                    this.getRequest().getMessage().getBodyString()).getNotFoundResponse()
                    .getResponse(this.getRequest().getUrl(), this.getRequest().getMessage(), account.getUid());
                CacheResponseHelper.handleCachedResponse(account, resp, cannedResponse,
                    this.getRequest().getUrl(), preferences,
                    this.session.getContext().getLevel(), this.session.getCacheHandles());
                if (logger.isDebugEnabled())
                  logger.debug("Returning custom response: url=" + this.getRequest().getUrl() + " resp=" + cannedResponse);
              }
            }
            catch (NotFoundException e)
            {
              // No configured canned reply for this request, so the generic not-found reply is
              // used.
              CacheResponseHelper.handleUncachedResponse(account, getRequest().getMessage(), resp,
                  CannedResponse.CANNED_RESPONSE_NOTFOUND,
                  this.getRequest().getUrl(), this.session,
                  preferences);
            }
          }
          catch (ParseException e)
          {
            OnlineCacheRequestHandler.logger.error("Error constructing response: url=" + this.getRequest().getUrl(), e);
            // A canned reply that fails to parse is logged and replaced by the generic not-found
            // reply.
            CacheResponseHelper.handleUncachedResponse(account, getRequest().getMessage(), resp,
                CannedResponse.CANNED_RESPONSE_NOTFOUND,
                this.getRequest().getUrl(), this.session,
                preferences);
          }
        }
      }
      // release the handle of a response the cache takes no part in (isNotFound carries the
      // cacheability decision, see above); the proxy reads and writes the entry by this handle
      if (!resp.isNotFound())
      {
        this.session.releaseHandle(resp.getHandle());
      }
      OnlineCacheRequestHandler.logger.trace("set resp...");
      // The secured flag mirrors the entry's revalidate setting.
      resp.setSecured(entry.isRevalidate());
      return resp;
    }
    catch (ConfigurationException e1)
    {
      OnlineCacheRequestHandler.logger.error("OCRH.handleRequest", e1);
      // Configuration errors also go to the event logger; NotFoundException below is only logged.
      // In both cases the partly built resp is returned.
      errorLog.logError(e1.getMessage(), e1);
    }
    catch (NotFoundException e1)
    {
      OnlineCacheRequestHandler.logger.error("OCRH.handleRequest", e1);
    }
    return resp;
  }

  /**
   * Runs the extender only when a cache handler exists, accepts this account, preferences and
   * request, and a cached response is present; otherwise the input flag is returned as is.
   */
  public final boolean applyAppExtender(boolean needRefresh, Account2 account, AppConfig appConf, ActualPreferences preferences, HttpRequest2 request, HttpResponse cachedHresponse, File bodyFile)
  {
    if (this.getCache() != null && this.getCache().canHandle(account, preferences, request) && cachedHresponse != null)
    {
      InputStream fis = null;
      try
      {
        // The extender works on a copy rebuilt from the raw headers, with the body read from the
        // body file when there is one.
        HttpResponse rcopy = new HttpResponse(cachedHresponse.toRawHeaders());
        if (bodyFile != null)
        {
          fis = new FileInputStream(bodyFile);
          rcopy.readBody(new BufferedInputStream(fis));
        }
        boolean urlNeedsRefresh = needRefresh;
        this.getCache().shouldProcess(account, preferences, request, rcopy, needRefresh);
        if (needRefresh != urlNeedsRefresh)
        {
          logger.warn("AppExtender overriding cache freshness: needRefresh(old)=" + needRefresh + " needRefresh(new)=" + urlNeedsRefresh);
        }
      }
      finally
      {
        try
        {
          // The stream is closed in finally, whether or not the extender call completed.
          if (fis != null)
            fis.close();
        }
        catch (IOException e)
        {
          logger.warn("Error closing file: " + bodyFile.getAbsolutePath(), e);
        }
        // errors of the extender are not passed on
        return needRefresh;
      }
    }
    else
    {
      return needRefresh;
    }
  }

  /**
   * Non-GET requests return the given override unchanged.
   */
  public final Long applyMaxAgeOverride(AppConfig appConf, Account2 account, Long maxAgeOverride, ActualPreferences preferences)
  {
    if (!getRequest().getMessage().getRequestLine().getMethod().equals("GET"))
      return maxAgeOverride;
    try
    {
      // Looks up the GET config by URL and header string; when none exists, NotFoundException
      // leaves the override unchanged.
      CachedRequestConfig cconf = appConf.getCache().getGetConfig(appConf.isUrlIgnoreCase(), this.getRequest().getUrl(), this.getRequest().getMessage().getHeaderString());
      // reset last sync time...
      if (cconf.isClearFreshnessWindow())
      {
        // A config that clears the freshness window resets the account's freshness to 0 before the
        // override is chosen.
        session.getContext().resetFreshness(account, 0L);
      }
      // Only INTELLIGENTLY_FRESH takes the configured max age, and it then replaces the decider's
      // value. Example: a configured 600 is returned even when the decider gave 60.
      if (preferences.getFreshnessLevel() == ActualPreferences.FreshnessLevel.INTELLIGENTLY_FRESH)
      {
        Long ttl = cconf.getMaxAge();
        if (OnlineCacheRequestHandler.logger.isDebugEnabled())
          OnlineCacheRequestHandler.logger.debug("Max-age override configured: " + "request=" + this.getRequest().getUrl() + " maxAgeOverride=" + ttl);
        return ttl;
      }
    }
    catch (NotFoundException notFound)
    { /* no config for this request */
    }
    return maxAgeOverride;
  }
}
