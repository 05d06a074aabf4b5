package com.velledex.utilities.exceptions;

/**
 * An error status from the origin server behind the data compression proxy, not from the proxy
 * itself.
 */
public class ProxiedServerException extends DataCompressionProxyException
{
   public ProxiedServerException(String message, int statusCode)
   {
      super(message, statusCode);
   }
}
