/*
 * Adds native detection of instrumentation tools to the posture checker, using a library that
 * loads when the class initializes. The constructor starts detection with a callback that logs the
 * cause and reruns the posture check through runCheck. startInstrumentationDetectionImpl passes
 * the interval and the device SDK level to native code, and updateInterval changes the interval
 * there afterwards.
 */
package com.velledex.cacheengine;

import android.os.Build;

import com.velledex.utilities.SimpleCallbackAPI;
import com.velledex.utilities.logging.MoboLogger;

import app.settings.SettingsStore2;
import app.posture.DevicePostureChecker;
import app.posture.RootSignals;

import org.slf4j.Logger;

public class AndroidDevicePosture extends DevicePostureChecker {

	private static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(AndroidDevicePosture.class.getSimpleName());

	/* Load native library for device posture detection */
	static {
		// If the library is not packaged for the device's ABI, loading throws UnsatisfiedLinkError
		// and the class fails to initialize.
		System.loadLibrary("frida-detector");
	}

	public AndroidDevicePosture(RootSignals rootSignals, SettingsStore2 moboSharedPrefs) {
		super(rootSignals, moboSharedPrefs);

		LOGGER.debug("POSTURE: DevicePosture start instrumentation detection");
		startInstrumentationDetection(new SimpleCallbackAPI<String>() {
			@Override
			public void callback(String cause)
			{
				LOGGER.error("POSTURE: Instrumentation detected, cause={}", cause);
				AndroidDevicePosture.this.runCheck();
			}
		});
	}


	/**
	 * Static entry point that takes a detection cause as a string, logs it at debug level, and
	 * forwards it to instrumentationDetectedImpl.
	 */
	private static void instrumentationDetected(String cause) {
		LOGGER.debug("POSTURE: instrumentationDetected, cause={}", cause);
		instrumentationDetectedImpl(cause);
	}

	/* Start device posture detection service for Frida in native code */
	@Override
	public void startInstrumentationDetectionImpl(int interval_seconds) {
		LOGGER.debug("POSTURE: startInstrumentationDetectionImpl, interval_seconds={}", interval_seconds);
		startFridaDetector(interval_seconds, android.os.Build.VERSION.SDK_INT);
	}


	@Override
	public void updateInterval(int intervalSeconds) {
		setFridaDetectorInterval(intervalSeconds);
	}


	private static native void startFridaDetector(int interval_seconds, int sdk_int);
	private static native void setFridaDetectorInterval(int interval_seconds);
}
