package com.velledex.utilities.exceptions;

import java.io.IOException;

/**
 * An I/O failure of the VPN interface itself (for example while it is being re-established),
 * as opposed to a failure of one connection.
 */
public class VPNIOException extends IOException
{
   public VPNIOException(String message)
   {
      super(message);
   }
}
