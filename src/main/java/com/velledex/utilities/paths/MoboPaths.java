package com.velledex.utilities.paths;

import java.io.File;

/**
 * The folders the app reads and writes: BIN_DIR holds the shipped files (the YMLs), USER_DIR the
 * files written at run time (logs, backups, downloads), CACHE_DIR the response cache, and the
 * database and shared preferences folders. They are set once at start (AppBootstrap); each value
 * ends with a separator so that a file name can be appended to it.
 */
public enum MoboPaths {
	BIN_DIR,
	USER_DIR,
	CACHE_DIR,
	DATABASE_DIR,
	SHARED_PREFS_DIR;

	private volatile String value;

	public String getValue() {
		return value;
	}

	public void setValue(String path) {
		if (path != null && !path.isEmpty() && !path.endsWith(File.separator)) {
			path = path + File.separator;
		}
		value = path;
	}

	/**
	 * The path, or "" while it is not set yet.
	 */
	@Override
	public String toString() {
		return value == null ? "" : value;
	}
}
