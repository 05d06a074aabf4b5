/*
 * Passes each Guava event-bus NamedStore event to a shared-preference listener, with the store's
 * preferences and the event name; every store must be a SharedPrefsStore.
 */
package app.inject;

import android.content.SharedPreferences;

import com.google.common.eventbus.Subscribe;

import app.settings.NamedStore;

public class PreferenceChangeBridge {
    public final SharedPreferences.OnSharedPreferenceChangeListener listener;

    public PreferenceChangeBridge(final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.listener = listener;
    }

    @Subscribe
    public void onEvent(final NamedStore event) {
        final var store = (SharedPrefsStore) event.getStore();
        this.listener.onSharedPreferenceChanged(store.preferences(), event.getName());
    }
}
