/*
 * Keeps three in-memory lists of CommonBean entries (favorites, watched items and history) behind
 * one shared instance, and tells a single Listener when any of them changes. load fills the lists
 * from XmlUtils storage and posts the change callbacks to the main thread. Adds and removes on
 * watched and history save the whole list through XmlUtils straight away, while favorite changes
 * only update memory and notify. Only the favorite methods are synchronized on the instance.
 */
package com.melnodex.duoduocartoon.store;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.duoduocartoon.utils.XmlUtils;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class BeanListManager {

    public interface Listener {
        void onHistoryChanged();

        void onFavoritesChanged();

        void onWatchedChanged();

        void clear();
    }

    private Listener listener;
    /**
     * Volatile so the double-checked test in getInstance never hands a half-built instance to
     * another thread.
     */
    private static volatile BeanListManager instance;

    private List<CommonBean> favorites = new ArrayList<>();
    private List<CommonBean> watched = new ArrayList<CommonBean>();
    private List<CommonBean> history = new ArrayList<CommonBean>();

    private BeanListManager() {
    }

    public static BeanListManager getInstance() {
        if (instance == null) {
            synchronized (BeanListManager.class) {
                if (instance == null)
                    instance = new BeanListManager();

            }
        }
        return instance;
    }

    /**
     * The newest entry goes to index 0 as a fresh CommonBean holding only id, name and pic. A
     * known id is ignored, but isInHistory never reports 0, so id 0 is added again on every call.
     */
    public void addHistory(CommonBean data) {
        if (data == null)
            return;
        if (isInHistory((data.id)))
            return;

        if (history != null) {
            CommonBean newd = new CommonBean();
            newd.id = data.id;
            newd.name = data.name;
            newd.pic = data.pic;
            history.add(0, newd);
            try {
                // A failed save is only printed; the entry stays in memory and the listener is
                // still told.
                XmlUtils.saveList(history, 5);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onHistoryChanged();
            }
        }
    }

    /**
     * Appends at the end, unlike history and watched, keeps desc, and writes nothing to storage.
     */
    public synchronized void addFavorite(int rid, String name, String imgUrl, String desc) {
        if (isFavorite(rid))
            return;

        if (favorites != null) {
            CommonBean data = new CommonBean();
            data.id = rid;
            data.name = name;
            data.pic = imgUrl;
            data.desc = desc;

            favorites.add(data);

            if (listener != null) {
                listener.onFavoritesChanged();
            }
        }
    }

    /**
     * Besides id, name and pic, the copy keeps index, downloadCount, position, duration and extra.
     * Since a known id returns early, those fields are not refreshed for an item already listed.
     */
    public void addWatched(CommonBean data) {
        if (data == null)
            return;
        if (isWatched((data.id)))
            return;
        if (watched != null) {
            CommonBean newd = new CommonBean();
            newd.id = data.id;
            newd.name = data.name;
            newd.pic = data.pic;
            newd.index = data.index;
            newd.downloadCount = data.downloadCount;
            newd.position = data.position;
            newd.duration = data.duration;
            newd.extra = data.extra;

            watched.add(0, newd);
            try {
                XmlUtils.saveList(watched, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onWatchedChanged();
            }
        }
    }

    /**
     * Id 0 and a null or empty list answer false; null entries are skipped in the linear scan.
     */
    public boolean isInHistory(long id) {
        if (id == 0 || history == null || history.size() == 0)
            return false;
        for (CommonBean comd : history) {
            if (comd == null)
                continue;
            if (comd.id == id) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isFavorite(int rid) {
        if (rid == 0 || favorites == null || favorites.size() == 0)
            return false;

        for (CommonBean comd : favorites) {
            if (comd == null)
                continue;
            if (comd.id == rid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first entry with that id, then saves and notifies; with no match nothing is
     * saved or reported.
     */
    public void removeHistory(long rid) {
        if (history == null || rid == 0)
            return;
        for (int index = 0; index < history.size(); index++) {
            CommonBean data = history.get(index);
            if (data == null)
                continue;
            if (data.id == rid) {
                history.remove(index);

                try {
                    XmlUtils.saveList(history, 5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onHistoryChanged();
                return;
            }
        }
    }

    /**
     * A resid of 0 is not rejected here, unlike the other remove methods.
     */
    public synchronized void removeFavorite(int resid) {
        if (favorites == null)
            return;
        for (int index = 0; index < favorites.size(); index++) {
            CommonBean data = favorites.get(index);
            if (data == null)
                continue;
            if (data.id == resid) {
                favorites.remove(index);
                if (listener != null) {
                    listener.onFavoritesChanged();
                }
                return;
            }
        }
    }

    public void removeWatched(int rid) {
        if (watched == null || rid == 0)
            return;
        for (int index = 0; index < watched.size(); index++) {
            CommonBean data = watched.get(index);
            if (data == null)
                continue;
            if (data.id == rid) {
                watched.remove(index);

                try {
                    XmlUtils.saveList(watched, 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null)
                    listener.onWatchedChanged();
                return;
            }
        }
    }

    /**
     * Returns the live list, not a copy; edits through it are neither saved nor reported to the
     * listener.
     */
    public List<CommonBean> getHistory() {
        return history;
    }

    public List<CommonBean> getWatched() {
        return this.watched;
    }

    public List<CommonBean> getFavorites() {
        return favorites;
    }

    /**
     * Appends stored entries to whatever the lists hold without clearing them, so a second call
     * adds the stored entries again.
     */
    public void load() {
        if (favorites == null || watched == null || history == null)
            return;

        // 列表类型：2 收藏，4 观看记录，5 历史记录
        List<CommonBean> ldatas = XmlUtils.loadList(2);
        favorites.addAll(ldatas);

        ldatas = XmlUtils.loadList(4);
        watched.addAll(ldatas);

        //读取历史记录
        ldatas = XmlUtils.loadList(5);
        history.addAll(ldatas);
        // Posting makes the callbacks run on the main thread whatever thread load runs on. The
        // listener is read when the Runnable runs, and empty lists trigger no callback.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (favorites.size() > 0)
                                listener.onFavoritesChanged();
                            if (watched.size() > 0)
                                listener.onWatchedChanged();
                            if (history.size() > 0)
                                listener.onHistoryChanged();
                        }
                    }
                });
    }

    public void clearListener() {
        if (listener != null) {
            listener.clear();
            listener = null;
        }
    }

    /**
     * The previous listener, if any, gets clear() before it is replaced.
     */
    public void setListener(Listener listener) {
        clearListener();
        this.listener = listener;
    }

    public boolean isWatched(int rid) {
        if (rid == 0 || watched == null || watched.size() == 0)
            return false;
        for (CommonBean comd : watched) {
            if (comd == null)
                continue;

            if (comd.id == rid) {
                return true;
            }
        }
        return false;
    }
}
