package com.velledex.utilities.exceptions;

/**
 * Checked exception naming the Android permission that has not been granted.
 */
public class MissingPermissionException extends Exception
{
   private final String missingPermission;

   public MissingPermissionException(String missingPermission)
   {
      super("Missing permission: " + missingPermission);
      this.missingPermission = missingPermission;
   }

   public String getMissingPermission()
   {
      return missingPermission;
   }
}
