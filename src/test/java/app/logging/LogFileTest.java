package app.logging;

import static org.junit.Assert.assertTrue;

import com.velledex.logger.LoggerWrapper;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's log lines go to the rotating log file in the user folder's logs directory
 * under the app's own files.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void logLinesAreWrittenToTheUserLogFile() throws Exception {
        RuntimeEnvironment.getApplication();
        MoboLogger.INSTANCE.getLogger("LogFileTest").warn("log file probe line");
        // records are written on the loggers' one async thread, in order
        LoggerWrapper.asyncExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);

        File logs = new File(MoboPaths.USER_DIR.getValue(), "logs");
        File[] files = logs.listFiles((dir, name) -> name.startsWith("mobo-") && name.contains(".log") && !name.endsWith(".lck"));
        assertTrue(files != null && files.length > 0);
        boolean found = false;
        for (File f : files) {
            found |= new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("log file probe line");
        }
        assertTrue(found);
    }
}
