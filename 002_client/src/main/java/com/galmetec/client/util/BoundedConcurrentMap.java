/*
 * Caps a ConcurrentHashMap at a fixed number of entries using a semaphore with one permit per free
 * slot. Each put takes a permit, and each remove that finds a value returns one, so a blocking put
 * waits while the map is full.
 */
package com.galmetec.client.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class BoundedConcurrentMap<K, V> {

    private Map<K, V> map = null;
    private final Semaphore sem;

    public BoundedConcurrentMap(int bound) {
        map = new ConcurrentHashMap<K, V>(bound);
        sem = new Semaphore(bound);
    }

    public boolean put(K key, V value) throws InterruptedException {
        // Replacing an existing key still needs a free permit first; the finally hands it back
        // because the size did not change. Example: with bound 2 and keys a and b present, put(a,
        // x) waits for a remove.
        sem.acquire();
        V oldValue = null;
        try {
            oldValue = map.put(key, value);
            return true;
        } finally {
            if (oldValue != null) {
                sem.release();
            }
        }
    }

    public boolean put(K key, V value, long waitTime) throws InterruptedException {
        // Returns false and leaves the map unchanged if no permit frees up within waitTime
        // milliseconds.
        boolean acquire = sem.tryAcquire(waitTime, TimeUnit.MILLISECONDS);
        if (acquire) {
            V oldValue = null;
            try {
                oldValue = map.put(key, value);
            } finally {
                if (oldValue != null) {
                    sem.release();
                }
            }
        }
        return acquire;
    }

    public V get(K key) {
        return map.get(key);
    }

    public V remove(K key) {
        V value = map.remove(key);
        if (value != null) {
            sem.release();
        }
        return value;
    }

    /**
     * Removals should go through remove, which is what returns permits to the semaphore.
     */
    public Map<K, V> getMap() {
        return map;
    }
}
