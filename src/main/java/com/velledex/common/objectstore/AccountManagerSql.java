/*
 * Stores accounts as rows of an SQL "account" table and answers lookups by uid, domain, URL, host
 * and enabled state. Every database access holds one shared lock, flushes the data source first
 * and closes it quietly in a finally block, turning SQLException into StoreException. Most reads
 * hide reserved uids and template rows through fixed WHERE fragments; the "IncludingReserved" and
 * template variants loosen those filters. URL and host lookups first narrow candidates with a SQL
 * LIKE on the URL, then filter them in Java. Successful creates, updates and deletes notify the
 * registered listeners while the lock is still held.
 */
package com.velledex.common.objectstore;

import com.velledex.common.config.AppConfig;
import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.account.AccountMatcher;
import app.account.AccountRowMapper;
import app.account.lookup.AccountManagerLookup.AccountMatchHelper;
import app.cache.store2.IntColumnMapper;
import app.core.storage.objects.cache.sql.QueryClauses;
import app.net.tls.UrlUtils;
import app.store.api.Holder;
import app.store.api.Listener;
import app.store.api.StoreException;
import account.store.AccountKey;
import account.store.AccountKind;
import account.store.AccountRepository;
import net.dalvebex.db.ColumnValues;
import net.dalvebex.db.Database;
import net.dalvebex.db.SqlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Account store backed by an SQL database table.
 */
public class AccountManagerSql implements AccountRepository {

    /**
     * Shared zero-length array, returned for empty results and passed to List.toArray so that call
     * allocates a correctly sized Account2 array.
     */
    private static final Account2[] EMPTY_RESULT = new Account2[0];

    /**
     * Columns selected by every query in this class and handed to rowMapper to build each
     * Account2.
     */
    private static final String[] ACCOUNT_COLUMNS =
            {
                    "oid",
                    "url",
                    "cache_max",
                    "enabled",
                    "uid",
                    "app_type",
                    "app_type_force",
                    "site_config_oid",
                    "server_oid",
                    "cache_size",
                    "mmc_confirmed",
                    "site_config_url",
                    "is_template",
                    "template_uid",
                    "is_url_regex"
            };
    /**
     * Reserved uids are 0 through the number of AccountKind constants minus one; with three
     * constants the highest reserved uid is 2.
     */
    private static final int MAX_RESERVED_UID = AccountKind.values().length -1;
    /**
     * With a highest reserved uid of 2 this becomes "(uid < 0 OR uid > 2)", which keeps every row
     * whose uid lies outside the reserved range.
     */
    private static final String NON_RESERVED = "(uid < 0 OR uid > " + MAX_RESERVED_UID + ")";
    private static final String NON_RESERVED_NO_TEMPLATES = NON_RESERVED + " and is_template=0";
    /**
     * Same range filter, but selects only template rows, the complement of
     * NON_RESERVED_NO_TEMPLATES.
     */
    private static final String NON_RESERVED_WITH_TEMPLATES = NON_RESERVED + " and is_template=1";

    private final AccountRowMapper rowMapper = new AccountRowMapper();

    /**
     * Guards the listener list, the three cached reserved accounts and every database access. Java
     * monitors are reentrant, so methods holding it may call other locked methods.
     */
    private final Object lock = new Object();

    private final Database dataSource;

    /**
     * Reserved accounts created on first request and then reused; only nonMobolizedAccount is read
     * from or written to the database.
     */
    private Account2 internalUrlAccount, nonMobolizedAccount, syncPendingAccount;


    private final List<Listener<Account2>> listeners = new ArrayList<Listener<Account2>>();

    public AccountManagerSql(Database dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Maps an account onto column values for insert and update. The "oid" column is never set
     * here.
     */
    private ColumnValues buildValueMap(Account2 object) {
        ColumnValues map = new ColumnValues();
        map.putString("url", object.getUrl());
        map.putInteger("cache_max", object.getMaxCacheSize());
        map.putInteger("enabled", object.getEnabled() ? 1 : 0);
        map.putInteger("uid", object.getUid());
        String type = object.getAppTypeOrNull();
        // A null app type is left out of the map, so the insert or update does not set the
        // "app_type" column.
        if (type != null) {
            map.putString("app_type", type);
        }
        map.putString("app_type_force", object.getAppKey());
        map.putLong("site_config_oid", object.getSiteConfigOid());
        map.putLong("server_oid", object.getServerOid());
        map.putLong("cache_size", object.getCacheSize());
        map.putInteger("mmc_confirmed", object.getSyncOverride() ? 1 : 0);
        map.putString("site_config_url", object.getSiteConfigUrl());
        map.putInteger("is_template", object.isTemplate() ? 1 : 0);
        // As with app_type, a null template uid leaves "template_uid" out of the map instead of
        // writing a value.
        Integer templateUid = object.getOptionalTemplateUid();
        if (templateUid != null) {
            map.putInteger("template_uid", templateUid);
        }
        map.putInteger("is_url_regex", object.isRegexMatch() ? 1 : 0);
        return map;
    }

    /**
     * Loads every non-reserved, non-template row with no extra filtering. It takes no lock itself,
     * so getBy and getAll call it while holding the lock.
     */
    private List<Account2> getAllNormal() throws StoreException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                NON_RESERVED_NO_TEMPLATES,
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);
        try {
            dataSource.flush();
            return dataSource.queryList(query, QueryClauses.noArgs, rowMapper, false);
        } catch (SQLException e) {
            throw new StoreException(e);
        } finally {
            SqlUtils.closeQuietly(dataSource);
        }
    }

    /**
     * Every non-null criterion must pass and null criteria are skipped, so findBy(url, null, null)
     * checks only the sub-path.
     */
    private boolean isMatch(
            Account2 account,
            String url,
            AccountKey host,
            Boolean enabled) {
        if (url != null) {
            if (!matchSubPath(account, url)) {
                return false;
            }
        }

        if (host != null) {
            if (!matchHostPort(account, host)) {
                return false;
            }
        }

        if (enabled != null) {
            if (!enabled.equals(account.getEnabled())) {
                return false;
            }
        }

        return true;
    }
    /**
     * Returns true when the key has no name or the account is a regex match, since the host
     * comparison is skipped in both cases. Otherwise the host and port are matched against the
     * account URL and its host aliases, with a subdomain fallback below.
     */
    private boolean matchHostPort(Account2 account, AccountKey key) {
            String host = key.getName();
            Integer port = key.getUid();
            boolean foundMatch = true;
            boolean hostMatches = true;
            if(host != null && !account.isRegexMatch()) {
                hostMatches = UrlUtils.urlMatchesHost(account.getUrl(), account.getHostAliasList(), host, port);
            }
            // The site configuration is resolved even when it is not needed; it supplies the
            // includeSubdomains flag for the fallback.
            AppConfig siteConfiguration = AccountMatcher.resolveAppConfig(account);
            // With includeSubdomains, accept an account whose URL host ends with the base domain of the given host.
            if(!hostMatches && null != host  && !account.isRegexMatch() && siteConfiguration.getIncludeSubdomains()) {
                String baseDomain = UrlUtils.baseDomain(host).toLowerCase(Locale.ENGLISH);
                try {
                    // If the account URL cannot be parsed, the catch below leaves hostMatches
                    // false.
                    String hostFromUrl = new URL(account.getUrl()).getHost().toLowerCase(Locale.ENGLISH);
                    // If baseDomain yields "example.com", this accepts an account host of
                    // "example.com" or "shop.example.com", but not "myexample.com".
                    if (hostFromUrl.equals(baseDomain) || hostFromUrl.endsWith("." + baseDomain)) {
                        hostMatches = true;
                    }
                }catch(MalformedURLException e) {
                    
                }
            }

            if (!hostMatches) {
                foundMatch = false;
            }
            return foundMatch;
    }
    /**
     * Regex accounts and a null url always pass; otherwise the account base URL or its aliases
     * must contain the URL, with case handling taken from the account's site configuration.
     */
    private boolean matchSubPath(Account2 account, String url) {
        AppConfig siteConfiguration = AccountMatcher.resolveAppConfig(account);
        if (url != null && !account.isRegexMatch()) {
            return UrlUtils.isWithinBaseUrl(account.getUrl(), account.getHostAliasList(), url, siteConfiguration.isUrlIgnoreCase());
        }

        return true;
    }

     /**
      * Listeners receive onCreate, onUpdate and onDelete calls from this store's write methods.
      */
     public void addObjectManagerListener(Listener<Account2> listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * Substring search over the URL column; non-reserved, non-template rows only.
     */
    @Override
    public Account2[] findAllByDomain(String host) throws StoreException
    {
        host = AccountMatchHelper.hostOf(host);

        synchronized (lock) {
            try {
                dataSource.flush();
                String query = SqlUtils.buildSelectQuery(
                        "account",
                        ACCOUNT_COLUMNS,
                        "URL LIKE ? AND " + NON_RESERVED_NO_TEMPLATES,
                        QueryClauses.groupBy,
                        QueryClauses.having,
                        QueryClauses.orderBy,
                        QueryClauses.limit);
                // The host is wrapped in wildcards, so "example.com" becomes "%example.com%" and
                // matches that text anywhere in the stored URL, including path or subdomain
                // positions.
                return dataSource.queryList(query, new String[]{"%" + host + "%"}, rowMapper, false).toArray(EMPTY_RESULT);
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Narrows candidates with findAllByDomain on the URL's host, then keeps only accounts whose
     * stored URL is a plain string prefix of the given URL. A malformed URL yields an empty array
     * instead of an exception.
     */
    @Override
    public Account2[] findAllByUrl(String url) throws StoreException
    {
        try{
        		String host = new URL(url).getHost();
        		Account2[] emptyMatches = findAllByDomain(host);

                // The zero and one cases return early but give the same result as the loop below:
                // the input array, or an empty array when the single account does not match.
                if (emptyMatches.length == 0) {
                    return emptyMatches;
                } else if (emptyMatches.length == 1) {
                    // If the one account we have matches the URL, return it.
                    if (url.startsWith(emptyMatches[0].getUrl())) {
                        return emptyMatches;
                    }
                    return EMPTY_RESULT;
                } else {
                    // Only return the accounts that really match this url
                    List<Account2> results = new LinkedList<Account2>();
                    for (Account2 account : emptyMatches) {
                        if (url.startsWith(account.getUrl())) {
                            results.add(account);
                        }
                    }
                    return results.toArray(new Account2[0]);
                }

        } catch (MalformedURLException e) {
            return EMPTY_RESULT;
        }
    }


    /**
     * Enabled state is filtered in Java after the query, not in SQL.
     */
    @Override
    public List<Account2> findAllEnabled() throws StoreException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                NON_RESERVED_NO_TEMPLATES,
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);
        synchronized (lock) {
            try {
                dataSource.flush();
                List<Account2> accounts = dataSource.queryList(query, QueryClauses.noArgs, rowMapper, false);

                for (Iterator<Account2> i = accounts.iterator(); i.hasNext(); ) {
                    Account2 account = i.next();
                    // Boolean.TRUE.equals also drops accounts whose enabled value is null.
                    if (!Boolean.TRUE.equals(account.getEnabled())) {
                        i.remove();
                    }
                }

                return accounts;
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Filters out templates only, so reserved uids such as the persisted non-mobolized account are
     * included.
     */
    @Override
    public List<Account2> findAllIncludingReserved() throws StoreException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                "is_template=0",
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);
        synchronized (lock) {
            try {
                dataSource.flush();
                return dataSource.queryList(query, QueryClauses.noArgs, rowMapper, false);
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Same domain narrowing as findAllByUrl, but each candidate is tested with isMatch on URL
     * sub-path, host key and enabled flag. A malformed URL returns an empty array.
     */
    @Override
    public Account2[] findBy(String url, AccountKey host, Boolean enabled) throws StoreException {
        try {
            String hostName = new URL(url).getHost();
            Account2[] emptyMatches = findAllByDomain(hostName);
            if (emptyMatches.length == 0) {
                return emptyMatches;
            } else if (emptyMatches.length == 1) {
                if (isMatch(emptyMatches[0], url, host, enabled)) {
                    return emptyMatches;
                } else {
                    return EMPTY_RESULT;
                }
            } else {
                // Only return the accounts that really match this url
                List<Account2> results = new LinkedList<Account2>();
                for (Account2 account : emptyMatches) {
                    if (isMatch(account, url, host, enabled)) {
                        results.add(account);
                    }
                }
                return results.toArray(new Account2[0]);
            }
        } catch (MalformedURLException e) {
            return EMPTY_RESULT;
        }
    }

    /**
     * Returns only non-reserved rows flagged as templates.
     */
    public List<Account2> findTemplates() throws StoreException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                NON_RESERVED_WITH_TEMPLATES,
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);
        synchronized(lock) {
            try {
                dataSource.flush();
                return dataSource.queryList(query, QueryClauses.noArgs, rowMapper, false);
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }
    /**
     * Non-reserved rows, templates and non-templates alike.
     */
    @Override
    public List<Account2> getAllIncludingTemplates() throws StoreException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                NON_RESERVED,
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);
        synchronized (lock) {
            try {
                dataSource.flush();
                return dataSource.queryList(query, QueryClauses.noArgs, rowMapper, false);
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }


    /**
     * The clientId parameter is not used. The URL is tested only through matchSubPath, so regex
     * accounts match any URL and the first one in query order is returned.
     */
    @Override
    public Account2 getBy(String clientId, String url) throws StoreException, NotFoundException {

        // Linear scan over all normal accounts for the first one whose base URL covers the given URL.
        List<Account2> accountList;
        synchronized (lock) {
            // Only the load runs under the lock; the scan below works on the returned list.
            accountList = getAllNormal();
        }
        for(Account2 account : accountList) {
            if(matchSubPath(account, url)) {
                return account;
            }
        }

        throw new NotFoundException();
    }

    /**
     * Reserved uids and templates are excluded, so asking for a reserved uid raises
     * NotFoundException even when such a row exists.
     */
    @Override
    public Account2 getByUid(int uid) throws StoreException, NotFoundException {
        synchronized (lock) {
            try {
                dataSource.flush();
                String query = SqlUtils.buildSelectQuery(
                        "account",
                        ACCOUNT_COLUMNS,
                        "UID = ? AND " + NON_RESERVED_NO_TEMPLATES,
                        QueryClauses.groupBy,
                        QueryClauses.having,
                        QueryClauses.orderBy,
                        QueryClauses.limit);
                // The uid is bound as a string parameter; a null result from queryOne becomes
                // NotFoundException.
                Account2 account = dataSource.queryOne(query, new String[]{Integer.toString(uid)}, rowMapper, false);
                if (account == null) {
                    throw new NotFoundException();
                }

                return account;
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Differs from getByUid only in dropping the reserved-range filter; templates stay excluded.
     */
    @Override
    public Account2 getByUidIncludingReserved(int uid) throws StoreException, NotFoundException {
        synchronized (lock) {
            try {
                dataSource.flush();
                String query = SqlUtils.buildSelectQuery(
                        "account",
                        ACCOUNT_COLUMNS,
                        "UID = ? AND is_template=0",
                        QueryClauses.groupBy,
                        QueryClauses.having,
                        QueryClauses.orderBy,
                        QueryClauses.limit);
                Account2 account = dataSource.queryOne(query, new String[]{Integer.toString(uid)}, rowMapper, false);
                if (account == null) {
                    throw new NotFoundException();
                }

                return account;
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }


    /**
     * Delegates to getFirstAccount, returning the account through the Holder type.
     */
    public Holder getFirst() throws StoreException, NotFoundException {
        return getFirstAccount();
    }

    /**
     * Built in memory on first call and never saved to the database.
     */
    @Override
    public Account2 getInternalUrlAccount() {
        synchronized (lock) {
            if (internalUrlAccount == null) {
                internalUrlAccount = new Account2(AccountKind.INTERNAL_URL.ordinal());
            }
            return internalUrlAccount;
        }
    }

    /**
     * Loads the reserved non-mobolized account from the database on first use, or creates and
     * saves one with a placeholder URL when none is found. A failure to save is reported as
     * NotFoundException carrying the cause message.
     */
    @Override
    public Account2 getNonMobolizedAccount() throws NotFoundException {
        synchronized(lock) {
            if (nonMobolizedAccount == null) {
                // Non Mobolized is the only reserved object that is persisted
                try {
                    // A StoreException here is only printed, so a database error falls through to
                    // the creation branch below just as a missing row does.
                    nonMobolizedAccount = getByUidIncludingReserved(AccountKind.NON_MOBOLIZED.getOrdinal());
                } catch (StoreException e) {
                    e.printStackTrace();
                } catch (NotFoundException e2) {
                    // we'll take care of this below
                }
            }

            if (nonMobolizedAccount == null) {
                nonMobolizedAccount = new Account2(AccountKind.NON_MOBOLIZED.getOrdinal());
                nonMobolizedAccount.setName("Non-Mobolized");
                try {
                    nonMobolizedAccount.setUrl("http://non-optimized.placeholder-host.example");
                } catch (MalformedURLException e) {
                    throw new IllegalStateException("Invalid URL for Non Mobo Account.");
                }
                try {
                    // createObject takes the same lock again, which works because the monitor is
                    // reentrant. It also fires onCreate to the listeners.
                    createObject(nonMobolizedAccount);
                } catch(Exception e) {
                    throw new NotFoundException("Unable to save Non Mobo Account: " + e.getMessage());
                }
            }


            return nonMobolizedAccount;
        }
    }

    /**
     * Like the internal URL account, built in memory once and never saved.
     */
    @Override
    public Account2 getSyncPendingAccount() {
        synchronized (lock) {
            if (syncPendingAccount == null) {
                syncPendingAccount = new Account2(AccountKind.SYNC_PENDING.ordinal());
            }
            return syncPendingAccount;
        }
    }

    /**
     * Refuses to insert when any row already has the uid, whether reserved, template or normal.
     * Listeners are notified only after the insert succeeds, because any exception leaves the
     * method before the loop.
     */
    @Override
    public void createObject(Account2 account) throws StoreException, AlreadyExistsException {
        synchronized (lock) {
            try {
                dataSource.flush();
                int uid = account.getUid();
                // The uid is an int, so it is concatenated directly into the count query instead
                // of being bound as a parameter.
                String countQuery = "select count(*) as row_count from account where uid = " + uid;

                int countInDb = dataSource.queryUnique(countQuery, new IntColumnMapper("row_count")).intValue();

                if (countInDb > 0 ) {
                    throw new AlreadyExistsException();
                }

                ColumnValues map = buildValueMap(account);
                dataSource.insertRow("account", map);

            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }

            for (Listener<Account2> listener : listeners) {
                listener.onCreate(account);
            }
        }
    }


    /**
     * Deletes by uid with no reserved or template filter, so reserved and template rows can be
     * removed too. Zero deleted rows raises NotFoundException, and listeners are not called.
     */
    @Override
    public void deleteObject(Account2 objectToBeDeleted)
            throws StoreException,
            NotFoundException {
        synchronized (lock) {
            try {
                dataSource.flush();
                int count = dataSource.delete("account",
                        "UID = ?",
                        new String[]{Integer.toString(objectToBeDeleted.getUid())});
                if (count == 0) {
                    throw new NotFoundException();
                }
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }

            // Runs after the finally block and only when the delete removed at least one row.
            for (Listener<Account2> listener : listeners) {
                listener.onDelete(objectToBeDeleted);
            }
        }
    }

    /**
     * Same rows as getAllNormal, returned as an array.
     */
    @Override
    public Account2[] getAll() throws StoreException {
        synchronized (lock) {
            List<Account2> allNormal = getAllNormal();

            return allNormal.toArray(EMPTY_RESULT);
        }
    }

    /**
     * Returns one non-reserved, non-template account from the unfiltered query, as supplied by
     * queryOne. An empty table raises NotFoundException.
     */
    public Account2 getFirstAccount() throws StoreException, NotFoundException {
        String query = SqlUtils.buildSelectQuery(
                "account",
                ACCOUNT_COLUMNS,
                NON_RESERVED_NO_TEMPLATES,
                QueryClauses.groupBy,
                QueryClauses.having,
                QueryClauses.orderBy,
                QueryClauses.limit);

        synchronized (lock) {
            try {
                dataSource.flush();
                Account2 account = dataSource.queryOne(query, QueryClauses.noArgs, rowMapper, false);
                if(account == null) {
                    throw new NotFoundException();
                }
                return account;
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }
        }
    }

    /**
     * Rewrites every mapped column of the row with the account's uid. Zero updated rows means no
     * such uid and raises NotFoundException; listeners are then skipped.
     */
    @Override
    public void updateObject(Account2 account) throws StoreException,
            NotFoundException {
        synchronized (lock) {
            try {
                dataSource.flush();

                // The uid is written into the map and also used in the WHERE clause, so it stays
                // unchanged by this update.
                ColumnValues map = buildValueMap(account);

                int count = dataSource.update(
                        "account",
                        map,
                        "UID = ?",
                        new String[]{Integer.toString(account.getUid())});

                if (count == 0) {
                    throw new NotFoundException();
                }
            } catch (SQLException e) {
                throw new StoreException(e);
            } finally {
                SqlUtils.closeQuietly(dataSource);
            }

            for (Listener<Account2> listener : listeners) {
                listener.onUpdate(account);
            }
        }
    }

    /**
     * Always reports false and performs no backup.
     */
    @Override
    public boolean backupAccounts() {
       return false;


    }

}
