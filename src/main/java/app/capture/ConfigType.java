package app.capture;

import static app.settings.Asserts.assertCondition;
import static app.settings.Asserts.assertWithMessage;

import com.velledex.common.config.CaptureRulesConfig;
import com.velledex.common.config.ConfigUpdateNotifierAPI;
import com.velledex.common.config.DnsCaptureConfig;
import com.velledex.common.config.DynamicIpCaptureRulesConfig;
import com.velledex.common.config.MoboConfigBase;
import com.velledex.common.config.OpenVpnOutsideProtocolConfig;
import com.velledex.common.config.OpenVpnServersConfig;
import com.velledex.common.config.OutsideProtocolConfig;
import com.velledex.utilities.exceptions.InvalidInputException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;
import com.velledex.utilities.paths.MoboPaths;

import app.activation.ObjectSerializer;
import app.settings.FileUtils;
import app.settings.SettingKey;
import app.settings.SettingsStore2;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Each constant holds the single in-memory config of its type. Constants are singletons, so this
 * is process-wide shared state.
 */
public enum ConfigType {
  CAPTURE_RULES("captureRules", CaptureRulesConfig.class),
  DNS_CAPTURE("dnsCapture", DnsCaptureConfig.class),
  OUTSIDE_PROTOCOL("outsideProtocol", OutsideProtocolConfig.class),
  OPENVPN_SERVERS("openVpnServers", OpenVpnServersConfig.class),
  /**
   * Has no file key, so it is never read from or written to disk. storeConfig also never keeps it
   * in memory, so getConfig always throws for it.
   */
  DYNAMIC_IP_CAPTURE_RULES(DynamicIpCaptureRulesConfig.class);
  
  public static final Logger logger = MoboLogger.INSTANCE.getLogger(ConfigType.class.getName());

  /**
   * One shared instance is thrown on every miss; its stack trace points to class initialisation,
   * not to the caller.
   */
  public static final NotFoundException NO_CONFIG = new NotFoundException("No config.");

  @SuppressWarnings("rawtypes") public final Class configClass;
  public MoboConfigBase config;
  public final String fileKey;

  /**
   * Set by init; applyCredentials, cloneWithoutSecrets and saveConfig fail with
   * NullPointerException before init has run.
   */
  public static SettingsStore2 settingsStore;
  public static ConfigUpdateNotifierAPI notifier;
  
  @SuppressWarnings("rawtypes") ConfigType(String fileName, Class configClass) {
    this.fileKey = fileName;
    this.configClass = configClass;
  }

  @SuppressWarnings("rawtypes") ConfigType(Class configClass) {
    
    this(null, configClass);
  }

  /**
   * Any simple name ending in OutsideProtocolConfig, such as OpenVpnOutsideProtocolConfig, maps to
   * OUTSIDE_PROTOCOL. This check runs first because those subclasses would not match exactly.
   * Other names must match exactly, or an exception is thrown.
   */
  public static ConfigType fromClass(Class<? extends Object> class1) {
    String name = class1.getSimpleName();
    if (name.endsWith(OutsideProtocolConfig.class.getSimpleName()))
      return OUTSIDE_PROTOCOL;

    for (ConfigType ct : values()) {
      if (ct.configClass.getSimpleName().equals(name))
        return ct;
    }

    throw new IllegalStateException("Unhandled class=" + name);
  }

  /**
   * A restored config must carry no credentials; they come back from the settings store, undoing
   * what cloneWithoutSecrets removed before writing.
   */
  public static void applyCredentials(Object config) {
    if (config instanceof OpenVpnOutsideProtocolConfig) {
      OpenVpnOutsideProtocolConfig ovpnOutConfig = (OpenVpnOutsideProtocolConfig) config;
      assertCondition(ovpnOutConfig.getUser() == null && ovpnOutConfig.getPass() == null);
      ovpnOutConfig.setUser(settingsStore.getStringValue(SettingKey.OUTSIDEPROTOCOL_USERNAME));
      ovpnOutConfig.setPass(settingsStore.getStringValue(SettingKey.OUTSIDEPROTOCOL_PASSWORD));
    }
  }
  
  /**
   * Stores the dependencies before loading, since loading needs the settings store for
   * credentials. Types that already hold a config are kept.
   */
  public static void init(SettingsStore2 store, ConfigUpdateNotifierAPI cuNotifier) {
    settingsStore = store;
    notifier = cuNotifier;
    for (ConfigType ct : values()) {
      ct.loadSavedConfig();
    }   
  }

  /**
   * The file key is used as a path looked up in the search directories. configClass is only used
   * for logging, and the cast is unchecked, so a wrong type fails at the caller's cast.
   */
  @SuppressWarnings("unchecked")
  public static <T> T restore(Class<T> configClass, String fileKey) throws IOException,
      NotFoundException, ClassNotFoundException {
    final String path = fileKey;
    if (!FileUtils.existsInSearchDirs(path)) {
      throw new NotFoundException("No file found for: " + path);
    }

    byte[] data = FileUtils.readBytesFromSearchDirs(path);
    try {
      return (T) ObjectSerializer.deserialize(data);
    } catch (InvalidInputException e) {
      logger.error("Unable to restore {} from {}, ignoring it", configClass.getSimpleName(), path);
      // Unreadable data is reported as not found, so callers treat it like a missing file.
      throw new NotFoundException(e);
    }
  }

  /**
   * Returns a copy of an OpenVPN outside protocol config with user and password cleared,
   * handing both to the settings store; other configs are returned as they are.
   */
  public static MoboConfigBase cloneWithoutSecrets(MoboConfigBase config)
      throws CloneNotSupportedException {
    
    // Other config types are returned as the same instance, not copied.
    MoboConfigBase strippedConfig = config;
    if (config instanceof OpenVpnOutsideProtocolConfig) {
      OpenVpnOutsideProtocolConfig ovpnOutConfig = (OpenVpnOutsideProtocolConfig) config;
      OpenVpnOutsideProtocolConfig clonedConfig =
          (OpenVpnOutsideProtocolConfig) ovpnOutConfig.clone();
      settingsStore.setStringValue(SettingKey.OUTSIDEPROTOCOL_USERNAME,
          ovpnOutConfig.getUser());
      // Credentials are cleared on the clone only; the in-memory original keeps them.
      clonedConfig.setUser(null);
      settingsStore.setStringValue(SettingKey.OUTSIDEPROTOCOL_PASSWORD,
          ovpnOutConfig.getPass());
      clonedConfig.setPass(null);
      strippedConfig = clonedConfig;
    }
    
    return strippedConfig;
  }
  
  /**
   * Creates the file if absent. On an IOException it triggers an assertion and returns false.
   */
  public static boolean writeFile(String fileKey, String path, byte[] data) {
    logger.warn("Storing file={}, bytes.length={}", fileKey, data.length);
    File f = new File(path);
    
    try {
      if (!f.exists()) 
        f.createNewFile();
      FileUtils.writeBytes(f, data);
      logger.warn("Successfully created {} file, bytes len={}", fileKey, data.length);
      return true;
      
    } catch (IOException e) {
      logger.error("Error writing file: " + fileKey, e);
      assertWithMessage(false, e.getMessage());
    }    
    return false;
  }
  
  /**
   * A null config makes cloneWithoutSecrets return null and deletes the file. A null fileKey skips
   * the disk but still notifies. Listeners get the original config, with credentials, and only if
   * saving succeeded.
   */
  public static void saveConfig(String fileKey, MoboConfigBase config) {
    MoboConfigBase strippedConfig = null;
    boolean saved = true;
    try {
      strippedConfig = cloneWithoutSecrets(config);
    } catch (CloneNotSupportedException e) {
      assertWithMessage(false, "Unable to clone config without secured settings, can't save config");
      return;
    }
    
    if (fileKey != null) {
      String path = getFilePath(fileKey);
      saved = false;
      if (strippedConfig != null) {
        byte[] bytes = ObjectSerializer.serialize(strippedConfig);
        saved = writeFile(fileKey, path, bytes);

      } else {
        try {
          if (!FileUtils.delete(new File(path))) throw new IOException("Can't delete " + path);
          saved = true;
        } catch (IOException e) {
          assertWithMessage(false, e.getMessage());
        }
      }        
    }
    
    if (saved) {
      notifier.notifyListeners(fileKey, config);
    } else {
      logger.error("Unable to save config: file={} {}", fileKey, strippedConfig);

    }
  }

  /**
   * Plain concatenation, so BIN_DIR must already end with a separator.
   */
  public static String getFilePath(String fileKey) {
    return MoboPaths.BIN_DIR + fileKey;
  }

  public MoboConfigBase getConfig() throws NotFoundException {
    if (config != null)
      return config;

    throw NO_CONFIG;
  }

  /**
   * Never throws. A missing file is logged at debug level and other failures at error level,
   * leaving config null.
   */
  public final void loadSavedConfig() {
    if (fileKey == null) // No file to save
      return;

    if (config != null) {
      logger.info("{} config already initialized", fileKey);
      return;
    }

    try {
      loadFromFile();
    } catch (NotFoundException e) {
      logger.debug("No saved {} config: {}", fileKey, e);
    } catch (IOException | ClassNotFoundException e) {
      logger.error("Unexpected error restoring config: " + fileKey, e);
    }
  }

  /**
   * Credentials are filled in before storing. saveToDisk is false, so loading neither rewrites the
   * file nor notifies listeners.
   */
  public final void loadFromFile() throws NotFoundException, IOException, ClassNotFoundException {
    @SuppressWarnings("unchecked") Object obj = restore(configClass, fileKey);
    applyCredentials(obj);
    storeConfig((MoboConfigBase) obj, false);
    logger.warn("Successfully read {} config from file, config={}", fileKey, obj);
  }

  public void setConfig(MoboConfigBase config2) {
    storeConfig(config2, true);
  }
  
  /**
   * An equal config is ignored unless saveToDisk is true; then it is always saved and listeners
   * notified, even if unchanged.
   */
  public final void storeConfig(MoboConfigBase config2, boolean saveToDisk) {
    if (config2 == null) {
      assertWithMessage(false, "config is NULL");
      return;
    }

    if (config == null || !config.equals(config2) || saveToDisk) {
      if (fileKey != null)
        config = config2;

      if (saveToDisk)
        saveConfig(fileKey, config2);
    }
  }
  
}
