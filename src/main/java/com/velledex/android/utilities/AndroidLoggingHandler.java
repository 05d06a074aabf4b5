package com.velledex.android.utilities;

import android.util.Log;

import com.velledex.utilities.logging.JavaLoggingHandler;

import java.util.logging.LogRecord;

/**
 * The root java.util.logging handler on Android: records go to logcat under the logger's name,
 * at the level JavaLoggingHandler folds them to.
 */
public class AndroidLoggingHandler extends JavaLoggingHandler
{
   @Override
   public void printRecord(String traceName, LogRecord log)
   {
      String levelName = levelName(log.getLevel());
      int priority = levelName.equals("ERROR") ? Log.ERROR : levelName.equals("WARN") ? Log.WARN
            : levelName.equals("INFO") ? Log.INFO : Log.DEBUG;
      Log.println(priority, traceName, log.getMessage()
            + (log.getThrown() != null ? "\n" + Log.getStackTraceString(log.getThrown()) : ""));
   }
}
