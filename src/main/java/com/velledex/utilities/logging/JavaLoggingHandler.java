/*
 * java.util.logging handler that prints each record to standard output as "LEVEL: logger message",
 * with a second header line before any throwable's stack trace. publish applies the handler's
 * level and filter checks, trims the logger name and then hands off to printRecord. close and
 * flush do nothing.
 */
package com.velledex.utilities.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class JavaLoggingHandler extends Handler
{
   public static final String simpleName = JavaLoggingHandler.class.getSimpleName();

   /**
    * Maps levels by threshold: CONFIG (700) and FINE become DEBUG, INFO (800) stays INFO, WARNING
    * (900) becomes WARN, and SEVERE (1000) or higher becomes ERROR.
    */
   public static String levelName(Level level)
   {
      int res = level.intValue();
      if (res >= Level.SEVERE.intValue())
         return "ERROR";
      else if (res >= Level.WARNING.intValue())
         return "WARN";
      else if (res >= Level.INFO.intValue())
         return "INFO";
      else
         return "DEBUG";
   }

   @Override
   public void close() throws SecurityException
   {
   }
   @Override
   public void flush()
   {
   }
   public void printRecord(String traceName, LogRecord log)
   {
      try
      {
         String levelName = levelName(log.getLevel());
         System.out.println(levelName + ": " + traceName + " " + log.getMessage());
         if (log.getThrown() != null)
         {
            System.out.println(levelName + " " + traceName);
            // The stack trace goes to standard error, not standard output.
            log.getThrown().printStackTrace();
         }
      }
      catch (RuntimeException e)
      {
         System.out.println(simpleName + ": Error logging message. e=" + e.getMessage());
         e.printStackTrace();
      }
   }

   @Override
   public void publish(LogRecord log)
   {
      if (!super.isLoggable(log))
         return;
      String traceName = log.getLoggerName();
      // Keeps the last 30 characters, so a 40-character name loses its first 10.
      if (traceName.length() > 30)
      {
         traceName = traceName.substring(traceName.length() - 30);
      }
      printRecord(traceName, log);
   }

}
