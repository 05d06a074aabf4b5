/*
 * Process-wide singleton that makes callers wait for a LogConfigurator before any logging call
 * goes through. Unless the platform is Apple or a unit test, the constructor starts a thread that
 * builds a JavaLogBackend and installs handlers while holding LOCK, then wakes all waiters. On
 * Apple and unit-test platforms, callers wait until initLogger(LogConfigurator) supplies a
 * controller. Each accessor waits on LOCK until a controller or an init failure exists, then
 * passes the call to the controller. resetHandler swaps the backend's file handler and replaces
 * the console handler on the root java.util.logging logger.
 */
package com.velledex.utilities.logging;

import com.velledex.logger.LogLevel;
import com.velledex.logger.MelvinorLogger;
import com.velledex.utilities.Platform;

import app.core.log.LogConfigurator;
import app.settings.Asserts;
import app.logging.JavaLogBackend;
import app.logging.LogFileHandler;

import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public enum MoboLogger
{
   INSTANCE;
   private volatile LogConfigurator loggerController;
   /**
    * Set only when background init fails. Where the controller was built and only its handler
    * failed, the first caller to see it rethrows and clears it, so later callers use the
    * controller; with no controller every caller rethrows it.
    */
   private volatile IllegalStateException initException;
   private static final String ANDROIDLOGHANDLER_CLASSNAME = "com.android.internal.logging.AndroidHandler";
   private static final String MOBOLOGHANDLER_CLASSNAME = "com.velledex.android.utilities.AndroidLoggingHandler";
   private final Object LOCK = new Object ();
   
   /**
    * LOCK.wait releases LOCK, which lets the init thread take it and publish its result. An
    * interrupt is passed to Asserts; if that returns, the loop waits again.
    */
   private LogConfigurator getLoggerController()
   {
      synchronized (LOCK)
      {
         while (loggerController == null && initException == null)
         {
            try
            {
               LOCK.wait();
            }
            catch (InterruptedException e)
            {
               Asserts.assertWithMessage(false,"Error waiting for MoboLogger to instantiate: " + e.getMessage());
            }
         }
         
         if (initException != null)
         {
            IllegalStateException ex = initException;
            if (loggerController != null)
               initException = null;
            throw ex;
         }
         
         return loggerController;
      }
   }
   
   /**
    * Matches handlers by fully qualified class name, ignoring case, and removes every match. The
    * loop walks the array returned by getHandlers, so removals do not disturb it. The root logger
    * is returned so callers can add to it.
    */
   private static Logger removeHandlerFromRootLogger (String handlerClassName)
   {
      Logger rootLogger = LogManager.getLogManager().getLogger("");
      Handler[] handlers = rootLogger.getHandlers();
      
      for (Handler handler : handlers)
      {
         if (handler.getClass().getName().equalsIgnoreCase(handlerClassName))
            rootLogger.removeHandler(handler);
      }
      
      return rootLogger;
   }
   
   /**
    * Removes the stock Android handler first, then attaches the given handler to the root logger.
    */
   private static void resetRootHandler (Handler handler)
   {
      Logger rootLogger = removeHandlerFromRootLogger(ANDROIDLOGHANDLER_CLASSNAME);
      rootLogger.addHandler(handler);
   }
   
   MoboLogger()
   {
      // Do not use logger on iOS or unit tests
      if (Platform.isApple() || Platform.isUnitTest())
         return;
      
      // Init runs off the constructing thread, and any accessor called meanwhile waits in
      // LOCK.wait.
      new Thread(new Runnable()
      {
         @SuppressWarnings("synthetic-access")
         public void run () 
         {
            synchronized (LOCK)
            {
               try
               {
                  try
                  {
                     // resetHandler takes LOCK again, which is allowed because Java monitors are
                     // reentrant. Its getLoggerController call returns at once because
                     // loggerController is already set.
                     loggerController = new JavaLogBackend();
                     resetHandler();
                  }
                  catch (RuntimeException e)
                  {
                     // Only RuntimeExceptions are caught. If resetHandler fails, loggerController
                     // is already set, so the first caller rethrows the failure and later callers
                     // proceed.
                     initException = new IllegalStateException("Unable to initialize loggers.", e);
                  }
               }
               finally
               {
                  // Placed in finally so waiters wake even when an Error escapes the init code;
                  // otherwise they would wait forever.
                  LOCK.notifyAll();
               }
            }
         }
      }).start();
   }
   
   public LogLevel getLogLevel()
   {
      return getLoggerController().getLevel();
   }
   
   public MelvinorLogger getLogger(String loggerName)
   {
      return getMelvinorLogger(loggerName);
   }
   /**
    * Uses the same wait-and-rethrow steps as getLoggerController, then asks the controller for the
    * named logger.
    */
   public MelvinorLogger getMelvinorLogger(String loggerName)
   {
      synchronized (LOCK)
      {
         while (loggerController == null && initException == null)
         {
            try
            {
               LOCK.wait();
            }
            catch (InterruptedException e)
            {
               Asserts.assertWithMessage(false,"Error waiting for MoboLogger to instantiate: " + e.getMessage());
            }
         }
         
         if (initException != null)
         {
            IllegalStateException ex = initException;
            if (loggerController != null)
               initException = null;
            throw ex;
         }
         
         return loggerController.getLogger(loggerName);
      }
   }
   /**
    * Publishes a controller built elsewhere and wakes waiters; it does not clear initException.
    * The initLogger() call afterwards logs a debug line through the new controller.
    */
   public void initLogger (LogConfigurator logController)
   {
      synchronized (LOCK)
      {
         loggerController = logController;
         LOCK.notifyAll();
      }
      
      initLogger();
   }
   
   /**
    * Holds LOCK so a reset cannot interleave with init or another reset. On Android the console
    * handler class is loaded by name, elsewhere JavaLoggingHandler is used. Any existing file
    * handler and console handler of that class are removed, then a new LogFileHandler and a new
    * console handler are installed. A controller that is not a JavaLogBackend raises
    * ClassCastException, which the catches below do not handle.
    */
   public void resetHandler()
   {
      synchronized (LOCK)
      {  
         if (Platform.isApple())
            return;
         
         Class<?> handlerClass;
         LogFileHandler handler;
         try
         {
            if (Platform.isOS(Platform.OperatingSystem.ANDROID))
               handlerClass = Class.forName(MOBOLOGHANDLER_CLASSNAME);
            else
               handlerClass = JavaLoggingHandler.class;
            JavaLogBackend jlh = (JavaLogBackend)getLoggerController();
            if (jlh.hasHandler())
            {
               jlh.detachHandler();
               // The old console handler is removed only when a file handler already existed;
               // resetRootHandler removes just the stock Android handler.
               removeHandlerFromRootLogger(handlerClass.getName());
            }
            handler = new LogFileHandler();
            jlh.setHandler(handler);
            
            // newInstance needs an accessible no-arg constructor. Its checked failures, like the
            // IOException from LogFileHandler, are rethrown as IllegalStateException.
            resetRootHandler((Handler)handlerClass.newInstance());
         }
         catch (IOException e)
         {
            throw new IllegalStateException("Unable to reset handler", e);
         }
         catch (ClassNotFoundException e)
         {
            throw new IllegalStateException("Unable to reset handler", e);
         }
         catch (InstantiationException e)
         {
            throw new IllegalStateException("Unable to reset handler", e);
         }
         catch (IllegalAccessException e)
         {
            throw new IllegalStateException("Unable to reset handler", e);
         }
      }
   }
   
   public void resetLogging()
   {
      getLoggerController().applyLevel();
   }
   
   /**
    * Drops the controller's entry for the slf4j logger's name.
    */
   public void rollOver(org.slf4j.Logger log)
   {
      getLoggerController().removeLogger(log.getName());
   }
   
   public void setDefaultLevel(LogLevel level)
   {
      getLoggerController().setDefaultLevel(level);
   }
   
   /**
    * Applies the level to all loggers through the controller, then sets it as the default level.
    */
   public void setLogLevel(LogLevel level)
   {
      getLoggerController().setAllLevels(level);
      setDefaultLevel(level);
   }
   
   /**
    * Stores the suffix as the mobo_log_suffix system property, then only logs a debug line; it
    * does not rebuild handlers itself.
    */
   public void setSuffix(String suffix)
   {
      System.setProperty("mobo_log_suffix", suffix);
      initLogger();
   }
   
   public void setLogLevel(String name, LogLevel level)
   {
      // Logs the change at warn level through this class's own logger before applying it.
      getLogger(MoboLogger.class.getName()).warn("setting logLevel={} loggerName={}", level, name);
      getLoggerController().setLoggerLevel (name, level);
   }
   
   /**
    * Waits for a controller, as every accessor does.
    */
   private void initLogger ()
   {
      getLogger(MoboLogger.class.getName()).debug("Initialized logger ");
   }
}
