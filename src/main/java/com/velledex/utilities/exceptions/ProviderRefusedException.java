package com.velledex.utilities.exceptions;

/**
 * Checked exception for a request the forwarding provider refused; the message is its reason.
 */
public class ProviderRefusedException extends Exception
{
   public ProviderRefusedException(String reason)
   {
      super(reason);
   }
}
