/*
 * Extends the software update check service so that, after the base onCreate runs, the
 * application's component injects dependencies into this instance.
 */
package com.melvinor.welviza.preload;

import com.velledex.cacheengine.manager.SoftwareUpdateCheckIntentService;
import com.velledex.utilities.logging.MoboLogger;

import app.inject.AppSubcomponent2;
import app.inject.MelvinorContextHolder;

import org.slf4j.Logger;

public class PreloadSoftwareUpdateCheckIntentService extends SoftwareUpdateCheckIntentService {

  public static final Logger LOGGER = MoboLogger.INSTANCE.getLogger(PreloadSoftwareUpdateCheckIntentService.class.getSimpleName());

  @Override
  public void onCreate() {
    // Base setup runs first, so injected fields are still unset while it executes.
    super.onCreate();

    ((AppSubcomponent2) MelvinorContextHolder.INSTANCE.requireContext(getApplicationContext()).getComponent()).inject(this);
  }
}
