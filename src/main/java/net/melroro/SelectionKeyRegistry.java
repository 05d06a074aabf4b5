/*
 * Tracks selection keys for one selector: a map from each handler to its key, and a set of ready
 * keys. ChannelServerWorker drains the ready set each pass, alongside the selector's own selected
 * keys. register stores the key under its attached handler, activate puts that handler's key in
 * the ready set, and unregister removes it from both. KeySetView wraps a concurrent set and
 * rejects add, addAll and retainAll, so keys enter only through addKey and addToSet, while remove,
 * clear and iterator removal work for the draining side. Both structures are concurrent, so
 * activate can be called from threads other than the selector's.
 */
package net.melroro;

import java.nio.channels.SelectionKey;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SelectionKeyRegistry {
    public static class KeySetView implements Set<SelectionKey> {
        /**
         * Concurrent set, so adding from another thread during the worker's iteration does not
         * throw.
         */
        public Set<SelectionKey> keys = Collections.newSetFromMap(
                new ConcurrentHashMap<SelectionKey, Boolean>());

        public KeySetView() {
        }

        /**
         * Add one key to set
         */
        public static void addToSet(KeySetView other, SelectionKey key) {
            other.addKey(key);
        }

        /**
         * Adding from outside is not supported
         */
        @Override
        public boolean add(SelectionKey selectionKey) {
            // Always throws; keys go in through addKey.
            return addNotAllowed(selectionKey);
        }

        @Override
        public boolean addAll(Collection<? extends SelectionKey> c) {
            throw new UnsupportedOperationException("addAll not allowed");
        }

        @Override
        public void clear() {
            keys.clear();
        }

        @Override
        public boolean contains(Object o) {
            return keys.contains(o);
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            return keys.containsAll(c);
        }

        @Override
        public boolean isEmpty() {
            return keys.isEmpty();
        }

        @Override
        public Iterator<SelectionKey> iterator() {
            return keys.iterator();
        }

        @Override
        public boolean remove(Object o) {
            return keys.remove(o);
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            return keys.removeAll(c);
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException("retainAll not allowed");
        }

        @Override
        public int size() {
            return keys.size();
        }

        @Override
        public Object[] toArray() {
            return keys.toArray();
        }

        @Override
        public <T> T[] toArray(T[] a) {
            return keys.toArray(a);
        }

        public boolean addNotAllowed(SelectionKey selectionKey) {
            throw new UnsupportedOperationException("add not allowed");
        }

        /**
         * The only way keys enter the set; a duplicate is ignored.
         */
        public final void addKey(SelectionKey key) {
            this.keys.add(key);
        }
    }

    // handler -> its selection key
    public final Map<ConnectionHandler, SelectionKey> keysByChannel =
            new ConcurrentHashMap<>();

    /**
     * Keys waiting for processing. Activating the same handler twice before a drain leaves a
     * single entry.
     */
    public final KeySetView readyKeys = new KeySetView();

    public SelectionKeyRegistry() {
    }


    /**
     * Remembers the key under its attached handler; keys without attachment are ignored
     */
    public boolean register(SelectionKey key) {
        boolean ok;

        // The attachment is expected to be a ConnectionHandler. A key without one is not stored
        // and false is returned.
        ConnectionHandler handler = (ConnectionHandler)key.attachment();
        if (handler != null) {
            keysByChannel.put(handler, key);
            ok = true;
        } else {
            ok = false;
        }

        return ok;
    }

    /**
     * Notify of key having some processing to do
     */
    public boolean activate(ConnectionHandler handler) {
        // A handler never registered has no key, so nothing is added and false is returned.
        SelectionKey key = keysByChannel.get(handler);
        if (key != null) {
            KeySetView.addToSet(readyKeys, key);
        }
        return key != null;
    }

    /**
     * Returns the live set, not a copy; removing through its iterator removes from the registry.
     */
    public Set<SelectionKey> getActiveKeys() { return readyKeys;
    }

    public boolean unregister(ConnectionHandler handler) {
        // Drops the ready entry too, so a cancelled key is not processed again.
        SelectionKey key = keysByChannel.remove(handler);
        if (key != null) {
            readyKeys.remove(key);
        }
        return key != null;
    }
}
