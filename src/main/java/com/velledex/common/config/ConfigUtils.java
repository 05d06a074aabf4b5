/*
 * Checks the length of config string fields, rejecting oversized values only in debug builds.
 */
package com.velledex.common.config;

import app.settings.LogUtils;
import app.settings.Asserts;

public class ConfigUtils {

  public static void validateFieldLength(final String fieldName,
                                         final String fieldValue,
                                         final int maxLength) throws IllegalArgumentException {
    if (fieldValue == null || fieldValue.length() <= maxLength) // return without validation errors
      return;
    final String msg = fieldName + " exceeds max length: " + maxLength + "\n\tfieldValue=" + fieldValue;
    // Outside debug builds an oversized value passes silently; the message is masked before it
    // goes into the exception.
    if (Asserts.isDebug())
      throw new IllegalArgumentException("" + LogUtils.maskSensitive(msg));
  }
}
