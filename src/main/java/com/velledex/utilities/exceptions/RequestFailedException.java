/*
 * Checked exception for a failed request that carries a technical message, an optional cause,
 * optional user-facing text and three flags: retry, save conflict and manual resolution. Every
 * constructor ends in the six-argument one, which passes the message and cause to Exception and
 * stores the rest in fields.
 */
package com.velledex.utilities.exceptions;

public class RequestFailedException extends Exception 
{
   private static final long serialVersionUID = 845969371862485768L;
   private boolean _retryRequest = false;
   private boolean _isSaveConflict = false;
   private boolean _needsManualResolution = false;
   private String _displayMsg;

   public RequestFailedException(String message)
   {
      this(message, null, false, false, false);
   }

   /**
    * Null unless the five- or six-argument constructor was given a display message.
    */
   public String getDisplayMessage()
   {
      return _displayMsg;
   }

   public boolean getIsSaveConflict()
   {
      return _isSaveConflict;
   }

   public boolean getRetryRequest() 
   {
      return _retryRequest;
   }
   
   public boolean needsManualResolution()
   {
      return _needsManualResolution;
   }
   
   /**
    * Takes the message from e, so getMessage is null when e has none; the display text stays null
    * and all flags are false.
    */
   public RequestFailedException(Exception e)
   {
      this(e.getMessage(), null, e,false, false, false);
   }
   
   public RequestFailedException( String message, Exception e)
   {
      this (message, null, e, false, false, false);
   }
   
   public RequestFailedException(String message, String displayMessage, boolean retryRequest, boolean isSaveConflict, 
         boolean needsManualResolution)
   {
      this(message, displayMessage, null,retryRequest, isSaveConflict, needsManualResolution);
   }

   public RequestFailedException(String message, String displayMessage, Throwable cause, boolean retryRequest, 
         boolean isSaveConflict, boolean needsManualResolution)
   {
      super(message, cause);
      _retryRequest = retryRequest;
      _displayMsg = displayMessage;
      _isSaveConflict = isSaveConflict;
      _needsManualResolution = needsManualResolution;
   }
}
