package app.cache.engine;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import account.store.AccountRepository;
import agent.console.AccountStatsTracker;
import agent.console.PostScheduler;
import app.account.Account2;
import app.account.lookup.AccountException;
import app.account.lookup.AccountLookup;
import app.account.lookup.IntSet;
import app.api.DynamicCacheAllocator;
import app.billing.prefs.AccountStore;
import app.billing.product.DeviceInfo;
import app.cache.engine.stats.SessionRequestStats;
import app.cache.file.CacheEntry;
import app.cache.file.CacheFactory;
import app.cache.file.CacheManager;
import app.cache.file.CacheReadHandlerFactory;
import app.cache.file.ConnectionInfoManager;
import app.cache.file.ReloadWindow;
import app.cache.file.UrlSet;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.cache.stats.CacheStatisticsProviderFactory;
import app.cache.stats.CacheStatisticsReporter;
import app.cache.storage.Store;
import app.identity.ActualPreferences;
import app.io.TimeLookup;
import app.settings.SettingsStore2;
import app.store.api.StoreException;
import dns.transport.Headers;
import dns.transport.HttpResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * The CacheSession the cache engine manager (AbstractClientManager.createSession) builds: entries
 * are kept by handle in the CacheManager, accounts come from the account lookup, and the body and
 * header files of an entry are read and written through its stores.
 */
public class CacheEngine implements CacheSession {
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheEngine.class.getName());

  public final ConnectionInfoManager context;
  public final AccountRepository accountManager;
  public final AccountLookup accountLookup;
  public final Store preferencesCache;
  public final AccountStore accountStore;
  public final DynamicCacheAllocator allocator;
  public final CacheFactory cacheLookup;
  public final IntSet accountCache;
  public final UrlSet urlSet;
  public final AccountStatsTracker sessionManager;
  public final Random random;
  public final SettingsStore2 settings;
  public final DeviceInfo networkInfo;
  public final TimeLookup timeLookup;
  public final CacheStatisticsProviderFactory statsFactory;
  public final CacheManager cacheHandles;
  public final ReloadWindow reloadWindow;
  public final CacheStatisticsReporter cacheManager;
  public final SessionRequestStats startSessionRequests = new SessionRequestStats();
  public final AtomicLong nextHandle = new AtomicLong(1);
  public final CacheCounters counters = new CacheCounters();

  public CacheEngine(ConnectionInfoManager cacheConfig, AccountRepository accountManager,
          AccountLookup accountService, Store preferencesStore, AccountStore cacheStore,
          DynamicCacheAllocator aggregator, CacheFactory cacheListener, IntSet accountCache,
          UrlSet urlSet, AccountStatsTracker sessionManager, Random random, SettingsStore2 settings,
          DeviceInfo networkInfo, TimeLookup timeLookup, PostScheduler priorityQueue,
          CacheStatisticsProviderFactory statsFactory, CacheManager baseCacheUsage) {
    this.context = cacheConfig;
    this.accountManager = accountManager;
    this.accountLookup = accountService;
    this.preferencesCache = preferencesStore;
    this.accountStore = cacheStore;
    this.allocator = aggregator;
    this.cacheLookup = cacheListener;
    this.accountCache = accountCache;
    this.urlSet = urlSet;
    this.sessionManager = sessionManager;
    this.random = random;
    this.settings = settings;
    this.networkInfo = networkInfo;
    this.timeLookup = timeLookup;
    this.statsFactory = statsFactory;
    this.cacheHandles = baseCacheUsage;
    this.reloadWindow = new ReloadWindow(true);
    this.cacheManager = new CacheStatisticsReporter(this, aggregator, timeLookup, priorityQueue);
  }

  /** Measure-only mode: responses are counted but not served from the cache. */
  public static boolean isCachingDisabled(ActualPreferences preferences) {
    return preferences == null || preferences.isGloballyDisabled();
  }

  /**
   * The header and body files of the url's entry for the given cache key: named by the key (the
   * body's extension taken from the url) in the account's cache directory.
   */
  public static CacheEntry createCacheEntry(CacheFactory cache, Account2 account, String key, String url) {
    return cache.create(account, key, url, app.cache.storage.CacheDirectories.getDirForAccount(account));
  }

  public final CacheManager.CacheEntry entry(long handle) {
    try {
      return cacheHandles.getEntry(handle);
    } catch (NotFoundException e) {
      return null;
    }
  }

  @Override
  public void commit(long handle) {
    CacheManager.CacheEntry entry = entry(handle);
    if (entry != null && entry.getRequestInfo() != null) {
      CacheEntry files = entry.getRequestInfo();
      // the stores write to temporary files; committing moves them to the entry's names
      try {
        if (entry.channel != null) {
          entry.channel.close();
          entry.channel = null;
        }
      } catch (IOException e) {
        logger.warn("Error closing body for handle " + handle, e);
      }
      if (entry.getBodyStore() != null && files.getBodyFile() != null) {
        entry.getBodyStore().rename(files.getBodyFile().getName(), true);
      }
      if (entry.isHeadersWritten() && entry.getHeaderStore() != null && files.getHeaderFile() != null) {
        entry.getHeaderStore().rename(files.getHeaderFile().getName(), true);
      }
      files.setCommitted(true);
    }
  }

  @Override
  public int writeBody(long handle, ByteBuffer buffer, boolean last) {
    CacheManager.CacheEntry entry = entry(handle);
    if (entry == null || entry.getBodyStore() == null) {
      return -1;
    }
    int length = buffer.remaining();
    try {
      entry.channel = entry.getBodyStore().writeChannel(buffer, true, entry.channel);
      if (last && entry.channel != null) {
        entry.channel.close();
        entry.channel = null;
      }
    } catch (IOException e) {
      logger.warn("Error writing body for handle " + handle, e);
      return -1;
    }
    return length;
  }

  @Override
  public Response2 openCache(OpenCacheRequest openCacheRequest) throws IOException, NotFoundException, StoreException {
    startSessionRequests.recordStart();
    ActualPreferences preferences = preferencesCache.get();
    Account2 account = accountLookup.getAccountForUrl(openCacheRequest.getUrl(), preferences);
    // the cache's request processors: offline, filtered, else the online lookup, which registers
    // the entry under the request's handle and fills in freshness and validators
    RequestProcessor processor = new CacheReadHandlerFactory().createReadHandler(this, account, openCacheRequest,
        false, preferences);
    try {
      return processor.process(counters, account, preferences);
    } catch (AccountException e) {
      throw new NotFoundException("Account of " + openCacheRequest.getUrl(), e);
    }
  }

  @Override
  public void closeCache(long handle, long bytesIn, boolean requestMobolized, boolean responseCacheable, boolean notFoundError) {
    CacheManager.CacheEntry entry = entry(handle);
    if (entry != null) {
      if (responseCacheable && !notFoundError) {
        commit(handle);
      }
      if (requestMobolized) {
        context.recordAccountBytes(entry.account, bytesIn);
      }
    }
    cacheHandles.removeEntry(handle);
  }

  @Override
  public Account2 lookupAccount(String host, String url, long[] contentLengthOut, boolean[] activeChecked, int[] cacheType, int[] cacheTypeOut, boolean[] cacheTypeSelected) throws FileNotFoundException, StoreException, NotFoundException {
    Account2 account = accountLookup.getAccountForUrl(url, preferencesCache.get());
    if (account == null) {
      throw new NotFoundException("No account for " + host);
    }
    activeChecked[0] = accountLookup.checkAccount(account, false);
    cacheTypeOut[0] = cacheType[0];
    cacheTypeSelected[0] = activeChecked[0];
    return account;
  }

  @Override
  public void flushReports(boolean synchronous) {
    if (synchronous) {
      cacheManager.reportStatistics();
    } else {
      cacheManager.start();
    }
  }

  @Override
  public long connectCache(String host, int port, boolean[] isAllowed, boolean[] disabledOut) throws FileNotFoundException {
    long handle = nextHandle.getAndIncrement();
    // the output slots are optional: DcpRequestRouter passes none
    if (isAllowed != null) {
      isAllowed[0] = accountLookup.hasMatchingAccount(handle, host, port);
    }
    if (disabledOut != null) {
      disabledOut[0] = !context.isCachingEnabled();
    }
    return handle;
  }

  @Override
  public HeaderStatus writeHeaders(long handle, String rawHeaders, String authority, String uri) {
    // callers (CacheWritingResponse) hand in the new response's raw header text
    CacheManager.CacheEntry entry = entry(handle);
    if (entry == null || entry.getHeaderStore() == null || rawHeaders == null) {
      return HeaderStatus.FAILED;
    }
    try {
      entry.getHeaderStore().writeBytes(rawHeaders.getBytes(StandardCharsets.UTF_8), false);
      entry.headersWritten = true;
      return HeaderStatus.WRITTEN;
    } catch (IOException e) {
      logger.warn("Error writing headers for handle " + handle, e);
      return HeaderStatus.FAILED;
    }
  }

  @Override
  public BufferPosition readHeader(long handle, String name, ByteBuffer buffer, int size) {
    CacheManager.CacheEntry entry = entry(handle);
    HttpResponse response = entry == null ? null : entry.getResponse();
    if (response == null) {
      return new BufferPosition(buffer, -1);
    }
    // "All_raw_CRLF" asks for the whole stored header block (CachedResponseReader)
    String value = "All_raw_CRLF".equals(name) ? response.toRawHeaders()
        : response.getHeaders().getFirstByName(name.toLowerCase(Locale.ROOT));
    if (value == null) {
      return new BufferPosition(buffer, -1);
    }
    byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    // a size of 0 means as much as the buffer takes
    int length = Math.min(size > 0 ? Math.min(size, bytes.length) : bytes.length, buffer.remaining());
    buffer.put(bytes, 0, length);
    return new BufferPosition(buffer, length);
  }

  @Override
  public CacheStatisticsReporter getCacheManager() {
    return cacheManager;
  }

  @Override
  public DynamicCacheAllocator getAllocator() {
    return allocator;
  }

  @Override
  public void markUnmodified(long handle) throws NotFoundException {
    CacheManager.CacheEntry entry = cacheHandles.getEntry(handle);
    if (entry.getRequestInfo() != null && entry.getRequestInfo().getHeaderFile() != null) {
      entry.getRequestInfo().getHeaderFile().setLastModified(System.currentTimeMillis());
    }
  }

  @Override
  public AccountLookup getAccountLookup() {
    return accountLookup;
  }

  @Override
  public ReloadWindow getReloadWindow() {
    return reloadWindow;
  }

  @Override
  public CacheFactory getCacheLookup() {
    return cacheLookup;
  }

  @Override
  public ConnectionInfoManager getContext() {
    return context;
  }

  @Override
  public CacheManager getCacheHandles() {
    return cacheHandles;
  }

  @Override
  public UrlSet getHostFilter() {
    return urlSet;
  }

  @Override
  public AccountRepository getAccountManager() {
    return accountManager;
  }

  @Override
  public SessionRequestStats getStartSessionRequests() {
    return startSessionRequests;
  }

  @Override
  public void releaseHandle(long handle) throws NotFoundException {
    cacheHandles.getEntry(handle);
    cacheHandles.removeEntry(handle);
  }

  /** A response that says no-store (Cache-Control or Pragma no-cache) is never written. */
  @Override
  public boolean isNoStoreResponse(HttpResponse response) {
    Headers headers = response.getHeaders();
    List<String> values = headers.getValuesIgnoreCase("cache-control");
    if (values != null) {
      for (String value : values) {
        String lower = value.toLowerCase(Locale.ROOT);
        if (lower.contains("no-store") || lower.contains("private")) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public boolean isAccountDetected(Account2 accountResult) {
    return accountResult != null && accountLookup.checkAccount(accountResult, false);
  }

  @Override
  public boolean hasAccount(Account2 account) {
    return accountCache.contains(account.getUid());
  }

  @Override
  public void markAccount(Account2 account) {
    accountCache.add(account.getUid());
  }

  @Override
  public Store getPreferencesCache() {
    return preferencesCache;
  }

  @Override
  public void clearCache() {
    cacheHandles.clearEntries();
    reloadWindow.clearReloadWindow();
  }

  @Override
  public BufferPosition readBody(long handle, int offset, ByteBuffer bodyBuffer) {
    // callers (CachedResponseReader) pass the cache handle first, then the offset into the body
    CacheManager.CacheEntry entry = entry(handle);
    if (entry == null || entry.getRequestInfo() == null || entry.getRequestInfo().getBodyFile() == null) {
      return new BufferPosition(bodyBuffer, -1);
    }
    File body = entry.getRequestInfo().getBodyFile();
    try (RandomAccessFile file = new RandomAccessFile(body, "r")) {
      int read = file.getChannel().read(bodyBuffer, offset);
      return new BufferPosition(bodyBuffer, Math.max(read, 0));
    } catch (IOException e) {
      logger.warn("Error reading body " + body, e);
      return new BufferPosition(bodyBuffer, -1);
    }
  }


  @Override
  public void releaseAccount(Account2 accountInfo) {
    allocator.enableIfRoomFor(accountInfo);
  }
}
