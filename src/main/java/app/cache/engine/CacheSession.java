package app.cache.engine;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.lookup.AccountLookup;
import app.account.Account2;
import app.store.api.StoreException;
import app.cache.storage.Store;
import app.cache.stats.CacheStatisticsReporter;
import account.store.AccountRepository;
import app.cache.file.CacheFactory;
import app.cache.file.CacheManager;
import app.cache.file.UrlSet;
import app.cache.file.ConnectionInfoManager;
import app.api.DynamicCacheAllocator;
import app.cache.file.ReloadWindow;
import app.cache.request.OpenCacheRequest;
import app.cache.engine.stats.SessionRequestStats;
import dns.transport.HttpResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Cache session operations keyed by native handles. Single-element arrays in the parameters are
 * output slots that the implementation fills in.
 */
public interface CacheSession {
  void commit(long handle);

  int writeBody(long handle, ByteBuffer buffer, boolean last);

  Response2 openCache(OpenCacheRequest openCacheRequest) throws IOException, NotFoundException, StoreException;

  void closeCache(long handle, long bytesIn, boolean requestMobolized, boolean responseCacheable, boolean notFoundError);

  /**
   * contentLengthOut, activeChecked, cacheType, cacheTypeOut and cacheTypeSelected are one-element
   * arrays used to return extra results.
   */
  Account2 lookupAccount(String host, String url, long[] contentLengthOut, boolean[] activeChecked, int[] cacheType, int[] cacheTypeOut, boolean[] cacheTypeSelected) throws FileNotFoundException, StoreException, NotFoundException;

  void flushReports(boolean synchronous);

  /**
   * isAllowed and disabledOut are one-element output arrays, and the returned long is the
   * connection handle.
   */
  long connectCache(String host, int port, boolean[] isAllowed, boolean[] disabledOut) throws FileNotFoundException;

  HeaderStatus writeHeaders(long handle, String rawHeaders, String authority, String uri);

  BufferPosition readHeader(long handle, String name, ByteBuffer buffer, int size);

  CacheStatisticsReporter getCacheManager();

  DynamicCacheAllocator getAllocator();

  void markUnmodified(long handle) throws NotFoundException;

  AccountLookup getAccountLookup();

  ReloadWindow getReloadWindow();

  CacheFactory getCacheLookup();

  ConnectionInfoManager getContext();

  CacheManager getCacheHandles();

  /** Hosts whose accounts get their app type checked again on each response. */
  UrlSet getHostFilter();

  AccountRepository getAccountManager();

  SessionRequestStats getStartSessionRequests();

  void releaseHandle(long handle) throws NotFoundException;

  boolean isNoStoreResponse(HttpResponse response);

  boolean isAccountDetected(Account2 accountResult);

  /** Whether the account was already seen (its app type checked) in this session. */
  boolean hasAccount(Account2 account);

  void markAccount(Account2 account);

  Store getPreferencesCache();

  void clearCache();

  /** Reads the entry's stored body from the offset on. */
  BufferPosition readBody(long handle, int offset, ByteBuffer bodyBuffer);

  void releaseAccount(Account2 accountInfo);
}
