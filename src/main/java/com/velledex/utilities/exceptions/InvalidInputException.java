package com.velledex.utilities.exceptions;

/**
 * Checked exception for input that cannot be parsed or is out of range.
 */
public class InvalidInputException extends Exception
{
   public InvalidInputException()
   {
      super();
   }

   public InvalidInputException(String message)
   {
      super(message);
   }

   public InvalidInputException(Throwable cause)
   {
      super(cause);
   }

   public InvalidInputException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
