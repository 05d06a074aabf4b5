/*
 * Checked exception that carries only a message string to its caller.
 */
package com.velledex.utilities.exceptions;

public class OtherVpnRunningException extends Exception
{
   public OtherVpnRunningException( String s)
   {
      super(s);
   }
}
