/*
 * Keeps a singleton list of up to 10 recently viewed programs, newest first. addRecent trims the
 * list, puts the item at the front and schedules a background save of a snapshot to stored list
 * slot 3, which reload reads back. buildIdList joins up to 10 pairs of id and type, taken first
 * from recents, then from downloads and then from favorites.
 */
package com.melnodex.duoduocartoon.store;

import lib.common.core.task.TaskExecutor;

import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.utils.XmlUtils;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class RecentListManager {

    private static RecentListManager instance;

    private static final String TAG = "d";

    /**
     * Maximum number of entries kept in items.
     */
    private final int capacity = 10; // 缓存容量
    private List<CommonBean> items; //缓存的列表
    /**
     * Set by addRecent and cleared by save, so save writes only when something has changed.
     */
    private boolean pendingSave = false;    //待保存列表标示

    private RecentListManager() {
        this.items = new ArrayList<>();
    }

    public static RecentListManager getInstance() {
        synchronized (RecentListManager.class) {
            if (instance == null) {
                synchronized (RecentListManager.class) {
                    if (instance == null) {
                        instance = new RecentListManager();
                    }
                }
            }

            return instance;
        }
    }

    /**
     * @Description:生成最近历史查询列表
     * @return:String 返回最近浏览历史请求fids
     */
    public String buildIdList() {
        // Example: recents with parentIds 11 and 12 plus one download with parentId 20 give
        // "11,2,12,2,20,1,"; most results end with a comma.
        StringBuilder bts = new StringBuilder();
        int curType = 2;
        int size = 0;

        for (int i = 0; i < items.size(); i++) {

            // The tenth recent item is appended without a trailing comma and returned at once, so
            // downloads and favorites are not consulted.
            if (i == 9) {
                bts.append(items.get(i).parentId);
                bts.append(",");
                bts.append(curType);
                return bts.toString();
            } else {
                bts.append(items.get(i).parentId);
                bts.append(",");
                bts.append(curType);
                bts.append(",");
                size++;
            }

        }

        if (size < 10) {
            // Type 1 marks downloads; they are walked from the end of the list, and entries
            // without a positive parentId are skipped.
            curType = 1;
            List<CommonBean> downs = DownloadCache.getInstance().downloaded;
            if (downs != null) {
                for (int i = downs.size() - 1; i >= 0; i--) {
                    CommonBean item = downs.get(i);
                    if (item != null && item.parentId > 0) {

                        bts.append(item.parentId);
                        bts.append(",");
                        bts.append(curType);
                        bts.append(",");

                        size++;
                        if (size == 10) {
                            break;
                        }

                    }
                }
            }
        }

        if (size < 10) {
            // Type 0 marks favorites, which contribute their id rather than parentId.
            curType = 0;
            List<CommonBean> favs = BeanListManager.getInstance().getFavorites();
            if (favs != null) {
                for (int i = 0; i < favs.size(); i++) {

                    CommonBean item = favs.get(i);
                    if (item != null && item.id > 0) {

                        bts.append(item.id);
                        bts.append(",");
                        bts.append(curType);
                        bts.append(",");

                        size++;
                        if (size == 10) {
                            break;
                        }

                    }

                }
            }
        }
        return bts.toString();
    }

    /**
     * @Description: 重新加载列表
     */
    public RecentListManager reload() {
        List<CommonBean> newItems = XmlUtils.loadList(3);
        // A null or empty stored list leaves the current items untouched; the instance is returned
        // either way for chaining.
        if (newItems == null || newItems.size() == 0)
            return this;

        if (items != null) {
            items.clear();
            items.addAll(newItems);
        }
        return this;
    }


    /**
     *    添加最近浏览节目
     * @param item
     */
    public void addRecent(CommonBean item) {

        // Items are not checked against the list, so adding one already present puts a second
        // entry at the front.
        if (item == null || item.parentId == 0) {
            return;
        }
        //若缓存空间不足,移除多余节目
        if (items != null && items.size() >= capacity) {
            // Example: with 10 items this removes index 9, the oldest, leaving 9, and the add
            // below brings the count back to 10.
            for (int i = capacity - 1; i < items.size(); i++) {
                items.remove(i);
            }
        }
        //在首位新增节目
        if (items != null) {
            items.add(0, item);
            pendingSave = true;
            save();
        }
    }

    synchronized public void save() {
        if( !pendingSave )
        {
            return;
        }
        pendingSave = false;
        // The copy lets the background write proceed while items keeps changing on the caller's
        // side.
        final List<CommonBean> snapshot = new ArrayList<>(items);

        TaskExecutor.execute(TaskExecutor.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    // Slot 3 is the same one reload reads, and a failed write is only printed.
                    XmlUtils.saveList(snapshot, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
