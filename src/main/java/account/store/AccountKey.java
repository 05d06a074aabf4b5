/*
 * Immutable pair of an account name and uid, either of which may be null, passed to findBy as a
 * lookup key.
 */
package account.store;

public class AccountKey {
    public final String name;
    public final Integer uid;

    public AccountKey(String name, Integer uid) {
        this.name = name;
        this.uid = uid;
    }

    public String getName() {
        return this.name;
    }

    public Integer getUid() {
        return this.uid;
    }
}
