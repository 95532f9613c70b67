/*
 * Keeps the last and second-to-last story play records as a process-wide singleton, loaded from
 * PlayRecordStore when first built. It works like PlayRecordManager but copies story fields such
 * as parentId, duration and tracks. updateRecord backs up the current record, refills current in
 * place from the new bean, saves both and notifies the listeners. A record with id 0 counts as
 * empty, and the getters then return null.
 */
package com.melnodex.duoduocartoon.store;

import com.melnodex.duoduocartoon.utils.PlayRecordStore;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class StoryHistoryManager {
    public interface Listener {
        void onChanged();

        void clear();
    }

    private List<Listener> listeners;

    private CommonBean current;
    private CommonBean backup;

    private static StoryHistoryManager instance;

    private static final String TAG = "StoryHistoryManager";

    /**
     * The records are loaded before the listener list exists, and loading does not touch
     * listeners.
     */
    private StoryHistoryManager() {
        loadCache();

        listeners = new ArrayList<>();
    }

    /**
     * 备份当前
     */
    private void syncToBackup() {
        // With no current record there is nothing to back up, so the stored backup keeps its
        // earlier value.
        if (current == null || current.id == 0)
            return;

        backup.id = current.id;
        backup.parentId = current.parentId;
        backup.name = current.name;
        backup.pic = current.pic;
        backup.index = current.index;
        backup.playCount = current.playCount;
        backup.desc = current.desc;
        backup.duration = current.duration;
        backup.url = current.url;
        backup.tracks = current.tracks;
        // Every saved record is marked as history.
        backup.isHistory = true;

        PlayRecordStore.saveSecondStoryRecord(backup);
    }

    public static StoryHistoryManager getInstance() {
        // The class lock covers the whole body, so only one instance is ever built.
        synchronized (StoryHistoryManager.class) {
            if (instance == null) {
                synchronized (StoryHistoryManager.class) {
                    if (instance == null) {
                        instance = new StoryHistoryManager();
                    }
                }
            }

            return instance;
        }
    }

    private void loadCache() {
        current = PlayRecordStore.getLastStoryRecord();
        backup = PlayRecordStore.getSecondStoryRecord();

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
        // Returns the live bean, which a later updateRecord changes in place.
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

        for (Listener l : listeners) {
            // Identity comparison, so the same object is never added twice.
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
                // The listener is told to clear before removal, and the loop breaks at once so
                // iteration never resumes over the changed list.
                l.clear();
                listeners.remove(l);
                break;
            }
        }
    }



    public void updateRecord(CommonBean newOne) {
        // Beans with id 0 are treated as empty and ignored.
        if (newOne == null || newOne.id == 0)
            return;

        // 与当前播放记录ID一致，不用更新。
        if (newOne.id == current.id)
            return;

        // 备份当前
        syncToBackup();

        // 用新的信息更新当前
        current.id = newOne.id;
        current.parentId = newOne.parentId;
        current.name = newOne.name;
        current.pic = newOne.pic;
        current.index = newOne.index;
        current.playCount = newOne.playCount;
        current.desc = newOne.desc;
        current.duration = newOne.duration;
        current.url = newOne.url;
        current.tracks = newOne.tracks;
        // Example: current id 3 updated with id 9 moves record 3 into the backup, then current
        // takes every copied field of record 9.
        current.isHistory = true;


        // Updates with the same id as current return early, so their changed index or other
        // fields are not saved here.
        PlayRecordStore.saveLastStoryRecord(current);
        // Listeners run on the caller's thread after both records are saved.
        notifyListeners();
    }

}
