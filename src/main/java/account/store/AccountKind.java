/*
 * Account kinds whose getOrdinal value follows declaration order, so reordering the constants
 * changes it.
 */
package account.store;

public enum AccountKind {
    SYNC_PENDING,
    CONN_TESTER,
    NON_MOBOLIZED,
    INTERNAL_URL;

    public int getOrdinal() {
        return ordinal();
    }
}
