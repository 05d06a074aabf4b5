package com.velledex.utilities.exceptions;

/**
 * Checked exception for an object that is already in its store.
 */
public class AlreadyExistsException extends Exception
{
   public AlreadyExistsException()
   {
      super();
   }

   public AlreadyExistsException(String message)
   {
      super(message);
   }

   public AlreadyExistsException(Throwable cause)
   {
      super(cause);
   }

   public AlreadyExistsException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
