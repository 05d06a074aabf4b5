/*
 * Object store of Account2 records with lookups by domain, URL, uid, free text, enabled state and
 * name/value pair. Some lookups return arrays and others lists. Four single-account getters
 * declare NotFoundException, while getInternalUrlAccount and getSyncPendingAccount declare no
 * checked exception.
 */
package account.store;

import com.velledex.utilities.exceptions.NotFoundException;

import app.account.Account2;
import app.store.api.ObjectStore;
import app.store.api.StoreException;

import java.util.List;

public interface AccountRepository extends ObjectStore<Account2> {
    boolean backupAccounts();

    Account2[] findAllByDomain(String domain) throws StoreException;

    Account2[] findAllByUrl(String url) throws StoreException;

    List<Account2> findAllEnabled() throws StoreException;

    List<Account2> findAllIncludingReserved() throws StoreException;

    /**
     * enabled is a boxed Boolean, so callers may pass null as well as true or false.
     */
    Account2[] findBy(String text, AccountKey accountKey, Boolean enabled) throws StoreException;

    List<Account2> getAllIncludingTemplates() throws StoreException;

    Account2 getBy(String name, String value) throws StoreException, NotFoundException;

    Account2 getByUid(int uid) throws StoreException, NotFoundException;

    Account2 getByUidIncludingReserved(int uid) throws StoreException, NotFoundException;

    Account2 getInternalUrlAccount();

    Account2 getNonMobolizedAccount() throws NotFoundException;

    Account2 getSyncPendingAccount();
}
