/*
 * Defines a response rewriting step that takes an HttpResponse and the open cache request and
 * returns the response to use. createTransforms builds the steps for an account, app config,
 * request and body resolver; with none added, it throws NotFoundException rather than returning an
 * empty list.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;

import app.cache.engine.FilteredResponse.BodyResolver;
import app.cache.request.OpenCacheRequest;
import app.account.Account2;
import dns.transport.HttpResponse;

import java.util.LinkedList;
import java.util.List;

public abstract class ResponseTransform
{
    public abstract HttpResponse transform(HttpResponse response, OpenCacheRequest cacheRequest);

    /**
     * Callers must handle NotFoundException, which the message ties to the request's toString.
     */
    public static List<ResponseTransform> createTransforms(
            Account2 account, 
            AppConfig appConfig, 
            OpenCacheRequest cacheRequest, 
            BodyResolver body) throws NotFoundException
    {
        List<ResponseTransform> ret = new LinkedList<ResponseTransform>();

        // no transforms are registered, so an empty list is always reported
        if(ret.size() == 0)
        {
            throw new NotFoundException("No transforms available for request: "+cacheRequest.toString());
        }
        
        return ret;
    }
}
