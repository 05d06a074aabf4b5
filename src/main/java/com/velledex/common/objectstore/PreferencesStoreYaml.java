/*
 * Persists the global preferences as one YAML document in a single file, using SnakeYAML with
 * UTF-8 text. init writes a default object built from the config when the file is missing or
 * empty, so later load calls have something to parse. load, save and init all synchronize on one
 * private lock, so within one store instance a load cannot interleave with a save. Separate
 * instances pointing at the same path do not share that lock.
 */
package com.velledex.common.objectstore;

import com.velledex.common.config.GlobalConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.WifiSecurityHelper;
import app.io.StreamUtils;
import app.identity.ActualPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

/**
 * A persistent store for the global preferences object.
 *
 */
public class PreferencesStoreYaml implements PreferencesStoreAPI {
    private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PreferencesStoreYaml.class.getSimpleName());
    private final Yaml mapper;
    private final Object lock;
    private final File preferencesPath;

    public PreferencesStoreYaml(File path) {
        this.mapper = new Yaml();
        this.lock = new Object();
        this.preferencesPath = path;
    }

    public void init(GlobalConfig config) throws IOException {
        synchronized (lock) {
            // File.length() returns 0 for a missing file as well. An empty file is therefore
            // rebuilt with defaults, while a file with any content, even content that does not
            // parse, is left for load to read.
            if (!preferencesPath.exists() || preferencesPath.length() < 1) {
                LOGGER.warn("INIT prefs yaml. exists={} size={}", preferencesPath.exists(), preferencesPath.length());
                ActualPreferences prefs = new ActualPreferences(config);
                // save synchronizes on the same lock that init already holds; Java monitors are
                // reentrant, so this nested entry does not block.
                save(prefs);
            }
        }
    }

    /**
     * Reads the global preferences object from the YAML file.
     *
     * @return The global preferences object read from storage.
     * @throws IOException Thrown if the file cannot be read.
     */
    @Override
    public ActualPreferences load() throws IOException {
        synchronized (lock) {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(preferencesPath), WifiSecurityHelper.UTF8);
            try {
                return mapper.loadAs(reader, ActualPreferences.class);
            } finally {
                // Runs whether loadAs returns or throws, so a parse error does not leave the file
                // open.
                StreamUtils.closeQuietly(reader);
            }
        }
    }

    @Override
    public void save(ActualPreferences preferences) throws IOException {
        // Allow any saves (assuming they are legal), and overwrite previous copies.
        synchronized (lock) {
            // FileOutputStream truncates the file when it opens, so the previous YAML is gone
            // before the new text is written. try-with-resources closes the writer and flushes it
            // on every exit path.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(preferencesPath), WifiSecurityHelper.UTF8)) {
                // Tag.MAP makes the root a plain YAML map rather than a node tagged with a Java
                // class name. load supplies the type through loadAs instead.
                writer.write(mapper.dumpAs(
                        preferences,
                        Tag.MAP,
                        DumperOptions.FlowStyle.AUTO));
            }
        }
    }
}
