/*
 * Checked exception with no fields, declared by validateSubscriber and caught by its callers.
 */
package app.billing.query.dlp;

public class VasLookupException extends Exception
{
}
