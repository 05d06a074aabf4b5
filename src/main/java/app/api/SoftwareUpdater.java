/*
 * Single-instance update checker for the installed client. checkForUpdate fetches the latest
 * version text for an owner from the download URL in settings and compares it with the version
 * read once at startup. If the fetched version is newer, it removes cached installer files whose
 * fetched text no longer matches; otherwise it clears the whole Temp/Acmeware folder under WINDIR.
 * Remote text comes from HttpUtils.fetchText, so redirects are followed and any status other than
 * 200 becomes an IOException. URL builders combine settings and global config into download,
 * upgrade and management-console addresses.
 */
package app.api;

import com.velledex.common.config.GlobalConfig;
import com.velledex.common.config.MoboConfigInstance;
import com.velledex.utilities.Platform;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingKey;
import app.settings.SettingsStore2;
import app.settings.StringUtils;
import app.settings.FileUtils;
import app.settings.Version;

import app.io.ReaderFactory;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.slf4j.Logger;

public enum SoftwareUpdater {
    INSTANCE;
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(SoftwareUpdater.class.getName());
    /**
     * These paths are built from the WINDIR environment variable when the enum class initializes.
     */
    public static final String tempDir = System.getenv("WINDIR") + "/Temp/Acmeware";
    public static final String installerPath = tempDir + "/acmeware-install.exe";
    public static final String msiPath;
    /**
     * Read once in the constructor; checkForUpdate compares against this value, not a fresh read.
     */
    public final Version currentVersion;

    static {
        // config file path, not used further
        String configPath = tempDir + "/acmeware_config.yml";
        msiPath = tempDir + "/acmeware.msi";
    }

    /**
     * The constructor calls this, so a version string that fails to parse surfaces as an error
     * when the enum is first initialized.
     */
    public static Version readCurrentVersion() {
        try {
            return new Version(Platform.getCurrentVersion());
        } catch (ParseException e) {
            throw new IllegalStateException("Unexpected error parsing version", e);
        }
    }

    SoftwareUpdater() {
        currentVersion = readCurrentVersion();
    }

    /**
     * Each of the two files is deleted when the text fetched for it differs, ignoring case, from
     * the text read from the file. A fetch failure gives an empty result, which is compared the
     * same way. Deletion failures are logged and do not stop the second check.
     */
    public final void deleteOutdatedDownloads(String ownerGuid, String latestVer, SettingsStore2 prefsVersion) {
        String md5ofMsi = fetchMsiMd5(ownerGuid, latestVer, prefsVersion);
        if (!md5ofMsi.equalsIgnoreCase(FileUtils.readFileText(msiPath))) {
            try {
                File latestDownload = new File(msiPath);
                if(!latestDownload.delete()){
                    logger.debug("Failed to delete msi file: {}", latestDownload);
                }
            } catch (Exception e) {
                logger.error("Unable to delete old download: " + msiPath, e);
            }
        }
        String mdf5 = fetchNsiMd5(ownerGuid, prefsVersion);
        if (!mdf5.equalsIgnoreCase(FileUtils.readFileText(installerPath))) {
            try {
                File latestDownload = new File(installerPath);
                if(!latestDownload.delete()) {
                    logger.warn("Failed to delete: {}", latestDownload);
                }
            } catch (Exception e) {
                logger.error("Unable to delete old download: " + installerPath, e);
            }
        }
    }

    public Version fetchLatestVersion(String downloadUrl) throws ParseException, IOException {
        logger.warn("SoftwareUpdate: getLatest url: {}", downloadUrl);
        String latestText = HttpUtils.fetchText(downloadUrl);
        // The whole response body is parsed as the version string.
        return new Version(latestText);
    }

    public Version fetchLatestVersionForOwner(String ownerGuid, SettingsStore2 prefs) throws IOException, ParseException, NotFoundException {
        logger.info("SoftwareUpdate: getLatest ownerGuid: {}", ownerGuid);
        return fetchLatestVersion(buildDownloadUrl(ownerGuid, prefs));
    }

    public String getDownloadUrl(String ownerGuid, SettingsStore2 prefs) {
        // Returns the DOWNLOAD_URL setting as stored.
        return prefs.getStringValue(SettingKey.DOWNLOAD_URL);
    }

    public String fetchMsiMd5(String ownerGuid, String latestVer, SettingsStore2 prefs) {
        String result = "";
        try {
            // The MSI text comes from the download URL plus /msi/ and the version, so version
            // 5.3.1 gives a path ending in msi/5.3.1.
            result = HttpUtils.fetchText(SoftwareUpdater.INSTANCE.getDownloadUrl(ownerGuid, prefs) + "/msi/" + latestVer);
        } catch (IOException e) {
            logger.error("Error fetching md5 for msi", e);
        }
        return result;
    }

    public String fetchNsiMd5(String ownerGuid, SettingsStore2 prefs) {
        String result = "";
        try {
            // The installer text is fetched from the download URL itself, with nothing appended.
            result = HttpUtils.fetchText(SoftwareUpdater.INSTANCE.getDownloadUrl(ownerGuid, prefs));
        } catch (IOException e) {
            logger.error("Error fetching md5 for nsi", e);
        }
        return result;
    }

    /**
     * A missing trailing slash is added: a base ending in upgrade with owner g1 gives upgrade/g1,
     * and a base already ending in / gets no second one.
     */
    public String buildUpgradeUrl(String ownerGuid) throws NotFoundException {
        String upgradeUrl = MoboConfigInstance.get().getGlobal().getUpgradeDownloadUrl();
        if (!upgradeUrl.endsWith("/")) {
            upgradeUrl += "/";
        }
        return upgradeUrl + ownerGuid;
    }

    /**
     * No slash is inserted here: the stored URL is joined directly with ver/ and the owner GUID.
     * An empty setting throws NotFoundException before any request is made.
     */
    public String buildDownloadUrl(String ownerGuid, SettingsStore2 prefs) throws NotFoundException {
        logger.info("SoftwareUpdate: downloadURL: {}", prefs.getStringValue(SettingKey.DOWNLOAD_URL));
        String upgradeUrl = prefs.getStringValue(SettingKey.DOWNLOAD_URL);
        if (StringUtils.isEmptyString(upgradeUrl)) {
            throw new NotFoundException("no download URL");
        }
        return upgradeUrl + "ver/" + ownerGuid;
    }

    public String buildManagementConsoleUrl(String path, SettingsStore2 prefs) {
        GlobalConfig global = MoboConfigInstance.get().getGlobal();
        // useSSL chooses both the scheme and the port, https with the SSL port or http with the
        // plain one; the host comes from the MMC_ADDRESS setting.
        return (global.getUseSSL() ? "https://" : "http://") + prefs.getStringValue(SettingKey.MMC_ADDRESS) + ":" +
                (global.getUseSSL() ? global.getManagementConsoleSSLPort() : global.getManagementConsolePort()) +
                "/resourceGroupProperty/yamlFile/" + path;
    }

    /**
     * Returns true only when the fetched version is greater than currentVersion. An equal or older
     * version triggers the recursive cleanup, whose failures are logged, not thrown. Fetch and
     * parse errors propagate to the caller.
     */
    public final boolean checkForUpdate(String ownerGuid, ReaderFactory readerFactory, SettingsStore2 prefs) throws
            IOException, ParseException, NotFoundException {
        final Logger logger = SoftwareUpdater.logger;
        logger.info("Checking for new version...");
        final Version latestVersion = fetchLatestVersionForOwner(ownerGuid, prefs);
        final boolean hasNewerADL = latestVersion.isGreaterThan(currentVersion);
        logger.info("Version: current=" + currentVersion + " latest=" + latestVersion + " isNew=" + hasNewerADL);
        if (hasNewerADL) {
            logger.warn("New version available: " + latestVersion);
            deleteOutdatedDownloads(ownerGuid, latestVersion.toString(), prefs);
        } else {
            logger.warn("Current acmeware version is equal to or newer than server, cleaning WINDIR/Temp/Acmeware.");
            try {
                // This is the same folder as tempDir, rebuilt from WINDIR.
                FileUtils.deleteRecursively(System.getenv("WINDIR") + "/Temp/Acmeware", false, readerFactory);
            } catch (Exception e) {
                logger.error("Implementation version", e);
            }
        }
        return hasNewerADL;
    }
}
