/*
 * Picks the best account for a URL by narrowing a candidate list in stages: path equality, then
 * the full file (path plus query), then the query or the fragment. When no path matches, it falls
 * back to the closest ancestor path. Case sensitivity comes from the AppConfig resolved for the
 * incoming best account. Each helper that parses account URLs logs and skips any that fail to
 * parse. The passed-in account is returned when no stage finds a better one.
 */
package app.account.lookup;

import app.account.Account2;
import app.account.AccountMatcher;
import app.net.tls.UrlUtils;
import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;

public class UrlAccountMatcher {
    public static final Logger logger = MoboLogger.INSTANCE.getLogger(UrlAccountMatcher.class.getName());

    public UrlAccountMatcher() {
    }

    public static Account2 selectAccount(URL url, Account2 best, List<Account2> accts) {
        List<Account2> matching;
        AppConfig appConfig = AccountMatcher.resolveAppConfig(best);
        // A null list returns best unchanged.
        if (accts != null) {
            matching = filterByPath(url, accts, appConfig.isUrlIgnoreCase());
            if (matching.isEmpty()) {
                // With no exact path match, the nearest account whose path is an ancestor of the
                // URL's path wins, or best if there is none.
                best = selectByPathPrefix(url, best, accts, appConfig.isUrlIgnoreCase());
            } else if (!matching.isEmpty()) {
                List<Account2> matching2 = filterByFile(url, matching, appConfig.isUrlIgnoreCase());
                if (matching2.isEmpty()) {
                    // The path matches but the file doesn't, which means the queries differ, so
                    // the query decides among the path matches.
                    best = selectByQuery(url, matching, best, appConfig.isUrlIgnoreCase());
                } else {
                    // Exact file matches remain, so only the fragment can tell them apart.
                    best = selectByFragment(url, matching2, best, appConfig.isUrlIgnoreCase());
                }
            }
        }
        return best;
    }

    public static List<Account2> filterByPath(URL url, List<Account2> accts, boolean ignoreCase) {
        List<Account2> matching = new ArrayList<>();
        for (Account2 acct : accts) {
            try {
                URL acctUrl = new URL(acct.getUrl());
                if (equalsOptional(acctUrl.getPath(), url.getPath(), ignoreCase)) {
                    matching.add(acct);
                }
            } catch (MalformedURLException e) {
                logger.warn("Error parsing url: " + acct.getUrl(), e);
            }
        }
        return matching;
    }

    public static List<Account2> filterByFile(URL url, List<Account2> accts, boolean ignoreCase) {
        List<Account2> matching = new ArrayList<>();
        for (Account2 acct : accts) {
            try {
                URL acctUrl = new URL(acct.getUrl());
                // URL.getFile returns the path plus the query, so /a?x=1 and /a?x=2 differ here.
                if (equalsOptional(acctUrl.getFile(), url.getFile(), ignoreCase)) {
                    matching.add(acct);
                }
            } catch (MalformedURLException e) {
                logger.warn("Error parsing url: " + acct.getUrl(), e);
            }
        }
        return matching;
    }

    public static List<Account2> filterByPrefix(URL url, List<Account2> accts, boolean ignoreCase) {
        List<Account2> matching = new ArrayList<>();
        for (Account2 a : accts) {
            if (UrlUtils.isSameUrl(url.toString(), a.getUrl())) {
                matching.add(a);
            }
        }
        return matching;
    }

    // Picks the account whose path is the closest ancestor of the url's path.
    public static Account2 selectByPathPrefix(URL url, Account2 defaultValue, List<Account2> accts, boolean ignoreCase) {
        // Holds the fewest parentUrl steps seen so far; only a strictly smaller count replaces the
        // choice, so ties keep the earlier account.
        int limit = Integer.MAX_VALUE;
        for (Account2 a : accts) {
            try {
                String acctPath = new URL(a.getUrl()).getPath();
                // The root path is skipped because it prefixes every path; the string prefix test
                // is only a cheap filter, and the walk below then requires exact path equality.
                if (!acctPath.equals("/") && startsWithOptional(url.getPath(), acctPath, ignoreCase)) {
                    URL current = url;
                    int i = 0;
                    // The walk takes at most 2048 steps; i is the distance, e.g. 0 when the
                    // account path equals the URL path.
                    while (i < 2048) {
                        if (equalsOptional(acctPath, current.getPath(), ignoreCase)) {
                            if (i < limit) {
                                defaultValue = a;
                                limit = i;
                            }
                            break;
                        }
                        try {
                            current = UrlUtils.parentUrl(current);
                            i++;
                        } catch (NotFoundException e2) {
                            break;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                logger.warn("Invalid url: " + a.getUrl());
            }
        }
        return defaultValue;
    }

    public static Account2 selectByFragment(URL url, List<Account2> accts, Account2 defaultValue, boolean ignoreCase) {
        List<Account2> filtered = filterByPrefix(url, accts, ignoreCase);
        if (!filtered.isEmpty()) {
            // Any account that passes filterByPrefix wins outright, taking the first in list
            // order.
            return selectFirst(url, filtered, defaultValue, ignoreCase);
        }
        Account2 fallback = null;
        for (Account2 a : accts) {
            try {
                URL u = new URL(a.getUrl());
                // Remembers the first account with no fragment when the URL has one; it is used
                // only if no account matches the fragment exactly.
                if (fallback == null && u.getRef() == null && url.getRef() != null) {
                    fallback = a;
                }
                // Two missing fragments count as a match. Example: a URL ending in #x against
                // fragments [none, y, x] returns the third account, and against [none, y] returns
                // the first through the fallback.
                if ((u.getRef() == null && url.getRef() == null) || equalsOptional(u.getRef(), url.getRef(), ignoreCase)) {
                    return a;
                }
            } catch (MalformedURLException e) {
                logger.warn("Error parsing url: " + a.getUrl(), e);
            }
        }
        if (fallback != null) {
            defaultValue = fallback;
        }
        return defaultValue;
    }

    public static Account2 selectByQuery(URL url, List<Account2> accts, Account2 defaultValue, boolean ignoreCase) {
        Account2 fallback = null;
        for (Account2 a : accts) {
            try {
                URL u = new URL(a.getUrl());
                if (fallback == null && u.getQuery() == null && url.getQuery() != null) {
                    fallback = a;
                }
                if ((u.getQuery() == null && url.getQuery() == null) || equalsOptional(u.getQuery(), url.getQuery(), ignoreCase)) {
                    return a;
                }
            } catch (MalformedURLException e) {
                logger.warn("Error parsing url: " + a.getUrl(), e);
            }
        }
        if (fallback != null) {
            defaultValue = fallback;
        }
        return defaultValue;
    }

    public static Account2 selectFirst(URL url, List<Account2> accts, Account2 defaultValue, boolean ignoreCase) {
        // Needs a non-empty list; selectByFragment only calls it after checking.
        return accts.get(0);
    }

    public static boolean sameFragment(String url1, String url2) {
        try {
            URL u1 = new URL(url1);
            URL u2 = new URL(url2);
            // Two missing fragments are equal and two present ones are compared ignoring case; one
            // missing fragment or a malformed URL gives false.
            if (u1.getRef() == null && u2.getRef() == null) {
                return true;
            }
            if (u1.getRef() != null && u2.getRef() != null) {
                return u1.getRef().equalsIgnoreCase(u2.getRef());
            }
        } catch (MalformedURLException e) {
        }
        return false;
    }

    public static boolean startsWithOptional(String s1, String s2, boolean ignoreCase) {
        if (ignoreCase) {
            s1 = s1.toLowerCase(Locale.ENGLISH);
            s2 = s2.toLowerCase(Locale.ENGLISH);
        }
        return s1.startsWith(s2);
    }

    public static boolean equalsOptional(String s1, String s2, boolean ignoreCase) {
        // Two nulls count as equal and one null as unequal, so a missing query or fragment only
        // matches another missing one.
        if (s1 == null && s2 == null) {
            return true;
        }
        if (s1 == null || s2 == null) {
            return false;
        }
        if (ignoreCase) {
            return s1.equalsIgnoreCase(s2);
        }
        return s1.equals(s2);
    }
}
