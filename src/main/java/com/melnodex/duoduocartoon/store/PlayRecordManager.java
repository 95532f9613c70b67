/*
 * Keeps the last and second-to-last game play records as a process-wide singleton backed by
 * PlayRecordStore. Both records are loaded once when the instance is first built. updateRecord
 * copies the current record into the backup, overwrites the current record in place with the new
 * values, saves both and notifies the registered listeners. A record whose id is 0 counts as
 * empty, and the getters return null for it.
 */
package com.melnodex.duoduocartoon.store;

import com.melnodex.duoduocartoon.utils.PlayRecordStore;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordManager {
    public interface Listener {
        void onChanged();

        void clear();
    }

    private List<Listener> listeners;

    /**
     * Both beans are changed in place, so a bean returned earlier by getCurrent or getBackup shows
     * later updates.
     */
    private CommonBean current;
    private CommonBean backup;

    private static PlayRecordManager instance;

    private PlayRecordManager() {
        loadCache();

        listeners = new ArrayList<>();
    }

    /**
     * 备份当前
     */
    private void syncToBackup() {
        // Fields are copied instead of swapping references, so backup and current stay distinct
        // objects; backup must be non-null here.
        if (current == null || current.id == 0)
            return;

        backup.id = current.id;
        backup.name = current.name;
        backup.pic = current.pic;
        backup.index = current.index;
        backup.url = current.url;
        backup.version = current.version;
        backup.playCount = current.playCount;
        backup.desc = current.desc;
        backup.orientation = current.orientation;
        backup.isGame = true;

        PlayRecordStore.saveSecondGameRecord(backup);
    }

    public static PlayRecordManager getInstance() {
        // The whole body holds the class lock, so the instance is built only once even with
        // concurrent callers.
        synchronized (PlayRecordManager.class) {
            if (instance == null) {
                synchronized (PlayRecordManager.class) {
                    if (instance == null) {
                        instance = new PlayRecordManager();
                    }
                }
            }

            return instance;
        }
    }

    private void loadCache() {
        current = PlayRecordStore.getLastGameRecord();
        backup = PlayRecordStore.getSecondGameRecord();

    }

    /**
     * 通知观察者，更新记录
     */
    private void notifyListeners() {
        for (Listener listener : listeners) {
            if (listener != null) {
                listener.onChanged();
            }
        }
    }

    public CommonBean getCurrent() {
        // An id of 0 marks an empty slot, for example before any game has been recorded.
        if(current==null || current.id == 0) {
            return null;
        }

        return current;
    }

    public CommonBean getBackup() {
        if(backup==null || backup.id == 0) {
            return null;
        }

        return backup;
    }

    /**
     * 添加观察者
     */
    public void addListener(Listener listener) {
        if (listener == null) {
            return;
        }

        // Compared by identity, so an equal but distinct listener is added as a separate entry.
        for (Listener l : listeners) {
            if (l == listener) {
                // already exists.
                return;
            }
        }
        listeners.add(listener);
    }

    /**
     * 移除观察者
     */
    public void removeListener(Listener listener) {
        if (listener == null) {
            return;
        }

        for (Listener l : listeners) {
            if (l == listener) {
                l.clear();
                // The loop breaks right after removing, so the for-each never advances over the
                // changed list.
                listeners.remove(l);
                break;
            }
        }
    }



    public void updateRecord(CommonBean newOne) {
        // Example: with current id 5, updating to id 8 copies record 5 into the backup, fills
        // current with record 8, and saves both before notifying.
        if (newOne == null || newOne.id == 0)
            return;

        // 与当前播放记录ID一致，不用更新。
        if (newOne.id == current.id)
            return;

        // 备份当前
        syncToBackup();

        // 用新的信息更新当前
        current.id = newOne.id;
        current.name = newOne.name;
        current.pic = newOne.pic;
        current.index = newOne.index;
        current.url = newOne.url;
        current.version = newOne.version;
        current.playCount = newOne.playCount;
        current.desc = newOne.desc;
        current.orientation = newOne.orientation;
        current.isGame = true;


        // Saved before listeners run, so a listener that reads the store sees the new record.
        PlayRecordStore.saveLastGameRecord(current);
        notifyListeners();
    }

}
