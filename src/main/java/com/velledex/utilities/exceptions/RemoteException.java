package com.velledex.utilities.exceptions;

/**
 * Checked exception for a failed call to another process or service.
 */
public class RemoteException extends Exception
{
   public RemoteException(String message)
   {
      super(message);
   }
}
