/*
 * Names and removes one data file per instance under an account's pending_write cache directory.
 * getDataFilePath builds the file name from a hash of a random per-instance id, uid and oid, and
 * creates the directory first. deleteDataFile resolves that same path and removes the file if it
 * exists. purgeAccount hands the whole pending_write directory to CacheDirectories.purgeDir.
 * Equality and hashing rest on the random id, so two instances with equal uid and oid are still
 * distinct.
 */
package app.cache.storage;

import com.velledex.utilities.logging.MoboLogger;

import app.core.util.lang.HashBuilder;
import app.io.ReaderFactory;
import app.billing.product.EventLogger;
import app.billing.product.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

import org.slf4j.Logger;

public class AccountDataFile implements Serializable, Cloneable {
	public final static Logger LOGGER = MoboLogger.INSTANCE.getLogger(AccountDataFile.class.getName());
	public final static EventLogger log = LoggerFactory.getLogger(AccountDataFile.class);

	/**
	 * Set once per constructed instance. clone copies it, so a clone is equal to its source and
	 * maps to the same file path.
	 */
	public final int uniqueId = UUID.randomUUID().hashCode();

	public int uid;
	public int oid;

	public AccountDataFile(int uid, int oid) {
		this.uid = uid;
		this.oid = oid;
	}

	public static String getPendingWriteDir(int accountId) {
		// getAccountDir ends without a separator, so the suffix joins directly: account 5 gives
		// "<root>/acct5pending_write".
		return CacheDirectories.getAccountDir(accountId) + "pending_write";
	}

	public static int purgeAccount(int accountId, boolean runInline, ReaderFactory readerFactory)
			throws IllegalAccessException {
		// Passes through the purgeDir result: the deleted count when runInline, -1 when scheduled,
		// and 0 when the directory does not exist.
		int nDeleted = CacheDirectories.purgeDir(new File(getPendingWriteDir(accountId)), accountId, runInline,
				readerFactory);

		return nDeleted;
	}

	public void deleteDataFile() {
		try {
			// If the directory cannot be created, getDataFilePath throws IOException, which is
			// caught below and only logged.
			String strDataFileName = getDataFilePath();
			File oDataFile = new File(strDataFileName);
			if (oDataFile.exists()) {
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Deleting account data file: " + strDataFileName);
				// A failed delete is only warned about, and the "Deleted" debug line is still
				// written afterwards.
				if (!oDataFile.delete())
					LOGGER.warn("Unable to delete file: " + strDataFileName);
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Deleted account data file: " + strDataFileName);
			}
		} catch (IOException e) {
			LOGGER.warn("AccountDataFile.cleanup", e);
		}
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reachable, because the class implements Cloneable.
			throw new AssertionError();
		}
	}

	/**
	 * Creates the pending-write directory as a side effect; the name joins the directory and hash
	 * with the platform file separator.
	 */
	public String getDataFilePath() throws IOException {
		StringBuilder result = new StringBuilder();

		// Mixing in uniqueId makes the name differ per instance, even between instances with the
		// same uid and oid.
		HashBuilder hb = new HashBuilder(17, 37);
		hb.append(uniqueId);
		hb.append(this.uid);
		hb.append(this.oid);

		// The directory is chosen by oid, not uid.
		result.append(getPendingWriteDir(this.oid));
		File f = new File(result.toString());
		// mkdirs returns false when the directory already exists, so the exists check separates
		// that case from a real failure.
		if (!f.mkdirs() && !f.exists()) {
			LOGGER.error("getAccountDataFileName: unable to create directory " + result);
			log.logInfo("getAccountDataFileName: unable to create directory " + result);
			throw new IOException("Unable to create cache dir: " + f.getAbsolutePath());
		}
		result.append(File.separatorChar).append(hb.toHashCode()).append(".AccountData");
		return result.toString();
	}

	public boolean equals(Object object) {
		// if we are comparing with myself
		// no need to go further
		if (object instanceof AccountDataFile && this.uniqueId == ((AccountDataFile) object).uniqueId)
			return true;

		// otherwise let the object compare itself with any target
		return super.equals(object);
	}

	public int hashCode() {
		return this.uniqueId;
	}
}
