package com.velledex.utilities.exceptions;

/**
 * Unchecked: a DNS reader could not be set up; the cause is the underlying failure.
 */
public class DnsReaderInstantiationException extends RuntimeException
{
   public DnsReaderInstantiationException(Throwable cause)
   {
      super(cause);
   }
}
