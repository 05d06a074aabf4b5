package com.velledex.utilities.exceptions;

/**
 * Checked exception for an error from the data compression proxy; the status code is the proxy's
 * HTTP status, or -1 when the error did not come with one.
 */
public class DataCompressionProxyException extends Exception
{
   private final int statusCode;

   public DataCompressionProxyException(String message, int statusCode)
   {
      super(message);
      this.statusCode = statusCode;
   }

   public int getStatusCode()
   {
      return statusCode;
   }
}
