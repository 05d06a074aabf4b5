/*
 * Decides whether a non-GET request may be answered from canned data by asking the account's
 * resolved app config about the URL, the request text and the body.
 */
package app.cache.file;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.AccountMatcher;
import dns.transport.HttpRequest2;

import org.slf4j.Logger;

/**
 * Used to determine if a non-GET request should be cannable.
 *
 */
public class CannablePostChecker
{
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(CannablePostChecker.class.getName());
    
    /**
     * Returns false for a null account and for any GET whatever the config says; the method is
     * compared exactly, so a lowercase "get" counts as non-GET and goes to the config.
     */
    public static boolean isCannablePost(final Account2 account, final String url, final HttpRequest2 httpRequest, final String requestBody, final int maxBodyCacheSize)
    {
        if(account == null)
        {
            return false;
        }
        
        final AppConfig appConfig = AccountMatcher.resolveAppConfig(account);
        boolean isCannablePost = false;
        if(!httpRequest.getRequestLine().getMethod().equals("GET"))
        {
            if(appConfig.isCannedPost(url, httpRequest.toString(), requestBody))
            {
                logger.debug("Request is cannable, method = "+httpRequest.getRequestLine().getMethod()+" url = "+url+" headers = "+httpRequest.toString());
                isCannablePost = true;
            }
        }

        return isCannablePost;
    }
}
