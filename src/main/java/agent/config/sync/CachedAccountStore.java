package agent.config.sync;

import com.velledex.utilities.exceptions.AlreadyExistsException;
import com.velledex.utilities.exceptions.NotFoundException;
import com.velledex.utilities.logging.MoboLogger;

import account.store.AccountRepository;
import app.account.Account2;
import app.account.lookup.AccountLookup;
import app.api.CacheManager;
import app.io.ReaderFactory;
import app.store.api.StoreException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;

/**
 * Account cache backed by the account repository. Reads are served from a copy of the stored
 * accounts, loaded on first use; every change goes to the repository and drops the copy, as does
 * clear.
 */
public class CachedAccountStore implements AccountCache {

  public static final Logger LOG = MoboLogger.INSTANCE.getLogger(CachedAccountStore.class.getSimpleName());

  public final AccountRepository accounts;
  public final AccountLookup accountLookup;
  public final ReaderFactory readerFactory;
  public final CacheManager cacheManager;
  public List<Account2> loaded;

  public CachedAccountStore(AccountRepository accounts, AccountLookup accountLookup, ReaderFactory readerFactory,
      CacheManager cacheManager) {
    this.accounts = accounts;
    this.accountLookup = accountLookup;
    this.readerFactory = readerFactory;
    this.cacheManager = cacheManager;
  }

  public synchronized List<Account2> loadAll() {
    if (loaded == null) {
      try {
        List<Account2> all = accounts.getAllIncludingTemplates();
        loaded = all == null ? new ArrayList<Account2>() : new ArrayList<Account2>(all);
      } catch (StoreException e) {
        LOG.error("Unable to read accounts", e);
        return new ArrayList<Account2>();
      }
    }
    return loaded;
  }

  @Override
  public synchronized List<Account2> getAccountsByUser(String user) {
    List<Account2> result = new ArrayList<>();
    for (Account2 account : getAll()) {
      String name = account.getUsername();
      if (user == null ? name == null : user.equals(name)) {
        result.add(account);
      }
    }
    return result;
  }

  @Override
  public synchronized void addAccount(Account2 account) {
    try {
      accounts.createObject(account);
    } catch (StoreException | AlreadyExistsException e) {
      throw new RuntimeException("Unable to add account " + account.getUrl(), e);
    } finally {
      loaded = null;
    }
  }

  @Override
  public synchronized void replaceAccount(Account2 old, Account2 replacement, List<Account2> newClones) {
    try {
      accounts.updateObject(replacement);
      if (newClones != null) {
        for (Account2 clone : newClones) {
          if (clone.getUid() == 0) {
            accounts.createObject(clone);
          }
        }
      }
    } catch (StoreException | NotFoundException | AlreadyExistsException e) {
      throw new RuntimeException("Unable to update account " + replacement.getUrl(), e);
    } finally {
      loaded = null;
    }
  }

  @Override
  public synchronized void clear() {
    loaded = null;
  }

  @Override
  public synchronized List<Account2> getTemplates() {
    List<Account2> result = new ArrayList<>();
    for (Account2 account : loadAll()) {
      if (account.isTemplate()) {
        result.add(account);
      }
    }
    return result;
  }

  @Override
  public synchronized void updateTemplates(Account2 catalog, List<Account2> templatesForCatalog) {
    if (templatesForCatalog == null) {
      return;
    }
    for (Account2 template : templatesForCatalog) {
      try {
        if (template.isTemplate() && template.getTemplateUid() == catalog.getUid()) {
          accounts.updateObject(template);
        }
      } catch (NotFoundException | StoreException e) {
        LOG.warn("Unable to update template of account " + catalog.getUid(), e);
      }
    }
    loaded = null;
  }

  /**
   * Deletes the account and its cached content.
   */
  @Override
  public synchronized void removeAccount(Account2 account) {
    try {
      if (cacheManager != null) {
        cacheManager.deleteAccount(account, true);
      }
      accounts.deleteObject(account);
    } catch (StoreException | NotFoundException e) {
      LOG.warn("Unable to remove account " + account.getUid(), e);
    } finally {
      loaded = null;
    }
  }

  @Override
  public synchronized List<Account2> getAll() {
    List<Account2> result = new ArrayList<>();
    for (Account2 account : loadAll()) {
      if (!account.isTemplate()) {
        result.add(account);
      }
    }
    return result;
  }

  @Override
  public synchronized List<Account2> getAllIncludingTemplates() {
    return new ArrayList<>(loadAll());
  }

  /**
   * The first account whose URL matches and, unless user is null, whose user name matches.
   */
  @Override
  public synchronized Account2 getBy(String user, String url) {
    for (Account2 account : getAll()) {
      if (url != null && url.equals(account.getUrl()) && (user == null || user.equals(account.getUsername()))) {
        return account;
      }
    }
    return null;
  }
}
