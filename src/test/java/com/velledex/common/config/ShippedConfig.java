package com.velledex.common.config;

import app.logging.JavaLogBackend;

import com.velledex.utilities.Platform;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Sets the program up the way the app does before it reads its config: Android platform, the
 * logging backend, the shipped YML set (src/main/assets) in the bin folder, an empty user folder,
 * and the parser factory.
 */
public final class ShippedConfig {
    private static boolean loggerReady;

    private ShippedConfig() {
    }

    public static synchronized void install(File root) throws IOException {
        if (!loggerReady) {
            Platform.setUnitTest(true);
            if (!Platform.isOS(Platform.OperatingSystem.ANDROID)) {
                Platform.setOs(Platform.OperatingSystem.ANDROID);
            }
            MoboLogger.INSTANCE.initLogger(new JavaLogBackend());
            loggerReady = true;
        }
        File bin = new File(root, "bin");
        File user = new File(root, "user");
        bin.mkdirs();
        user.mkdirs();
        File[] ymls = new File("src/main/assets").listFiles((dir, name) -> name.endsWith(".yml"));
        for (File yml : ymls) {
            Files.copy(yml.toPath(), new File(bin, yml.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        MoboPaths.BIN_DIR.setValue(bin.getAbsolutePath());
        MoboPaths.USER_DIR.setValue(user.getAbsolutePath());
        MoboConfigInstance.reset();
        MoboConfigInstance.setConfigParserFactory(new MoboConfigParserFactoryImpl());
    }

    /**
     * Puts the merged file in the past, so that a YML written now counts as newer (file times
     * may have a coarse resolution).
     */
    public static void ageMergedFile() {
        File merged = MoboConfigInstance.getMergedYmlFile("mobo_config_merged.yml");
        merged.setLastModified(System.currentTimeMillis() - 60_000);
    }
}
