/*
 * Builds the list shown by the collection adapter: an optional header entry for watched stories,
 * an optional one for book history, then all favorites. The constructor hands the list to the
 * adapter and fills it; update rebuilds it whenever the caller learns that the stored lists
 * changed.
 */
package com.melnodex.duoduocartoon.mine.collection;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.video.data.CommonBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：创建封装收藏列表数据
 *
 * @see CollectionFragment
 * @see BeanListManager 负责管理具体数据的地方
 */
public class CollectionDataHelper {
    private BaseQuickAdapter adapter;
    private List<CommonBean> items = new ArrayList<>();

    /**
     * Negative fake ids mark the two header entries, so click handling can tell them apart from
     * real beans.
     */
    static final int ID_STORY_HEADER = -1;
    static final int ID_BOOK_HEADER = -2;

    public CollectionDataHelper(@NonNull BaseQuickAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setNewData(items);
        rebuildItems();

    }

    private void rebuildItems() {
        if (items == null) {
            return;
        }
        if (adapter == null) {
            return;
        }

        List<CommonBean> historyList = BeanListManager.getInstance().getWatched();
        List<CommonBean> bookList = BeanListManager.getInstance().getHistory();

        CommonBean firstItem;
        if (items.size() > 0) {
            firstItem = items.get(0);
        }

        // The same list object that was passed to setNewData is cleared and refilled, and the
        // adapter is notified at the end.
        items.clear();

        if (historyList != null && historyList.size() > 0) {
            // 创建每个文件夹的封面
            CommonBean b1 = new CommonBean();
            b1.id = ID_STORY_HEADER; // fake id为-1，只是方便区别封面
            b1.pic = historyList.get(0).pic;
            // The header name embeds the count and uses the first item's picture as its cover; for
            // example, 5 watched items give 宝宝听：5首.
            b1.name = "宝宝听：" + historyList.size() + "首";
            items.add(b1);
        }


        if (bookList != null && bookList.size() > 0) {
            CommonBean b2 = new CommonBean();
            b2.id = ID_BOOK_HEADER;
            b2.pic = bookList.get(0).pic;
            b2.name = "绘本：" + bookList.size() + "本";
            items.add(b2);
        }

        // Favorites always follow the headers, so a header present shifts every favorite down by
        // one position.
        items.addAll(BeanListManager.getInstance().getFavorites());
        adapter.notifyDataSetChanged();
    }

    void update() {
        rebuildItems();
    }
}
