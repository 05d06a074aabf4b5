/*
 * Callback told the name of a permission that is needed.
 */
package app.vpn.control;

public interface PermissionListener {
    void notifyPermissionNeeded(String perm);
}
