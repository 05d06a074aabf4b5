package app.logging;

import static org.junit.Assert.assertTrue;

import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.slf4j.Logger;

/**
 * The app's log lines go to the rotating log file in the user folder's logs folder, the folder
 * that problem reports collect.
 */
@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    @Test
    public void logLinesReachTheUserFolder() throws Exception {
        RuntimeEnvironment.getApplication();
        File logs = new File(MoboPaths.USER_DIR.getValue(), "logs");
        Logger logger = MoboLogger.INSTANCE.getLogger(LogFileTest.class.getSimpleName());
        String line = "log line " + System.nanoTime();

        logger.warn(line);

        assertTrue(logs + " holds " + line, waitForLine(logs, line));
    }

    /** Loggers write asynchronously: waits up to ten seconds for the line to reach a file. */
    public static boolean waitForLine(File folder, String line) throws Exception {
        for (int i = 0; i < 100; i++) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith("mobo-") && !file.getName().endsWith(".lck")
                            && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(line)) {
                        return true;
                    }
                }
            }
            Thread.sleep(100);
        }
        return false;
    }
}
