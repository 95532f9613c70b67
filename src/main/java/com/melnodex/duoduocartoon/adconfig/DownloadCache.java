/*
 * Keeps three in-memory lists of CommonBean records for one shared instance: finished downloads,
 * queued or running downloads, and watch history. After most changes, the changed list is written
 * back through XmlUtils.saveList. Lookups scan the lists linearly by id, name or parentId. Most
 * mutators are synchronized on the instance, and adding to the downloading list also posts a
 * DownloadEvent add event on the default EventBus. The public lists are read directly by other
 * code, for example DownloadItem.
 */
package com.melnodex.duoduocartoon.adconfig;

import com.melnodex.duoduocartoon.event.DownloadEvent;
import lib.common.core.text.StringUtils;
import com.melnodex.duoduocartoon.utils.XmlUtils;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *
 * 只是一个帮助类
 * </pre>
 */
public class DownloadCache {

    /**
     * Created lazily by getInstance on the first call and then reused.
     */
    private static DownloadCache instance;

    private DownloadCache() {
    }

    public static DownloadCache getInstance() {
        if (instance == null) {
            instance = new DownloadCache();
        }
        return instance;
    }

    //已下载的列表
    public List<CommonBean> downloaded = new ArrayList<>();
    //正在下载的列表
    public List<CommonBean> downloading = new ArrayList<>();
    //历史记录列表（已观看）
    public List<CommonBean> history = new ArrayList<>();

    private void saveDownloaded() {
        XmlUtils.saveList(downloaded, 1);
    }

    private void saveDownloading() {
        XmlUtils.saveList(downloading, 6);
    }

    private void saveHistory() {
        XmlUtils.saveList(history, 0);
    }

    /**
     * Counts a play of id. An existing history entry with that id gets its downloadCount
     * incremented, and the new count is returned. Otherwise a new bean with count 1 is put at the
     * front and 1 is returned. Entries with id 0 never match, so calling with id 0 adds a fresh
     * entry each time.
     */
    public synchronized int recordPlay(int id, String cover, String name) {
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i) != null && history.get(i).id != 0
                    && history.get(i).id == id) {
                history.get(i).downloadCount++;//更新次数
                saveHistory();
                return history.get(i).downloadCount;
            }
        }
        //该漫画未曾被观看过
        CommonBean bean = new CommonBean();
        bean.id = id;
        bean.pic = cover;
        bean.name = name;
        bean.downloadCount = 1;
        history.add(0, bean);//加在首位
        saveHistory();
        return 1;
    }

    /**
     * Ignores null and any bean whose id is already in downloaded. isDownloadedById treats id 0 as
     * absent, so beans with id 0 are always appended.
     */
    public synchronized void addDownloaded(CommonBean downloaded) {
        if (downloaded == null) {
            return;
        }
        if (isDownloadedById(downloaded.id)) {
            return;
        }
        this.downloaded.add(downloaded);
        saveDownloaded();
    }

    /**
     * Skips null and ids that are already queued. Otherwise it saves and posts one add event, so
     * no event is posted when nothing was added.
     */
    public synchronized void addDownloading(CommonBean downloading) {
        if (downloading == null) {
            return;
        }
        if (isDownloadingById(downloading.id)) {
            return;
        }
        this.downloading.add(downloading);
        saveDownloading();
        org.greenrobot.eventbus.EventBus.getDefault().post(DownloadEvent.newAddEvent());
    }

    /**
     * Appends every bean as given, without the per-id check that addDownloading makes, and posts a
     * single add event for the whole batch.
     */
    public synchronized void addAllDownloading(List<CommonBean> beans) {
        if (beans == null || beans.size() == 0) {
            return;
        }
        this.downloading.addAll(beans);
        saveDownloading();
        org.greenrobot.eventbus.EventBus.getDefault().post(DownloadEvent.newAddEvent());
    }

    /******************************** 下载部分 *************************************/

    public boolean isDownloadingById(int id) {
        for (CommonBean bean : this.downloading) {
            if (bean.id == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isDownloadedById(int id) {
        // Id 0 or an empty list always reports not downloaded.
        if (id == 0 || this.downloaded == null || this.downloaded.size() == 0) {
            return false;
        }
        for (CommonBean bean : this.downloaded) {
            if (bean != null && bean.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by exact, case-sensitive name equality.
     */
    public boolean isDownloadedByName(String name) {
        if (name == null || downloaded == null || downloaded.size() == 0) {
            return false;
        }
        for (CommonBean bean : downloaded) {
            if (bean != null && name.equals(bean.name)) {
                return true;
            }
        }
        return false;
    }

    /******************************** 使用数据的部分 *************************************/

    public void clear() {
        // Empties memory only. No save method runs here, so each list is written again only by its
        // next save.
        this.downloaded.clear();
        this.downloading.clear();
        this.history.clear();
    }

    /**
     * Removes only the first history entry with bookId, and bookId 0 is ignored. The save runs
     * under an extra lock on the class object on top of the instance lock.
     */
    public synchronized void removeHistory(int bookId) {
        if (bookId == 0) {
            return;
        }
        for (int i = 0; i < history.size(); i++) {
            if (history.get(i) != null && history.get(i).id != 0
                    && history.get(i).id == bookId) {
                synchronized (DownloadCache.class) {
                    history.remove(i);
                    saveHistory();
                }
                break;
            }
        }
    }

    /**
     * Drops every downloaded bean whose parentId equals category, unless its id is in ignoreBooks;
     * a null ignoreBooks means nothing is spared. The list is saved even when nothing was removed.
     */
    public synchronized void removeDownloadedByCategory(int category, List<Integer> ignoreBooks) {
        if (category == 0) {
            return;
        }
        if(ignoreBooks == null) {
            ignoreBooks = new ArrayList<>();
        }
        for (int i = 0; i < this.downloaded.size(); i++) {
            CommonBean bean = this.downloaded.get(i);
            if (bean != null && bean.parentId != 0 && bean.parentId == category) {
                if(ignoreBooks.contains(bean.id)) {
                    //忽略删除
                    continue;
                }
                this.downloaded.remove(i);
                // Steps back because remove(i) shifts the next bean into index i. With [A, B] both
                // matching, A is removed, B moves to 0, and i returns to 0 so B is still checked.
                i--;
            }
        }
        saveDownloaded();
    }

    /******************************** 获取各类数据的部分 *************************************/

    //判断一部漫画是否被观看过了
    public boolean isInHistory(int id) {
        for (CommonBean bean : this.history) {
            if (bean.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike getValidDownloadedByCategory, this also accepts category 0 or negative values and
     * returns beans whose parentId equals them.
     */
    public List<CommonBean> getDownloadedByCategory(int category) {
        List<CommonBean> list = new ArrayList<>();
        for (CommonBean bean : this.downloaded) {
            if (bean.parentId == category) {
                list.add(bean);
            }
        }
        return list;
    }

    public List<CommonBean> getValidDownloadedByCategory(int category) {
        List<CommonBean> list = new ArrayList<>();
        if (category <= 0 || this.downloaded == null || this.downloaded.size() == 0) {
            return list;
        }
        for (CommonBean bean : this.downloaded) {
            if (bean.parentId == category) {
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Removes the first queued bean with bookId. Breaking right after the remove keeps the
     * for-each iterator from advancing over the modified list.
     */
    public synchronized void removeDownloading(int bookId) {
        for (CommonBean bean : this.downloading) {
            if (bean.id == bookId) {
                this.downloading.remove(bean);
                saveDownloading();
                break;
            }
        }
    }

    /**
     * Empty names are ignored, and beans with empty names never match.
     */
    public synchronized void removeDownloadingByName(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        for (CommonBean bean : downloading) {
            if (bean != null && StringUtils.isEmpty(bean.name) == false && name.equals(bean.name)) {
                this.downloading.remove(bean);
                saveDownloading();
                break;
            }
        }
    }

    public static boolean PLAY_MOBILE_TIP;

    //减少播放次数
    public synchronized void reducePlayCount(int id, int count) {
        // Zero id or zero count does nothing. Otherwise the first matching history entry has its
        // downloadCount lowered by count, and history is saved.
        if(id == 0 || count == 0) {
            return;
        }
        for (int i = 0; i < history.size(); i++) {
            CommonBean bean = history.get(i);
            if (bean != null && bean.id != 0  && bean.id == id) {
                synchronized (DownloadCache.class) {
                    bean.downloadCount -= count;//减少次数
                    saveHistory();
                }
                break;
            }
        }
    }
}
