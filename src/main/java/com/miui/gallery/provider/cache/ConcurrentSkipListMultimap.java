/*
 * Maps each sorted key to a concurrent queue of values. The synchronized put and remove keep a
 * queue from being removed as empty while another value is being added to it.
 */
package com.miui.gallery.provider.cache;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListMap;

public class ConcurrentSkipListMultimap<K, V> {
    public final ConcurrentSkipListMap<K, Queue<V>> map = new ConcurrentSkipListMap<>();

    public synchronized void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<>())
                .add(value);
    }

    /**
     * A missing key yields a fresh empty queue that is not stored, so adding to it does not change
     * the map.
     */
    public Collection<V> get(K key) {
        return map.getOrDefault(key, new ConcurrentLinkedQueue<>());
    }

    /**
     * Collects values in the order of the given keys, and a key repeated in the collection adds
     * its values again.
     */
    public Collection<V> getAll(Collection<K> keyCollection) {
        Collection<V> queue = new ConcurrentLinkedQueue<>();
        for (K k : keyCollection) {
            queue.addAll(get(k));
        }
        return queue;
    }

    public synchronized boolean remove(K key, V value) {
        Queue<V> vs = map.get(key);
        if (vs == null) {
            return false;
        }
        boolean remove = vs.remove(value);
        // Removes the key once its last value is gone, so get never returns a stored empty queue.
        if (vs.isEmpty()) {
            map.remove(key);
        }
        return remove;
    }
}
