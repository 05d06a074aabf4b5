package app.account.lookup;

import static org.junit.Assert.assertSame;

import account.store.AccountRepository;

import app.account.Account2;
import app.identity.ActualPreferences;

import com.velledex.common.config.ShippedConfig;

import java.lang.reflect.Proxy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Choosing the account that applies to a request. */
public class AccountManagerLookupTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The session's accounts answer the request; asking for subdomains reloads nothing. */
    @Test
    public void includeSubdomainKeepsTheSessionAccounts() throws Exception {
        ShippedConfig.install(folder.getRoot());
        AccountRepository repository = (AccountRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AccountRepository.class},
                (proxy, method, args) -> method.getName().equals("getAll") ? new Account2[0] : null);
        AccountManagerLookup lookup = new AccountManagerLookup(repository, null);
        Account2 account = new Account2(5);
        account.setUrl("http://example.com/");
        account.setMaxCacheSize(100);
        lookup.storage.setAccounts(new Account2[] {account});

        assertSame(account, lookup.getAccountForRequest(5, "", "http://example.com/", null, false, true,
                null, new ActualPreferences(), null));
    }
}
