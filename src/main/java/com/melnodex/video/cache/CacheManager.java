/*
 * Routes every cache operation in the app to one shared DiskCache2. Writers pass a partition, a
 * delay and a creation timestamp, and these set the entry's expiry. The expiry index is held in
 * memory inside the store. load fills it, and save writes it out. putBytes also saves it after
 * each write, but put and putFile leave saving to the caller. Only the synchronized methods are
 * serialized against one another on this instance.
 */
package com.melnodex.video.cache;

import android.os.Handler;

import base.core.app.log.Logger;
import base.common.util.time.ExpiryTimer;

/**
 * Process-wide facade over one DiskCache2. put, read, delete, clean, load and save calls are
 * synchronized on this instance. clearExpired, getEntry, getPath, isCached and isValid are not.
 */
public class CacheManager {

    public interface Callback {

        void onResult(String[] keys, long[] indexes);
    }


    /**
     * Built on the first getInstance call and kept for the life of the process. Access is guarded
     * by the class lock.
     */
    private static CacheManager instance;

    /**
     * Holds the in-memory expiry map, so each call on this facade sees the same index.
     */
    private DiskCache2 store = new DiskCache2();

    private CacheManager() {

    }

    /**
     * Lazy creation is synchronized, so threads making the first call at the same time share one
     * instance and index.
     */
    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The new index entry stays in memory until save or putBytes writes the index file.
     */
    public synchronized void put(String cid, int delay, int createTs, String key, String value) {
        store.putString(cid, delay, createTs, key, value);
    }

    /**
     * Rewrites the whole index file after each write, unlike put and putFile.
     */
    public synchronized void putBytes(String cid, int delay, int createTs, String key, byte[] val) {
        store.writeBytes(cid, delay, createTs, key, val);
        store.saveIndex();
    }

    /**
     * Returns the destination path, which is built from the partition directory and
     * key.hashCode().
     */
    public synchronized String putFile(String cid, int delay, int createTs, String key,
                                       String file) {
        return store.copyFile(cid, delay, createTs, key, file);
    }

    public synchronized void delete(String partition, String key) {
        store.delete(partition, key);
    }

    /**
     * The files are renamed to .delay names rather than deleted. An empty partition targets the
     * whole cache root.
     */
    public synchronized void cleanCategory(String partition) {
        Logger.info("CacheMgr", "[cleanCategory] clean " + partition);
        store.clearCategory(partition);
    }

    /**
     * Deletes the .delay files left behind by earlier removals. Unlike cleanAll, it runs without
     * taking the instance lock.
     */
    public void clearExpired() {
        store.clearDelayFiles();
    }

    /**
     * Calls clearExpiredFiles, which moves aside each data file that has no index entry or whose
     * entry is dated before now.
     */
    public synchronized void cleanAll() {
        Logger.info("CacheMgr", "[cleanCategory] clean all category");
        store.clearExpiredFiles();
    }

    public ExpiryTimer getEntry(String cid, String key) {
        return store.getEntry(cid, key);
    }

    public String getPath(String cid, String key) {
        return store.getPath2(cid, key);
    }

    public synchronized void load() {
        store.loadIndex();
    }

    public boolean isCached(String cid, String key) {
        return store.exists(cid, key);
    }

    /**
     * Returns true only when the file exists and its expiry is not before now. A missing entry
     * counts as expired.
     */
    public boolean isValid(String cid, String key) {
        return !store.isExpired(cid, key);
    }

    public synchronized void save() {
        store.saveIndex();
    }

    public void prefetch(String[] urls, Callback callback, Handler handler) {

    }

    public synchronized String getString(String cid, String key) {
        return store.readString(cid, key);
    }

    public synchronized byte[] getBytes(String cid, String key) {
        return store.readBytes(cid, key);
    }
}
