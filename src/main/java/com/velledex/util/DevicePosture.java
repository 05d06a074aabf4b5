/*
 * Loads a native library when the class is first initialized and keeps a static, lock-guarded list
 * of string callbacks along with a detected flag. addCallback stores a callback and, if detected
 * is already true, calls it at once with "Already detected", outside the lock.
 */
package com.velledex.util;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import java.util.ArrayList;

import org.slf4j.Logger;

public class DevicePosture {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(DevicePosture.class.getSimpleName());
    static {
        System.loadLibrary("frida-detector");
    }
    public static boolean detected = false;
    public static final ArrayList<SimpleCallbackAPI<String> > callbacks
            = new ArrayList<>();

    public static void addCallback(SimpleCallbackAPI<String> callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
        if (detected)
            callback.callback("Already detected");
    }
}
