package com.dortelix.compatibility;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A Map whose every change copies the backing map, so readers and iterators work on a snapshot
 * and never see a ConcurrentModificationException. Writers lock on the map itself, the same lock
 * callers take around their own compound steps.
 */
public class CopyOnWriteMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private volatile Map<K, V> map = new HashMap<K, V>();

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public synchronized V put(K key, V value) {
        Map<K, V> copy = new HashMap<K, V>(map);
        V old = copy.put(key, value);
        map = copy;
        return old;
    }

    @Override
    public synchronized V remove(Object key) {
        Map<K, V> copy = new HashMap<K, V>(map);
        V old = copy.remove(key);
        map = copy;
        return old;
    }

    @Override
    public synchronized void clear() {
        map = new HashMap<K, V>();
    }

    /**
     * The views below are read-only snapshots of the map as it was when they were asked for.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.unmodifiableMap(map).entrySet();
    }

    @Override
    public Set<K> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    @Override
    public Collection<V> values() {
        return Collections.unmodifiableCollection(map.values());
    }
}
