package app.cache.engine;

import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import app.account.Account2;
import app.account.lookup.AccountException;
import app.cache.file.CacheUtil;
import app.cache.request.OpenCacheRequest;
import app.cache.stats.CacheCounters;
import app.extender.AppExtender;
import app.history.CannedResponse;
import app.identity.ActualPreferences;
import app.store.api.StoreException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * A processor that lists the enabled accounts as JSON.
 */
public class AccountsHandler extends RequestProcessor {
    /**
     * A logger.
     */
    public static final Logger log = MoboLogger.INSTANCE.getLogger(AccountsHandler.class.getSimpleName());

    /**
     * Accounts found for the 'page_source' query parameter; lazily loaded.
     */
    public Account2[] accounts;

    /**
     * Processes request and creates a proper response
     * 
     * @param cacheCounter        the cache counters
     * @param ac                  the account; could be {@code null}
     * @param preferences         the user preferences
     * @return the response.
     */
    @Override
    public Response2 process(CacheCounters cacheCounter, Account2 ac, ActualPreferences preferences) throws FileNotFoundException, IOException, AccountException {
        try {
            // Every store account is listed, and disabled ones are filtered out in
            // buildAccountsJson; an empty result throws NotFoundException and falls to the canned
            // response.
            List<Account2> accounts = this.session.getAccountLookup().getAccounts();
            return CacheUtil.createResponseFromString(getRequest(), buildAccountsJson(accounts, preferences), preferences, this.session.getContext().getLevel(), this.session.getCacheHandles());
        } catch (Exception e) {
            // No enabled accounts is a normal outcome, so only other errors are logged.
            if (!(e instanceof NotFoundException)) {
                log.warn("Error retrieving accounts", e);
            }
            Response2 response = new Response2(getRequest(), true);
            response.setNotFound(true);
            CacheResponseHelper.handleUncachedResponse(null, getRequest().getMessage(), 
                response, CannedResponse.CANNED_RESPONSE_NOTFOUND, getRequest().getUrl(), this.session, preferences);
            return response;
        }
    }

    /**
     * Lazy init of the accounts for the page source; returns 1 if the account is selected, else 0.
     * Every account counts as selected when no accounts were found.
     */
    public final synchronized int isSelected(Account2 currentAccount, ActualPreferences preferences) {
        // Set to an empty array before the lookup so a failed lookup is not retried on every call;
        // after any failure every account counts as selected.
        if (accounts == null) {
            accounts = new Account2[0];
            
            try {
                String pageSource;
                // A missing query or missing 'page_source' parameter makes decode throw
                // NullPointerException, which is silently swallowed below.
                Map<String, String> params = parseQuery(new URL(getRequest().getUrl()).getQuery());
                pageSource = URLDecoder.decode(params.get("page_source"), Charset.defaultCharset().name());
                accounts = this.session.getAccountLookup().findAccounts(pageSource);
            } catch (UnsupportedEncodingException e) {
            } catch (MalformedURLException mue) {
                log.warn("Invalid url: " + getRequest().getUrl());      
            } catch (NullPointerException npe) {
            } catch (StoreException se) {
                log.error("Error retrieving accounts", se);
            }
        }
        // An empty lookup result means no filter, so every account reports 1.
        if (accounts.length > 0) {
            for (Account2 storeAccount: accounts) {
                if (storeAccount.equals(currentAccount)) {
                    return 1; 
                }
            }
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Creates a JSON list of all the enabled accounts.
     * 
     * @param accounts    the account list
     * @param preferences the user preferences
     * @return the JSON text.
     * @throws NotFoundException if there are no enabled accounts
     */
    public final String buildAccountsJson(List<Account2> accounts, ActualPreferences preferences) throws NotFoundException {
        // Each enabled account adds one object followed by a comma; the trailing comma is cut
        // before wrapping.
        StringBuilder sb = new StringBuilder();

        Iterator<Account2> iterator = accounts.iterator();
        while (iterator.hasNext()) {
            Account2 account = iterator.next();
            if (!account.getEnabled()) {
                continue;
            }

            sb.append("{\"uid\": \"");
            sb.append(escapeJson(account.getUid()));
            sb.append("\",");
            sb.append("\"site_name\": \"");
            sb.append(escapeJson(account.getDescription()));
            sb.append("\",");
            sb.append("\"site_url\": \"");
            sb.append(escapeJson(account.getUrl()));
            sb.append("\",");
            // The selected flag is emitted as the string "1" or "0", not a JSON number.
            sb.append("\"selected\": \"");
            sb.append(isSelected(account, preferences));
            sb.append("\"},");
        }
        // For two accounts this gives {"items":[{...},{...}]}; with no enabled account it throws
        // instead of returning an empty list.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            sb.insert(0, "{\"items\":[");
            sb.append("]}");
        } else {
            throw new NotFoundException("No accounts");
        }
        return sb.toString();        
    }

    /**
     * Escapes backslashes and quotes for use inside a JSON string.
     */
    private static String escapeJson(Object value) {
        // Only backslash and double quote are escaped; null becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public AccountsHandler(OpenCacheRequest request, AppExtender extender, CacheSession session) {
        super(request, extender, session);
    }
}
