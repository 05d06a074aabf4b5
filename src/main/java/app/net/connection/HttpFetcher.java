/*
 * Declares a URL fetch that builds on a request template and takes a retry count and a timeout. It
 * fails with FetchException or its subclass, NotFoundException or UnknownHostException.
 */
package app.net.connection;

import com.velledex.utilities.exceptions.NotFoundException;
import dns.transport.HttpRequest2;
import dns.transport.HttpResponse;

import java.net.URL;
import java.net.UnknownHostException;

public interface HttpFetcher
{
  @SuppressWarnings("serial")
  class FetchException extends Exception
  {
    public FetchException(String error)
    {
      super(error);
    }
  }

  /**
   * Extends FetchException, so a handler for FetchException also catches this failure.
   */
  @SuppressWarnings("serial")
  class FetchFailedException extends FetchException
  {

    public FetchFailedException(String error)
    {
      super(error);
    }
  }

  /**
   * Fetches the given URL.
   */
  HttpResponse fetch(URL request, HttpRequest2 template, int retries, int timeout)
      throws FetchException, NotFoundException, UnknownHostException;

}
