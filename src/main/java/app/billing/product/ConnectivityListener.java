/*
 * Takes a FlagSetter callback, refreshes on demand and reports activity.
 */
package app.billing.product;

import app.api.FlagSetter;

public interface ConnectivityListener {
    void setFlagSetter(final FlagSetter callback );

    void refresh();


    boolean isActive();
}
