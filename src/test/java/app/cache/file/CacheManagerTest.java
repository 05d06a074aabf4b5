package app.cache.file;

import static org.junit.Assert.assertEquals;

import app.account.Account2;
import app.cache.storage.CacheDirectories;
import app.cache.storage.CacheFile;

import com.velledex.common.config.ShippedConfig;
import com.velledex.utilities.paths.MoboPaths;

import dns.transport.HttpResponse;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A cache entry built over a previous body file. */
public class CacheManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** When the previous body cannot be moved to its new name, the entry keeps serving it. */
    @Test
    public void failedRenameKeepsTheCurrentDataFile() throws Exception {
        ShippedConfig.install(folder.getRoot());
        String cacheDir = MoboPaths.CACHE_DIR.getValue();
        MoboPaths.CACHE_DIR.setValue(folder.getRoot().getPath());
        try {
            assertKeepsCurrentDataFile();
        } finally {
            MoboPaths.CACHE_DIR.setValue(cacheDir);
        }
    }

    private void assertKeepsCurrentDataFile() throws Exception {
        Account2 account = new Account2(7);
        File acctDir = new File(CacheDirectories.getDirForAccount(account));
        acctDir.mkdirs();
        File oldFile = new File(acctDir, "old.body");
        Files.write(oldFile.toPath(), "hello".getBytes(StandardCharsets.US_ASCII));
        // the entry's own directory does not exist yet, so the previous body cannot be moved there
        File entryDir = new File(folder.getRoot(), "entry");
        CacheEntry requestInfo = new CacheEntry(new File(entryDir, "e.responseheaders"), oldFile, false);
        HttpResponse response = new HttpResponse(
                "HTTP/1.1 200 OK\r\nContent-Disposition: attachment; filename=\"report.pdf\"\r\nContent-Length: 0\r\n\r\n");

        CacheManager.CacheEntry entry = new CacheManager.CacheEntry(account, "key", requestInfo, response,
                new FileResponseBody(oldFile), 1, 2L, "http://example.com/report", null);

        ByteBuffer read = ByteBuffer.allocate(16);
        entry.body.readInto(read, 0);
        assertEquals("hello", new String(read.array(), 0, read.position(), StandardCharsets.US_ASCII));
        assertEquals(new CacheFile(entryDir.getPath(), 1, 2L, "bdy", false).getFile(), entry.getBodyStore().getFile());
        assertEquals(null, entry.getBodyStore().mapName);
    }
}
