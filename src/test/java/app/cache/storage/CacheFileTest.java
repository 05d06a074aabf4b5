package app.cache.storage;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/** Names of the files a cache entry writes before it is committed. */
public class CacheFileTest {

    @Test
    public void differentInstanceAndEntryIdsGetDifferentFiles() {
        assertNotEquals(new CacheFile("/cache", 0x1, 0x23L, "bdy", false).getFile(),
                new CacheFile("/cache", 0x12, 0x3L, "bdy", false).getFile());
    }
}
