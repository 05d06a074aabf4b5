package com.velledex.utilities.exceptions;

/**
 * Checked exception for a failed encryption or decryption.
 */
public class CryptoException extends Exception
{
   public CryptoException(String message)
   {
      super(message);
   }

   public CryptoException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
