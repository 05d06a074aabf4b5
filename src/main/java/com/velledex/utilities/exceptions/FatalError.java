/*
 * Unchecked Error that wraps either a cause throwable or a message.
 */
package com.velledex.utilities.exceptions;

public class FatalError extends Error
{
   public FatalError (Throwable cause)
   {
      super(cause);
   }
   public FatalError( String s)
   {
      super(s);
   }
}
