/*
 * Reads directory entry names one at a time through a native handle that the constructor opens and
 * close releases. Each nextName call passes the handle, the path and the timeout to native code,
 * and can also report how long the read took.
 */
package com.velledex.cacheengine;

import app.io.DirectoryReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AndroidDirectoryReader implements DirectoryReader {

	// directory handle via native API
	final public long directoryHandle;

	// directory object
	final public File directory ;

	// timeout
	final public long timeout;

	/* Load the native directory helper library */
	static {
		System.loadLibrary("mobo_prochelper_v2");
	}

	public AndroidDirectoryReader(File dir, Long timeoutMs) throws IOException {
		if (dir == null) {
			throw new IOException("No directory specified");
		}

		// openDirectory returns -1 when the open fails, which makes the constructor throw
		// FileNotFoundException below.
		directoryHandle = openDirectory(dir.getAbsolutePath());
		directory = dir;
		// A null timeout becomes -1, which is passed unchanged to readDirectory on every read.
		timeout = (timeoutMs == null ? -1 : timeoutMs);
		if( directoryHandle == -1 ) {
			throw new FileNotFoundException("Unable to read " + dir);
		}
	}

	@Override
	public String nextName(long[] duration) {
		long durationMicros[] = {0};
		String name = readDirectory(directoryHandle, directory.getAbsolutePath(), timeout, durationMicros);
		if (duration != null && duration.length > 0) {
			// Native code reports microseconds, and multiplying by 1000 gives nanoseconds, so 250
			// µs becomes 250000. The caller's array is written only when it has at least one slot.
			duration[0] = durationMicros[0] * 1000;
		}
		return name;
	}

	@Override
	public void close() {
		closeDirectory(directoryHandle);
	}

	public native static synchronized String readDirectory(long directoryHandle, String dirName, long timeoutMs, long duration[]);
	public native static synchronized long openDirectory(String dirName);
	public native static synchronized void closeDirectory(long handle);
}
