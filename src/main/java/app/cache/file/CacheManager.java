/*
 * Keeps response cache entries in a synchronized map keyed by a long request handle, plus a set of
 * handles put from threads whose names match none of the configured regex patterns. putEntry
 * closes the body of any entry it replaces, and removeEntry and clearEntries close the entries
 * they drop, so an entry's channel, body and random access file are released when it leaves the
 * map. The nested CacheEntry gathers what one cached response needs: header, body and optional
 * request-header CacheFile stores built in the request info's directory, the parsed response,
 * extra headers to add, freshness data and the account. Its constructors parse the stored response
 * headers, load the hash code header and try to move the body data file to a name resolved from
 * the response. updateHeaders later merges the extra headers into the response and rewrites the
 * header store.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.common.config.CachedRequestConfig;
import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.common.config.WriteRequestConfig;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.cache.engine.Range;
import app.account.Account2;
import app.account.AccountMatcher;
import app.identity.ActualPreferences;
import app.cache.storage.CacheDirectories;
import app.cache.storage.CacheFile;
import app.cache.storage.CacheKeyBuilder;
import app.cache.storage.CacheMapFile;
import dns.transport.Headers.Name2;
import dns.transport.HttpResponse;
import app.settings.Asserts;
import app.settings.TaskScheduler;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Checksum;

import org.slf4j.Logger;

/**
 * Manages in-memory response cache entries keyed by their cache request handle.
 */
public class CacheManager
{
    
    /**
     * Shared with the nested CacheEntry through getLogger; its debug level also decides whether
     * the CacheKeyBuilder constructor keeps the builder.
     */
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CacheManager.class.getName());

    public static Logger getLogger()
    {
        return logger;
    }
    
    /**
     * holds all pending cache entries
     */
    public final Map<Long, CacheEntry> cacheEntries = Collections.synchronizedMap(new HashMap<Long, CacheEntry>());
    
    /**
     * Handles of entries that were put from threads matching none of the thread patterns
     */
    public final Set<Long> waitSet = Collections.synchronizedSet(new HashSet<Long>());
    
    /**
     * Regular expressions tested against the whole current thread name by putEntry; while the list
     * is empty every putEntry adds its handle to waitSet.
     */
    public final List<String> threadPatterns = new LinkedList<String>();

    /**
     * Stores the entry under the handle after closing the response body of any entry it displaces,
     * then records the handle in waitSet unless the calling thread's name matches a pattern.
     * Example: with threadPatterns holding "cache-.*", a put from thread "cache-1" skips waitSet
     * while a put from "main" adds the handle.
     */
    public void putEntry(long cacheRequestHandle, CacheEntry cacheEntry, ActualPreferences preferences)
    {
        CacheEntry previous = cacheEntries.get(cacheRequestHandle);
        if(previous != null && previous.getBody() != null)
        {
            previous.getBody().close();
        }
                
        // The new entry replaces the old one even when the old body was null; only the body is
        // closed, close is not called on the previous entry.
        cacheEntries.put(cacheRequestHandle, cacheEntry);
        
        // Checked after the map put, so the entry is already in cacheEntries when its handle
        // reaches waitSet.
        boolean override = matchesThreadPattern(Thread.currentThread().getName());

        if ( ! override )
        {
            waitSet.add(cacheRequestHandle);
        }
    }
    
    /**
     * Throws rather than returning null; the message shows the handle in hex, so handle 255
     * appears as ff.
     */
    public final CacheEntry getEntry(long cacheRequestHandle) throws NotFoundException
    {
        CacheEntry cacheEntry = cacheEntries.get(cacheRequestHandle);
        if (cacheEntry == null) throw new NotFoundException("unable to find cacheRequestHandle = "+Long.toHexString(cacheRequestHandle));
        return cacheEntry;
    }

    /**
     * Returns true at the first pattern that matches the entire name and false for an empty list;
     * String.matches compiles the pattern on each call and throws PatternSyntaxException for an
     * invalid one.
     */
    public boolean matchesThreadPattern(String currentThreadName)
    {
        for(String threadPattern : threadPatterns)
        {
            if(currentThreadName.matches(threadPattern))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Logs the handles in the wait set at debug level
     */
    public void logWaitSet()
    {
        // The hex list is built only at debug level, so nothing is copied otherwise.
        if (logger.isDebugEnabled()) 
        {
            List<String> tmp = new ArrayList<String>();
            // Iterating a synchronized set requires holding its lock; copying into tmp keeps the
            // logging call outside that lock.
            synchronized(waitSet)
            {
                for (long handle : waitSet) 
                {
                    tmp.add(Long.toHexString(handle));
                }
            }
            logger.debug("Cache Wait Set: " + tmp);
        }
        
    }

    /**
     * An unknown handle does nothing; for a known one the handle also leaves waitSet and the entry
     * is closed after it is out of the map.
     */
    public void removeEntry(long cacheRequestHandle)
    {
        CacheEntry entry = cacheEntries.remove(cacheRequestHandle);
        
        if(entry != null)
        {
            if(waitSet.remove(cacheRequestHandle))
            {
                System.currentTimeMillis();
            }
            entry.close();
        }
    }
    
    public void clearEntries()
    {
        // Iterating values() of the synchronized map requires holding its lock, so concurrent puts
        // wait until the loop and the clear are done.
        synchronized(cacheEntries)
        {
            for(CacheEntry entry : cacheEntries.values())
            {
                entry.close();
            }
            cacheEntries.clear();
        }
        // Cleared under waitSet's own lock, after the map lock has been released.
        waitSet.clear();
    }
    
    /**
     * Unlike putEntry, this neither closes a replaced entry's body nor adds the handle to waitSet.
     */
    public void addEntry(long cacheRequestHandle, CacheEntry cacheEntry)
    {
        cacheEntries.put(cacheRequestHandle, cacheEntry);
    }
    
    /**
     * holds all necessary information for a cachemanager entry
     * 
     */
    public static class CacheEntry
    {
        public String location;
        
        /**
         * Null until set; call getChecksumValue only when hasChecksum is true.
         */
        public Checksum checksum;
        
        public ResponseFreshness freshness;
        
        public final String host;
        
        public final String requestHeaders;

        /**
         * Closed and cleared by the delayed task that close() schedules; the static accessors are
         * what that anonymous Runnable uses, through CacheEntry.this, to reach it.
         */
        public RandomAccessFile randomAccessFile = null;
        
        static public RandomAccessFile getRandomAccessFile(CacheEntry cacheEntry)
        {
            return cacheEntry.randomAccessFile;
        }
        
        static public RandomAccessFile setRandomAccessFile(CacheEntry cacheEntry, RandomAccessFile randomAccessFile)
        {
            return cacheEntry.randomAccessFile = randomAccessFile;
        }
        
        
        public boolean isHeadersWritten()
        {
            return headersWritten;
        }

        public CacheFile getBodyStore()
        {
            return bodyStore;
        }

        public CacheFile getRequestHeaderStore()
        {
            return requestHeaderStore;
        }

        public CacheFile getHeaderStore()
        {
            return headerStore;
        }

        /** What the header file is written with: the extra headers this entry adds to its response. */
        public HeaderFileWriter.HeaderState getHeaderState()
        {
            return new HeaderFileWriter.HeaderState(extraHeaders);
        }

        /**
         * bodyStore and requestHeaderStore are final, while headerStore is replaced when
         * updateHeaders is asked to refresh the header file name; header and body stores are null
         * when the entry has no request info.
         */
        public final CacheFile bodyStore;
        public final CacheFile requestHeaderStore;
        public CacheFile headerStore;
        
        /**
         * Flag set once the response headers have been written to the header store.
         */
        public boolean headersWritten = false;
        
        public FileChannel channel = null;
        
        public HttpResponse response;
        
        /**
         * Names the response-headers file in updateHeaders, is the relocation key in
         * resolveDataFile, and appears in log messages and in toString as lookupKey@host.
         */
        public final String lookupKey;
        
        /**
         * May be null, in which case no stores are built and resolveDataFile and
         * updateLastModified skip their file work; otherwise it supplies the store directory, the
         * committed flag, the header file and receives the relocated body file.
         */
        public final app.cache.file.CacheEntry requestInfo;
        
        /**
         * Value of the MOBO_HASHCODE response header filled in by loadHashCode; a String field,
         * separate from Object.hashCode().
         */
        public String hashCode;

        /**
         * headerFile and bodyFile are what deleteFiles removes, which finalize also runs.
         */
        public File headerFile;

        public File bodyFile;

        /**
         * Kept only by the CacheKeyBuilder constructor when debugging or debug logging is on; null
         * otherwise.
         */
        public CacheKeyBuilder dataFile;

        public CachedRequestConfig cachedRequestConfig = null;
        
        public ResponseBody body;
        
        /**
         * Created lazily by addHeader; volatile so a thread that sees the field non-null also sees
         * the fully built map. updateHeaders and getHeaderState read it.
         */
        public volatile Map<Name2, String> extraHeaders = null;
        
        public Range connection = null;
        
        public final Account2 account;
        
        /**
         * Resolved from the account in the constructor and returned as is by getAppConfig.
         */
        public AppConfig appConfig;
        

        public void setCachedRequestConfig(CachedRequestConfig cachedRequestConfig)
        {
            this.cachedRequestConfig = cachedRequestConfig;
        }

        public void setResponse(HttpResponse response)
        {
            this.response = response;
        }

        public void setLocation(String location)
        {
            this.location = location;
        }

        public void setConnection(Range connection)
        {
            this.connection = connection;
        }

        public void setChannel(FileChannel channel)
        {
            this.channel = channel;
        }

        public void setHeadersWritten(boolean headersWritten)
        {
            this.headersWritten = headersWritten;
        }

        public void setFrozen(boolean yes)
        {
            // Stub
        }

        public void setFreshness(ResponseFreshness freshness)
        {
            this.freshness = freshness;
        }

      
        /**
         * True only when the caller reports Windows file times and the global config enables the
         * response-file age check; the config is read on every call.
         */
        public static boolean isBrowserAgeCheckEnabled(boolean isAppUsesWindowsFileTime)
        {
            GlobalConfig config = MoboConfigInstance.get().getGlobal();
            return isAppUsesWindowsFileTime && config.isBrowserCheckResponseFilesAgeDifference();
        }

        /**
         * Records freshness in one of two ways: for a file-backed body with the age check on it
         * adds a MOBO_RESPONSE_BODY_LAST_MODIFIED header holding the current millis, which
         * getBodyLastModified later prefers; otherwise, for a header store that is not read-only,
         * it sets the stored metadata file's modification time to now. Returns true only in the
         * first case.
         */
        public boolean updateLastModified(boolean appUsesWindowsFileTime)
        {
            boolean ret = false;
            if (isBrowserAgeCheckEnabled(appUsesWindowsFileTime) && body != null && body instanceof FileResponseBody)
            {
                addHeader(Name2.MOBO_RESPONSE_BODY_LAST_MODIFIED, Long.toString(System.currentTimeMillis()));
                ret = true;
            }
                        
            // requestInfo is tested first because headerStore exists only when requestInfo is
            // non-null.
            if (requestInfo != null && ! headerStore.isReadOnly() && ! ret)
            {   // set metadata last modified = currentTimeMillis
                long systemDate = System.currentTimeMillis();
                File metadataFile = requestInfo.getHeaderFile();
                if (metadataFile != null)
                {
                    try
                    {
                        // setLastModified reports failure through its boolean rather than an
                        // exception, hence rval in the log; the catch covers runtime errors such
                        // as SecurityException or IllegalArgumentException.
                        boolean rval = metadataFile.setLastModified(systemDate);
                        getLogger().debug("Update fresh: file="+metadataFile.getName()+" last_modified="+systemDate+" rval="+rval);
                    }
                    catch(RuntimeException e)
                    {
                        getLogger().error("Error updating last modified date for "+lookupKey+" exception: "+e.getMessage(), e);
                    }
                }
            }
            
            return ret;
        }
        
        /**
         * Relocates the data file when no map file exists for the lookup key
         */
        public void resolveDataFile(
                String lookupKey, 
                Account2 account, 
                boolean isUseContentDispositionToCacheFileNames, 
                boolean isReadData)
        {
                // Only uncommitted request info is considered; if the map file for the lookup key
                // is read without NotFoundException, nothing changes, and only that exception
                // starts the relocation below. The lookupKey and account parameters shadow the
                // fields of the same names.
                if(requestInfo != null && !requestInfo.isCommitted())
                {
                    CacheMapFile cacheMapFile;
                    try {
                        cacheMapFile = new CacheMapFile(lookupKey, CacheDirectories.getDirForAccount(account));
                        cacheMapFile.readReference();
                    } 
                    catch (NotFoundException e) 
                    {
                        FilenameResolver finalDataFileName;
                        
                        try {
                            // The new name comes from the host and response, taken from
                            // Content-Disposition when that flag is set; ParseException,
                            // AlreadyExistsException and NotFoundException raised from here on all
                            // land in the catches below.
                            finalDataFileName = new FilenameResolver(host, response);
                            // Remembers the store's current file so its name can be put back if
                            // the rename fails.
                            File storeFile = bodyStore.getFile();
                            bodyStore.relocate(lookupKey, finalDataFileName.resolveFilename(isUseContentDispositionToCacheFileNames, isReadData));

                            // The old path is the body's name in the account directory; the body
                            // is closed before the rename so the file is not held open while it
                            // moves.
                            File oldFile = new File(CacheDirectories.getDirForAccount(account), body.getName());
                            body.close();
                            
                            // A missing old file is not an error; only a failed rename of an
                            // existing file aborts: the store goes back to its own name and the
                            // body is reopened, so the entry keeps its current data file.
                            if(oldFile.exists() && !oldFile.renameTo(bodyStore.getFile()))
                            {
                                String errorMessage = "Error renaming " +  body.getName() + " to " + bodyStore.getFile();
                                getLogger().error(errorMessage);
                                bodyStore.relocate(null, storeFile.getName());
                                body = new FileResponseBody(oldFile);
                                throw new NotFoundException(errorMessage);
                            }

                            // Reached only after a successful rename or when no old file existed.
                            bodyStore.createMapFile();
                            
                            // The body is reopened on the relocated file, found by the store's new
                            // name in the account directory.
                            File newFile = new File(CacheDirectories.getDirForAccount(account), bodyStore.getFile().getName());
                            body = new FileResponseBody(newFile);
                            
                            // for deletion
                            requestInfo.setBodyFile(newFile);
                            
                        } catch (NotFoundException e1) 
                        {
                            // keep the current data file
                        } catch (AlreadyExistsException ex) {
                            // keep the current data file
                        } catch (ParseException e2) {
                            // keep the current data file
                        }

                    }
                }
        }

        public void applyReplacements(WriteRequestConfig.ReplacementValuesConfig[] values)
        {
            // stub
        }
        
        /* simply defers to update with the refreshHeaders boolean set to false */
        public void refreshHeaders(Random random) 
        {
            updateHeaders(random, false);
        }
        
        /**
         * A later value for the same name replaces the earlier one; ConcurrentHashMap rejects null
         * names or values with NullPointerException.
         */
        public void addHeader(Name2 key, String value)
        {
            if(extraHeaders == null)
            {
                // The second null check inside the lock keeps two racing callers from each
                // creating a map and one losing the other's headers.
                synchronized(this)
                {
                    if(extraHeaders == null)
                    {
                        extraHeaders = new ConcurrentHashMap<Name2, String>();
                    }
                }
            }
            
            extraHeaders.put(key, value);
        }
        
        /**
         * Sets every extra header on the stored response itself, since responseCopy is the same
         * object, writes its raw headers to the header store and marks headersWritten. With
         * refreshHeaders true it first switches to a new file named by a random hex prefix plus
         * the old name, e.g. nextInt 255 gives "ff" and -1 gives "ffffffff" in front. Whenever
         * headersWritten is set, by this call or earlier, the store is then renamed to the lookup
         * key's response-headers name.
         */
        public void updateHeaders(Random random, boolean refreshHeaders)
        {
            if(getResponse() != null && extraHeaders != null)
            {
                HttpResponse responseCopy = getResponse();
                
                for(Entry<Name2, String> entry : extraHeaders.entrySet())
                {
                    getLogger().debug("Updating header: lookupKey="+lookupKey+" header="+entry.getKey()+" value="+entry.getValue());
                    responseCopy.getHeaders().set(entry.getKey(), entry.getValue());
                }
                
                try {
                    if(refreshHeaders)
                    {
                        // switch the file name
                        headerStore = new CacheFile( requestInfo.getDirectory(), Integer.toHexString(random.nextInt())+headerStore.getFile().getName(), false);
                    }
                    
                    headerStore.writeBytes(responseCopy.toRawHeaders().getBytes(), false);
                    headersWritten = true;
                } catch (IOException e) {
                    // A failed write leaves headersWritten as it was, so the rename below only
                    // happens if an earlier write succeeded.
                    getLogger().warn("Error updating headers: lookupkey="+lookupKey, e);
                }
            }

            if(headersWritten)
            {
                headerStore.rename(CacheFile.responseHeadersName(this.lookupKey), true);
            }
        }

        /**
         * Releases the channel and body at once and the random access file later; an IOException
         * from the channel is logged and does not stop the body from closing.
         */
        public void close()
        {
            if(this.channel != null)
            {
                try {
                    this.channel.close();
                } 
                catch (IOException e) 
                {
                    getLogger().warn("Error closing FileChannel for lookupKey="+lookupKey, e);
                }
            }
            
            if(this.body != null)
            {
                this.body.close();
            }
            
            // close the random access file after a delay
            if ( randomAccessFile != null )
            {
                // The task sleeps five seconds on TaskScheduler, then closes and clears whatever
                // file the field holds at that moment, so a file set after close() was called is
                // closed too. An interrupt only shortens the wait, and an IOException on close is
                // ignored with the field still cleared.
                TaskScheduler.INSTANCE.execute(new Runnable()
                {
                    public void run()
                    {
                        try 
                        {
                            Thread.sleep(5000);
                        } 
                        catch (InterruptedException e) {}
                        
                        if ( getRandomAccessFile(CacheEntry.this) != null )
                        {
                            try 
                            {
                                getRandomAccessFile(CacheEntry.this).close();
                            } 
                            catch (IOException e) 
                            {
                            }
                            setRandomAccessFile(CacheEntry.this, null);
                        }
                    }
                });
            }
        }

        /**
         * Runs deleteFiles when the garbage collector finalizes the entry, after the superclass
         * finalizer, so the header and body files are removed along with an unreachable entry.
         */
        @Override
        public void finalize() throws Throwable
        {
            super.finalize();
            deleteFiles();
        }
        
        /**
         * File.delete returns false instead of throwing for a missing file, and both results are
         * ignored.
         */
        public void deleteFiles()
        {   
            if(headerFile != null)
            {
                headerFile.delete();
            }
            if(bodyFile != null)
            {
                bodyFile.delete();
            }
        }

        public boolean hasChecksum()
        {
            return checksum != null;
        }
        
        /**
         * True only for a FileResponseBody that reports content; any other ResponseBody type or an
         * empty body counts as incomplete.
         */
        public boolean isComplete()
        {
            return body != null && body.hasContent() && body instanceof FileResponseBody;
        }
        
        
        /**
         * Called from the constructor once response is set; at debug level it also logs the full
         * raw headers, and with no response hashCode is left unchanged.
         */
        public final void loadHashCode()
        {
            if (response != null) {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug(response.toRawHeaders());
                }
                hashCode = response.getHeaders().getFirst(Name2.MOBO_HASHCODE);
            }
        }

        /**
         * Throws rather than returning null, so callers must handle NotFoundException.
         */
        public Account2 getAccount() throws NotFoundException
        {
            if(this.account == null)
            {
                throw new NotFoundException("No account set");
            }
            
            return this.account;
        }
        
        public AppConfig getAppConfig()
        {
            return this.appConfig;
        }
        
        public final ResponseBody getBody()
        {
            return body;
        }
        
        /**
         * Throws until setCachedRequestConfig has stored a value.
         */
        public CachedRequestConfig getCachedRequestConfig() throws NotFoundException
        { 
            if(cachedRequestConfig == null)
            {
                throw new NotFoundException("No CachedRequestConfig stored");
            }

            return cachedRequestConfig; 
        }

        /**
         * Prefers the MOBO_RESPONSE_BODY_LAST_MODIFIED header that updateLastModified writes,
         * parsed as epoch millis; a missing response or header, or an unparsable value (logged),
         * falls back to the body's own time. Example: header "12345" returns 12345, while "abc" is
         * logged and falls through.
         */
        public long getBodyLastModified()
        {
            if(response != null)
            {
                String timestamp = response.getHeaders().getFirst(Name2.MOBO_RESPONSE_BODY_LAST_MODIFIED);
                
                if(timestamp != null)
                {
                    try 
                    {
                        getLogger().debug("Lookupkey="+lookupKey+" bodyLastModified="+timestamp);
                        return Long.parseLong(timestamp);
                    } 
                    catch (NumberFormatException e) 
                    {
                        getLogger().error("Error parsing header " +  Name2.MOBO_RESPONSE_BODY_LAST_MODIFIED+" val="+timestamp);
                    }
                }
            }
            
            // The fallback casts body to FileResponseBody, so it needs a file-backed body: any
            // other type throws ClassCastException and a null body throws NullPointerException.
            long bodyLastModified = ((FileResponseBody) body).getLastModified();
            getLogger().debug("Lookupkey="+lookupKey+" bodyLastModified="+bodyLastModified);
            
            return bodyLastModified;
        }
        
        public final HttpResponse getResponse()
        {
            return response;
        }
        
        public final String getLookupKey()
        {
            return lookupKey;
        }
        
        public CacheKeyBuilder getDataFile()
        {
            return dataFile;
        }
        
        public app.cache.file.CacheEntry getRequestInfo()
        {
            return requestInfo;
        }

        public String toString()
        {
            return lookupKey + "@" +host;
        }

        public String getHost()
        {
            return host;
        }

        public String getLocation()
        {
            return location;
        }

        public String getHashCode()
        {
            return hashCode;
        }

        public Range getConnection()
        {
            return connection;
        }
        /**
         * Throws when the entry was built with null request headers.
         */
        public String getRequestHeaders() throws NotFoundException
        { 
            if(requestHeaders == null)
            {
                throw new NotFoundException("No request headers stored");
            }
            
            return requestHeaders; 
        }

        public FileChannel getChannel()
        {
            return channel;
        }

        public ResponseFreshness getFreshness()
        {
            return freshness;
        }

        /**
         * A null checksum throws NullPointerException here; check hasChecksum first.
         */
        public long getChecksumValue()
        {
            return checksum.getValue();
        }

        /**
         * Parses the response from requestInfo's header file and delegates; parseResponse
         * dereferences requestInfo, so this form needs non-null request info.
         */
        public CacheEntry(
                Account2 account,
                String lookupKey, 
                app.cache.file.CacheEntry requestInfo, 
                ResponseBody body, 
                int maxBodyCacheSize, 
                long maxBodyAllowedSize, 
                String host,
                String requestHeaders)
        {
            this(
                    account,
                    lookupKey, 
                    requestInfo, 
                    parseResponse(requestInfo), 
                    body, 
                    maxBodyCacheSize, 
                    maxBodyAllowedSize,
                    host,
                    requestHeaders);
        }
        
        
        /**
         * Order matters: response is assigned before loadHashCode reads it, and body, host and
         * response before resolveDataFile uses them; requestHeaderStore is assigned last. Header
         * and body stores share requestInfo's directory and committed flag, taking the suffixes
         * "hdr" and "bdy".
         */
        public CacheEntry(
                Account2 account,
                String lookupKey, 
                app.cache.file.CacheEntry requestInfo, 
                HttpResponse response, 
                ResponseBody body, 
                int maxBodyCacheSize, 
                long maxBodyAllowedSize, 
                String host,
                String requestHeaders)
        {   
            this.account = account;
            this.appConfig = AccountMatcher.resolveAppConfig(account);
                        
            this.lookupKey = lookupKey;
            if(requestInfo != null)
            {
                // Pass through the directory of the RequestInfo which may or may not be committed
                this.headerStore = new CacheFile( requestInfo.getDirectory(), maxBodyCacheSize, maxBodyAllowedSize, "hdr", requestInfo.isCommitted());
                this.bodyStore = new CacheFile( requestInfo.getDirectory(), maxBodyCacheSize, maxBodyAllowedSize, "bdy", requestInfo.isCommitted());
            
            }
            else
            {
                headerStore = null;
                bodyStore = null;
            }
            this.requestInfo = requestInfo;
            this.response = response;
            loadHashCode();  
            this.body = body;
            this.host = host;
          
            this.requestHeaders = requestHeaders;
            
            GlobalConfig globalConfig = MoboConfigInstance.get().getGlobal();
           
            // Runs during construction with isReadData false, so a new entry with uncommitted
            // request info may move its body data file right away.
            resolveDataFile(
                    lookupKey, 
                    account, 
                    globalConfig.getEnableDatafileContentDisposition(), 
                    false);

            // The request-header store exists only when Asserts reports debug mode and request
            // info is present.
            if (Asserts.isDebug() && requestInfo != null) 
            {
                this.requestHeaderStore = new CacheFile(requestInfo.getDirectory(), maxBodyCacheSize, maxBodyAllowedSize, "reqhdr", requestInfo.isCommitted());
            }
            else
            {
                this.requestHeaderStore = null;
            }
        }

        /**
         * Reads the HTTP response stored in requestInfo's header file; a parse or I/O failure
         * yields null rather than an exception, and loadHashCode then does nothing.
         */
        public static HttpResponse parseResponse(app.cache.file.CacheEntry requestInfo)
        {
            HttpResponse ret = null;
            
            try 
            {
                ret = new HttpResponse(requestInfo.getHeaderFile());
            } 
            catch (ParseException e) 
            {
                ret = null;
            } 
            catch (IOException e) 
            {
                ret = null;
            }
            
            return ret;
        }
        
        /**
         * Uses the builder's toString as the lookup key and keeps the builder only in debug mode
         * or with debug logging, so getDataFile returns null otherwise.
         */
        public CacheEntry(                
                Account2 account,
                CacheKeyBuilder dataFile, 
                app.cache.file.CacheEntry requestInfo, 
                ResponseBody body, 
                int maxBodyCacheSize, 
                long maxBodyAllowedSize, 
                String host,
                String requestHeaders)
        {
            this(
                    account,
                    dataFile.toString(), 
                    requestInfo, 
                    body, 
                    maxBodyCacheSize, 
                    maxBodyAllowedSize,
                    host,
                    requestHeaders);
                        
            if (Asserts.isDebug() || logger.isDebugEnabled()) 
            {
                // keep instance for debugging
                this.dataFile = dataFile;
            }

        }
    }
}
