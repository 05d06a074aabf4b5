package com.velledex.utilities.exceptions;

/**
 * Checked exception for a lookup that found nothing.
 */
public class NotFoundException extends Exception
{
   public NotFoundException()
   {
      super();
   }

   public NotFoundException(String message)
   {
      super(message);
   }

   public NotFoundException(Throwable cause)
   {
      super(cause);
   }

   public NotFoundException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
