/*
 * Decodes an integer bitmask into cache-control booleans, testing each bit on its own so that any
 * combination can be set.
 */
package app.cache.file;

public class CacheControlFlags {

    public final boolean noStore;
    public final boolean mustRevalidate;
    public final boolean onlyIfCached;
    public final boolean noTransform;

    public CacheControlFlags(int flags) {
        noStore = (flags & 0x01) == 0x01;
        boolean noCache = (flags & 0x02) == 0x02;
        mustRevalidate = (flags & 0x04) == 0x04;
        onlyIfCached = (flags & 0x08) == 0x08;
        noTransform = (flags & 0x10) == 0x10;

    }

    public boolean isNoStore(){
        return noStore;
    }

    public boolean isMustRevalidate(){
        return mustRevalidate;
    }

    public boolean isOnlyIfCached() {
        return onlyIfCached;
    }

    /**
     * True if any of these three flags is set. For example, flags 0x10 sets only noTransform and
     * gives false, while 0x0C gives true.
     */
    public boolean isRestricted(){
        return noStore || mustRevalidate || onlyIfCached;
    }

}
