/*
 * Tests a target path against an optional regular expression that is compiled on first use and
 * cached for later calls.
 */
package com.velledex.common.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SubPathConfigAbstract
    implements MoboConfigBase {
  private static final long serialVersionUID = -1463682072646993042L;
  public String subPath;
  public volatile Pattern subPathPattern;

  public String getSubPath() {
    return subPath;
  }

  /**
   * A null subPath matches any target; otherwise the whole target must match, and a null target
   * never does.
   */
  public boolean isMatch(String subPathTarget, boolean ignoreCase) {
    if (null == subPath) {
      return true;
    }

    // Compilation runs once under a lock on the subPath string, and the volatile field publishes
    // the result; the ignoreCase flag of that first call fixes case handling for all later calls.
    synchronized (subPath) {
      if (null == subPathPattern) {
        try {
          if (ignoreCase) {
            subPathPattern = Pattern.compile(subPath, Pattern.CASE_INSENSITIVE);
          } else {
            subPathPattern = Pattern.compile(subPath);
          }
        } catch (PatternSyntaxException e) {
          System.err.println("Invalid eventable path, skipping it: subpath=" + subPathTarget
              + " : " + e.getMessage());
          // The pattern stays null after a syntax error, so every later call compiles again,
          // prints again and returns false.
          return false;
        }
      }
    }

    boolean matched = false;
    try {
      if (null != subPathPattern && null != subPathTarget) {
        Matcher match = subPathPattern.matcher(subPathTarget);
        matched = match.matches();
      }
    } catch (Exception e) {
    }
    return matched;
  }

  public void setSubPath(String subPath) {
    this.subPath = subPath;
  }

  @Override
  public void validate() {
    // No-op
  }
}
