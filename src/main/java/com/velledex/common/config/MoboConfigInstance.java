/*
 * Builds, caches and reloads one process-wide MoboConfig. It merges several YML files, each found
 * in the user or bin directory, into one merged YML, then parses and validates it through the
 * factory given to setConfigParserFactory. get() calls createMoboConfig, which calls create()
 * under OBJ_LOCK. create() runs doMerge, which rebuilds the merged file only when it is missing or
 * older than an input, and then parses it. applyYaml backs up the current file, writes the new
 * partner file and calls reload(), which swaps the cached config and then calls the registered
 * callbacks outside the lock. The factory must be set before the first get().
 */
package com.velledex.common.config;

import com.velledex.utilities.Constants;
import com.velledex.utilities.Platform;
import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.paths.MoboPaths;

import app.settings.Asserts;
import com.google.common.collect.ObjectArrays;
import app.settings.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton instance holding the config merged from the base mobo_config and
 * override mobo_config
 */
public class MoboConfigInstance {
	private static final Logger LOGGER = Logger.getLogger("MoboConfig");
	private static final boolean CREATE_ASYNC = false;

    /**
     * Absolute path of the merged YML last used by create(). It is null until then and again after
     * reset().
     */
    private static String filePath = null;

	private static MoboConfigParserFactory configParserFactory;
	/**
	 * The cached config. A null value makes get() build it. reload() clears it and puts the old
	 * one back if rebuilding fails.
	 */
	public static volatile MoboConfig config = null;
	/**
	 * The error from the last failed creation. get() rethrows it wrapped once and then clears it,
	 * so the next get() tries creation again.
	 */
	private static volatile IllegalStateException createException;
	/**
	 * Monitor that guards config, createException, filePath and callbacks. Creation also calls
	 * notifyAll on it to wake waiters.
	 */
	private static final Object OBJ_LOCK = new Object();
	
	/**
	 * Listeners called with the new config after each successful reload(). Because this is a
	 * HashSet, registering the same listener twice keeps only one entry.
	 */
	private static Set<SimpleCallbackAPI<MoboConfig>> callbacks = new HashSet<SimpleCallbackAPI<MoboConfig>>();

	/**
	 * The backup is made first so that every later failure can restore from it. A failed backup
	 * aborts before anything is written. The method returns true only on success, and every
	 * failure throws IOException.
	 */
	public static boolean applyYaml(byte[] yml) throws IOException {
		LOGGER.info("Applying new partner YML data, bytes=" + yml.length);
		File backupYml = null;
		try {
			backupYml = backupYamlFile();
		} catch (IOException ex) {
			String msg = "Unable to backup partner YML file: " + ex.getMessage();
			LOGGER.log(Level.WARNING, msg, ex);
			throw new IOException(msg, ex);
		}

		// The write goes to the bin dir first and falls back to the user dir if that fails.
		// getConfigFile later picks the user copy when it is at least as new as the bin copy.
		File newYml = new File(MoboPaths.BIN_DIR + getName());
		try {
			FileUtils.writeBytes(newYml, yml);
		} catch (IOException ex) {
			try {
				newYml = new File(MoboPaths.USER_DIR + getName());
				LOGGER.warning("Unable to overwrite partner yaml file, retrying to" + newYml + " cause=" + ex.getMessage());
				FileUtils.writeBytes(newYml, yml);
			} catch (FileNotFoundException notFound) {
				String msg = "Error overwriting partner YML file: path=" + newYml.getAbsolutePath() + ", err="
						+ notFound.getMessage();
				LOGGER.log(Level.SEVERE, msg);
				throw new IOException(msg, notFound);
			} catch (IOException errorWrite) {
				String msg = "Error overwriting partner yml file, restoring it: path=" + newYml.getAbsolutePath() + ", err="
						+ errorWrite.getMessage();
				LOGGER.log(Level.SEVERE, msg, errorWrite);

				restoreYamlFile(backupYml);
				throw new IOException(msg, errorWrite);
			}
		}

		// If the new YML fails to parse or validate, the backup is copied back and reloaded so the
		// previous settings are live again, and then the error is rethrown as IOException.
		try {
			reload();
			LOGGER.info("Successfully loaded new partner YML configuration");
			return true;
		} catch (RuntimeException ex) {
			String msg = "Error loading new partner YML: " + ex.getMessage();
			LOGGER.log(Level.WARNING, msg, ex);

			restoreYamlFile(backupYml);
			reload();
			throw new IOException(msg, ex);
		}
	}

	/**
	 * Makes backup of mobo_config.yml to a temp file in the {@link MoboPaths#USER_DIR} directory
	 */
	public static File backupYamlFile() throws IOException {
		// createTempFile picks a unique name in USER_DIR, so repeated backups never collide.
		File destination = File.createTempFile("mobo_config", ".yml", new File(MoboPaths.USER_DIR.toString()));
		FileUtils.copyFile(new File(MoboPaths.BIN_DIR + getName()), destination);
		return destination;
	}

	/**
	 * Merges the given YMLs, then loads and validates the merged config.
	 * 
	 * @param ymlFileNames from <i>lowest priority to highest priority</i>
	 * @param packetTunnel selects which merged file name is used
	 */
	public static MoboConfig create(String[] ymlFileNames, boolean packetTunnel) throws IllegalStateException {
		// doMerge reads the last element as the partner file, so at least one name is needed.
		if (ymlFileNames == null || ymlFileNames.length == 0) {
			throw new IllegalStateException("No YMLs to merge");
		}

		// packetTunnel only selects the merged file name. The inputs themselves come from
		// ymlFileNames.
		String mergedYmlFileName = Constants.getMergedYmlFileName(packetTunnel);
		doMerge(mergedYmlFileName, ymlFileNames);

		File mergedYml = getMergedYmlFile(mergedYmlFileName);
		// filePath is set before parsing, so getFilePath() reports this merged file even if the
		// parsing below fails.
		filePath = mergedYml.getAbsolutePath();
		LOGGER.warning("Merged config file path={}" + filePath);

		MoboConfig mobopConfig;
		try {
			// Each call builds a fresh parser from the factory. Any error from parsing or
			// validate() is wrapped as IllegalStateException, which is the type createMoboConfig
			// catches.
			mobopConfig = getConfigParserFactory().create().loadMoboConfig(mergedYml.getAbsolutePath());
			LOGGER.warning("Loaded configuration: " + mergedYml.getAbsolutePath());
			mobopConfig.validate();
		} catch (Exception e) {
			throw new IllegalStateException(
					"Merged configuration file error: File=" + mergedYml.getAbsolutePath() + ", error=" + e.getMessage(), e);
		}

		return mobopConfig;
	}

	/**
	 * The null check is made under the lock, so only the first caller builds the config and later
	 * callers return at once.
	 */
	private static void createMoboConfig(){
		synchronized (OBJ_LOCK) {
			if (config == null) {
                String[] ymlFileNamesInMergeOrder =
                        Constants.getYmlsFileNamesInMergeOrder(Platform.isPacketTunnel());
                createMoboConfig(ymlFileNamesInMergeOrder);
            }
		}
	}

	/**
	 * Rebuilds the merged file only when it is missing or some existing input is newer than it.
	 * Otherwise the existing merged file is reused untouched.
	 */
	private static void doMerge(String mergedYmlFileName, String[] ymlFileNames) {
		File mergedYml = getMergedYmlFile(mergedYmlFileName);
		boolean existsMerged = mergedYml.exists();
		// The last name has the highest priority and is treated as the partner file. With only one
		// name, existsPartner is false and no merge runs.
		File partnerYml = getConfigFile(ymlFileNames[ymlFileNames.length - 1]);
		boolean existsPartner = ymlFileNames.length > 1 && partnerYml.exists();

		boolean newYmlFound = false;
		for (String n : ymlFileNames) {
			File yml = getConfigFile(n);
			if (yml.exists()) {
				// File.lastModified() is 0 for a missing merged file, so every existing input then
				// counts as new. Example: merged at t=100, base at t=90 and partner at t=120 makes
				// newYmlFound true.
				newYmlFound |= mergedYml.lastModified() < yml.lastModified();
			}
		}

		if (existsMerged && !newYmlFound) {
			LOGGER.warning("create() Already merged YML file found and no new base and/or partner YML found");
			return;
		}

		LOGGER.warning("create() Missing merged YML file=" + !mergedYml.exists() + ", or has a new YML=" + newYmlFound);

		File merged;
		if (existsPartner) {
			LOGGER.log(Level.INFO, "create() Merging multiple YMLs");
			try {
				// Inputs are collected in priority order. A missing optional input is skipped, and
				// a missing required one aborts with IllegalStateException.
				String[] configFiles = new String[0];
				for (String n : ymlFileNames) {
					File f = getConfigFile(n);
					if (f.exists()) {
						configFiles = ObjectArrays.concat(configFiles, f.getAbsolutePath());
					} else if (isRequiredYml(n)) {
						throw new IllegalStateException("create() Required YML file is missing=" + n);
					}
				}

				// The merger writes a temp file, and only this branch deletes it at the end.
				merged = getConfigParserFactory().getYmlMerger().mergeToFile("mobo_config_merged_temp.yml", configFiles);
			} catch (IOException ex) {
				LOGGER.log(Level.SEVERE, "create() IOException. Could not merge YMLs with file names={}", (Object[]) ymlFileNames);
				throw new IllegalStateException("create() Could not merge YMLs, error=" + ex.getMessage(), ex);
			}
		} else {
			LOGGER.log(Level.INFO, "create() Using single YML, no merge needed, because no other YMLs found at: "
					+ partnerYml.getAbsolutePath());
			// Without a partner, the first name's resolved file is copied unchanged as the merged
			// file.
			merged = getConfigFile(ymlFileNames[0]);
		}

		// The copy goes to the bin dir and falls back to the user dir. The fallback copy has just
		// been written, so getMergedYmlFile prefers it over an older bin copy on the next read.
		File toMergeYmlFile = new File(MoboPaths.BIN_DIR + File.separator + mergedYml.getName());
		try {
			FileUtils.copyFile(merged, toMergeYmlFile);
		} catch (IOException ex) {
			try {
				toMergeYmlFile = new File(MoboPaths.USER_DIR + File.separator + toMergeYmlFile.getName());
				LOGGER.warning(
						"Unable to write merged yaml file, retrying to " + toMergeYmlFile.getAbsolutePath() + ", cause=" + ex.getMessage());
				FileUtils.copyFile(merged, toMergeYmlFile);
			} catch (FileNotFoundException notFound) {
				String msg = "Error writing merged YML file: path=" + toMergeYmlFile.getAbsolutePath() + ", err="
						+ notFound.getMessage();
				LOGGER.severe(msg);
				throw new IllegalStateException(msg, notFound);
			} catch (IOException errorWrite) {
				String msg = "Error writing merged yml file, restoring it: path=" + toMergeYmlFile.getAbsolutePath() + ", err="
						+ errorWrite.getMessage();
				LOGGER.log(Level.SEVERE, msg, errorWrite);
				throw new IllegalStateException(msg, errorWrite);
			}
		}

		// Delete the temp file
		if (existsPartner) {
			// In the single-file branch, merged is the source YML itself, so it must not be
			// deleted there.
			FileUtils.delete(merged);
		}
	}

	/**
	 * Get the merged MoboConfig, creating it if needed.
	 * <p>
	 * WARNING: This blocks until the config has been created or its creation
	 * has failed.
	 * 
	 * @param api if not null, registered to be called after each call to
	 *            MoboConfig#reload()
	 */
	public static MoboConfig get(final SimpleCallbackAPI<MoboConfig> api) throws IllegalStateException {

			// createMoboConfig runs creation on this thread and re-enters the same lock. When it
			// returns, config or createException is already set, so the wait loop normally falls
			// straight through.
			synchronized (OBJ_LOCK) {
				createMoboConfig();

				while (config == null && createException == null) {
					try {
						OBJ_LOCK.wait();
					} catch (InterruptedException ex) {
						// An interrupt is reported through Asserts, and the loop keeps waiting
						// while both fields are still null.
						Asserts.assertWithMessage(false, "Error waiting for MoboConfigInstance to instantiate: " + ex.getMessage());
					}
				}

				if (createException != null) {
					// The error is wrapped and then cleared, so only one caller sees a given
					// failure.
					IllegalStateException rethrow = new IllegalStateException(createException);
					createException = null;
					throw rethrow;
				}
				
				// The listener is registered only after a successful get, so a call that throws
				// registers nothing.
				if(api != null) {
					callbacks.add(api);
				}
				return config;
			}
	}

	/**
	 * Same as get(null), so no listener is registered.
	 */
	public static MoboConfig get() throws IllegalStateException {
		return get(null);
	}

	/**
	 * Returns the user-dir copy if it exists and is at least as new as the bin-dir copy, otherwise
	 * the bin-dir copy. If neither exists, it returns the bare name relative to the working
	 * directory, and that file may not exist either. Example: user copy at t=200 and bin copy at
	 * t=150 returns the user copy.
	 */
	private static File getConfigFile(String yml) throws IllegalStateException {

		final File file = new File(MoboPaths.USER_DIR + yml);
		File f;
		if (file.exists()) {
			f = new File(MoboPaths.BIN_DIR + yml);

			// If the file in the user dir is older than the one in the bin
			// dir, use the bin dir one instead.
			if (file.lastModified() < f.lastModified()) {
				LOGGER.info("getConfigFilePath(" + yml + ") Config file in user dir is out of date, ignoring it: " + file.getAbsolutePath());
			} else {
				LOGGER.info("getConfigFilePath(" + yml + ") Config file in user dir is most recent, using it: " + file.getAbsolutePath());
				f = file;
			}
		} else {
			f = new File(MoboPaths.BIN_DIR + yml);
			if (!f.exists()) {
				f = new File(yml);
			}
		}

		LOGGER.info("getConfigFile(" + yml + ") Config file path=" + f.getAbsolutePath());
		return f;
	}

	/**
	 * Throws IllegalStateException when no factory has been set. create() and doMerge pass it on
	 * with that same type.
	 */
	private static MoboConfigParserFactory getConfigParserFactory() {
		if (configParserFactory == null) {
			throw new IllegalStateException(
					"MoboConfigInstance must be provided a MoboConfigParserFactory via setConfigParserFactory() before calling get()");
		}
		return configParserFactory;
	}

	public static String getFilePath() {
		return filePath;
	}

	/**
	 * 
	 * @param ymlName the base name of the yaml file. E.g. "mobo_config.yml"
	 * @return the file in the bin dir if it exists and is not older than the one in the user dir, otherwise the one in the user dir
	 */
	public static File getMergedYmlFile(String ymlName) {
		File merged = new File(MoboPaths.BIN_DIR + File.separator + ymlName);
		File userMerged = new File(MoboPaths.USER_DIR + File.separator + ymlName);
		// On a tie the bin copy wins. A missing bin copy always selects the user copy, even if the
		// user copy is missing too.
		if (!merged.exists() || userMerged.lastModified() > merged.lastModified()) {
			merged = userMerged;
		}
		return merged;
	}

	public static String getName() {
		return "mobo_config.yml";
	}

	private static boolean isRequiredYml(String n) {
		for (String r : Constants.getRequiredYmls()) {
			if (r.equals(n)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reloads the config. If it fails to reload, the old config stays active.
	 * 
	 * @return the config that was active before the reload
	 * @throws RuntimeException on any error re-reading the config file. that
	 *                          indicates the config file has a problem
	 */
	public static MoboConfig reload() throws RuntimeException {
		// The config is cleared and rebuilt under the lock. The callbacks are copied while locked
		// and called after the lock is released, so a callback can register or unregister without
		// disturbing this loop.
		List<SimpleCallbackAPI<MoboConfig>> callbackList = new ArrayList<SimpleCallbackAPI<MoboConfig>>();
		MoboConfig oldConfig=null;
		MoboConfig newConfig;
		synchronized (OBJ_LOCK) {
			oldConfig = config;
			config = null;
			try {
				// With config cleared, get() rebuilds it from disk, which runs doMerge again.
				newConfig = get();
			} catch (RuntimeException ex) {
				//if fails to reload, the old config stays active
				LOGGER.severe("Error reloading config, restoring: " + ex.getMessage());
				config = oldConfig;
				throw ex;
			}
			callbackList.addAll(callbacks);
		}
		
		for(SimpleCallbackAPI<MoboConfig> callback : callbackList) {
			// A callback that throws stops the remaining callbacks and propagates. The new config
			// stays installed. The return value is the previous config, which is null if none was
			// loaded before.
			callback.callback(newConfig);
		}
		
		return oldConfig;
	}

	/**
	 * createException and the parser factory are left as they are.
	 */
	public static void reset() {
		synchronized (OBJ_LOCK) {
			filePath = null;
			config = null;
			callbacks.clear();
		}
	}

	/**
	 * The backup is copied into the bin dir only. A failure is logged and swallowed, so the caller
	 * still throws its original error.
	 */
	public static void restoreYamlFile(File source) {
		File newYml = new File(MoboPaths.BIN_DIR + MoboConfigInstance.getName());
		try {
			FileUtils.copyFile(source, newYml);
		} catch (IOException ex) {
			LOGGER.log(Level.SEVERE, "Unable to restore yaml file: from=" + source.getAbsolutePath() + ", to=" + newYml.getAbsolutePath(),
					ex);
		}
	}

	/**
	 * Sets the factory used to create the config parser and the YML merger. It
	 * must be set before calling get().
	 */
	public static void setConfigParserFactory(MoboConfigParserFactory configParserFactory) {
		MoboConfigInstance.configParserFactory = configParserFactory;
	}

	public static void setMoboConfig(MoboConfig config) {
		// Allowed only on the unit-test platform. It skips locking and creation.
		Asserts.assertCondition(Platform.isUnitTest());
		MoboConfigInstance.config = config;
	}

	public static void unregister(SimpleCallbackAPI<MoboConfig> api) {
			synchronized (OBJ_LOCK) {
				callbacks.remove(api);
			}
	}

	
    public static void createMoboConfig(final String[] ymlFileNamesInMergeOrder) {
    	System.out.println("**** merging " + Arrays.toString(ymlFileNamesInMergeOrder) + " ****");
		synchronized (OBJ_LOCK) {
			if (config == null) {
				// The Runnable is invoked directly with run(), so creation happens on the calling
				// thread while OBJ_LOCK is held.
				new Runnable() {
					@Override
					public void run() {
						synchronized (OBJ_LOCK) {
							final boolean packetTunnel = Platform.isPacketTunnel();
							// On Apple UI, the packet-tunnel merged config is also built first.
							// Its result is discarded and its failures are only logged, so only
							// the main config's failure reaches get().
							if (Platform.isAppleUI()) {
								//create packet_tunnel config on the side
								try {
									create(Constants.getYmlsFileNamesInMergeOrder(true), true);
								} catch (IllegalStateException ex) {
									LOGGER.log(Level.WARNING, "Create packet_tunnel MoboConfig IllegalStateException", ex);
								}
							}
							
							try{
								config = create(ymlFileNamesInMergeOrder, packetTunnel);
							}
							catch (IllegalStateException ex){
								// On failure config stays null and this error is recorded.
								// notifyAll below runs in both cases and wakes threads waiting in
								// get().
								createException = ex;
								LOGGER.log(Level.WARNING, "Create MoboConfig async IllegalStateException", ex);
							}
							OBJ_LOCK.notifyAll();
						}
					}
				}.run();

			}
		}
	}

}
