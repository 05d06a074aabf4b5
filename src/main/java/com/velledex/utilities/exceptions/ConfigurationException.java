package com.velledex.utilities.exceptions;

/**
 * Checked exception for a configuration that lacks a needed entry.
 */
public class ConfigurationException extends Exception
{
   public ConfigurationException(String message)
   {
      super(message);
   }
}
