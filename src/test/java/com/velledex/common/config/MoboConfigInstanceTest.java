package com.velledex.common.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.velledex.utilities.paths.MoboPaths;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped YML set is merged in its order, parsed into MoboConfig/GlobalConfig, and
 * replaced at run time by applyYaml, which puts the old file back when the new one is bad.
 */
public class MoboConfigInstanceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        ShippedConfig.install(tmp.getRoot());
    }

    @Test
    public void mergesAndParsesTheShippedSet() {
        MoboConfig config = MoboConfigInstance.get();
        GlobalConfig global = config.getGlobal();

        // partner file, app file and OS files all reach the merged config over the base
        assertEquals("00000000-0000-0000-0000-000000000001", global.getManagementConsoleOwnerGuid());
        assertTrue(global.getMenuConfig().isHideWebsite());
        assertTrue(global.getOpenWifiDetectionConfig().isEnabled());
        assertEquals("#1565C0", global.getBrandingConfig().getMainColorHex());
        // base keys that no later file touches stay
        assertEquals("standard", global.getDns().getDefaultEntry());
        assertTrue(global.getDns().getEnabledConfigs().containsKey("family"));
        // localization file
        assertEquals("OK", LocalizedTextConfig.get(LocalizedTextConfig.CustomizableStrings.promptButtonOK.name()));
        assertArrayEquals(new String[] {"1", "3", "7"},
                LocalizedTextConfig.getArray(LocalizedTextConfig.CustomizableStrings.dataSavingsLevelValues.name()));
        assertEquals("generic", config.getDefaultApp().getName());
        assertTrue(new File(MoboPaths.BIN_DIR + "mobo_config_merged.yml").exists());
    }

    @Test
    public void applyYamlReplacesTheConfigAndRestoresAfterABadFile() throws IOException {
        MoboConfigInstance.get();
        ShippedConfig.ageMergedFile();

        String good = "global:\n  managementConsoleOwnerGuid: 00000000-0000-0000-0000-000000000002\n";
        assertTrue(MoboConfigInstance.applyYaml(good.getBytes(StandardCharsets.UTF_8)));
        assertEquals("00000000-0000-0000-0000-000000000002",
                MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid());

        ShippedConfig.ageMergedFile();
        // the old management console address setting is refused by GlobalConfig.validate()
        String bad = "global:\n  managementConsoleAddress: localhost\n";
        try {
            MoboConfigInstance.applyYaml(bad.getBytes(StandardCharsets.UTF_8));
            fail("a config that does not validate must be refused");
        } catch (IOException expected) {
            // the previous file is back and the config built from it is active
        }
        assertEquals("00000000-0000-0000-0000-000000000002",
                MoboConfigInstance.get().getGlobal().getManagementConsoleOwnerGuid());
        String partnerFile = new String(Files.readAllBytes(new File(MoboPaths.BIN_DIR + "mobo_config.yml").toPath()),
                StandardCharsets.UTF_8);
        assertEquals(good, partnerFile);
    }
}
