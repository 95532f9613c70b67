/*
 * Shows downloaded videos, and a header for downloaded listen items, in a two-row horizontal grid
 * whose adapter is given DownloadManager's itemList. The fragment registers on EventBus in
 * onCreate and unregisters in onDestroy. DownloadEvents are delivered on the main thread, and by
 * type they refresh the empty state, the header at position 0 (item type 1), or the per-video rows
 * (item type 2). The empty state comes from DownloadManager's videoList and listenList and is
 * reported to an optional DataStateListener.
 */
package com.melnodex.duoduocartoon.home.mine;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.collection.CollectionManager;
import com.melnodex.duoduocartoon.download.ui.DownloadingActivity;
import com.melnodex.duoduocartoon.downloader.DownloadItem;
import com.melnodex.duoduocartoon.downloader.DownloadManager;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.home.mine.adapter.UserDownAdapter;
import com.melnodex.duoduocartoon.widget.GridSpacingItemDecoration;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.stats.PlayEventStats;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.List;

import base.core.app.log.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 直接在RecyclerView列表显示正在下载和完成下载
 */
public class DownFrg extends BaseFragment {
    private RecyclerView recyclerView;
    private UserDownAdapter adapter;

    private ImageView emptyView;


    private void initViews() {
        emptyView = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyView.setImageResource(R.mipmap.mine_no_download);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        final GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2,
                (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
        decoration.setEdges(true, false, true, false);
        recyclerView.addItemDecoration(decoration);

        adapter = new UserDownAdapter(DownloadManager.getInstance().itemList);
        // The header is synced before the adapter is attached, so the first layout already shows a
        // header row if listen downloads exist.
        updateListenHeader();
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The lambda's adapter parameter shadows the field, so the field is checked here
                // through DownFrg.this.
                if (DownFrg.this.adapter == null) {
                    return;
                }
                // Clicks are dispatched by the id of the child view that was tapped. The
                // cartoon_item child opens the downloading screen whatever the row.
                switch (view.getId()) {
                    case R.id.cartoon_item:
                        DownloadingActivity.start(getActivity());
                        break;
                    case R.id.mine_item:
                        DownloadItem item = (DownloadItem) DownFrg.this.adapter.getData().get(position);
                        // Only video rows (type 2) start playback, so a mine_item tap on the
                        // header row does nothing.
                        if (item.getItemType() != 2) {
                            return;
                        }
                        PlayEventStats.setPlaySource("mine_download");
                        VideoPlayActivity.start(getActivity(), item.id, true, item.name, item.source.getCode(), item.cover, null);
                        break;
                }
            }
        });
        updateEmptyState();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Finds the first video row whose id matches the event. A count of 0 removes that row; any
     * other count is stored and only that row is redrawn. For example, count 0 for a match at
     * position 3 calls remove(3). No match changes nothing.
     */
    private void applyDownloadEvent(DownloadEvent downloadEvent) {
        if (adapter == null || adapter.getData() == null || adapter.getData().size() == 0) {
            return;
        }
        List<DownloadItem> items = adapter.getData();
        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = items.get(i);
            if (item.getItemType() == 2 && downloadEvent.getId() == item.id) {
                if (downloadEvent.getCount() == 0) {
                    adapter.remove(i);
                } else {
                    item.setCount(downloadEvent.getCount());
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Empty means both download lists are null or empty. In that case edit mode is exited and
     * false is reported; otherwise true is reported. While emptyView is null, before initViews,
     * the listener is not notified either.
     */
    private void updateEmptyState() {
        if (emptyView != null) {
            if ((DownloadManager.getInstance().videoList == null || DownloadManager.getInstance().videoList.size() == 0)
                    && (DownloadManager.getInstance().listenList == null || DownloadManager.getInstance().listenList.size() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
                if (dataStateListener != null) {
                    dataStateListener.onDataStateChanged(false);
                }
                if (adapter != null && adapter.isEditMode()) {
                    adapter.exitEditMode();
                }
            } else {
                emptyView.setVisibility(View.GONE);
                if (dataStateListener != null) {
                    dataStateListener.onDataStateChanged(true);
                }
            }
        }
    }

    /**
     * Compares whether listen downloads exist with whether row 0 is currently a header, then
     * inserts, removes or updates the header to match. For example, 3 listen items and no header
     * adds DownloadItem(3, 1) at position 0.
     */
    private void updateListenHeader() {
        if (adapter == null) {
            return;
        }
        List<CommonBean> listens = DownloadManager.getInstance().listenList;
        boolean hasDownLoadHead = false;
        if (listens != null && listens.size() > 0) {
            hasDownLoadHead = true;
        }
        // item type 1 is the header showing the listen download count
        boolean hasListenItem = adapter.getData() != null && adapter.getData().size() > 0
                && adapter.getData().get(0).getItemType() == 1;
        if (hasDownLoadHead != hasListenItem) {
            if (hasDownLoadHead) {
                adapter.addData(0, new DownloadItem(listens.size(), 1));
            } else {
                adapter.remove(0);
            }
        } else {
            if (hasDownLoadHead) {
                (adapter.getData().get(0)).setListenCount(listens.size());
                adapter.notifyItemChanged(0);
            }
        }
    }


    @Override
    protected void initData() {
        initViews();
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_mine_tab, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // CollectionManager.release runs when this fragment is destroyed, not when CollFrg is.
        CollectionManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent downloadEvent) {
        Logger.debug(tag, "onMessageEvent " + downloadEvent.getType());
        switch (downloadEvent.getType()) {
            // Types 11 and 31 only re-evaluate the empty state and the header. Type 12 syncs the
            // header and then bumps or appends a video row. Type 13 re-evaluates the empty state
            // and then applies the event's count. Other types are only logged.
            case 11:
            case 31:
                updateEmptyState();
                updateListenHeader();
                break;
            case 12:
                updateListenHeader();
                updateDownloadItem(downloadEvent);
                break;
            case 13:
                updateEmptyState();
                applyDownloadEvent(downloadEvent);
                break;
        }
    }

    /**
     * A matching video row has its count increased by one, for example from 2 to 3. When no row
     * matches, the event's own item is appended to the end of the list.
     */
    private void updateDownloadItem(DownloadEvent downloadEvent) {
        if (adapter == null || adapter.getData() == null) {
            return;
        }
        List<DownloadItem> items = adapter.getData();
        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = items.get(i);
            if (item.getItemType() == 2 && downloadEvent.getId() == item.id) {
                item.setCount(item.getCount() + 1);
                adapter.notifyItemChanged(i);
                return;
            }
        }
        adapter.addData(downloadEvent.getItem());


    }

    /**
     * Receives true when either download list has items and false when both are empty.
     */
    public interface DataStateListener {
        void onDataStateChanged(boolean hasData);
    }

    private DataStateListener dataStateListener;

    /**
     * The listener can be set at any time, but it hears only updateEmptyState calls made after it
     * is set.
     */
    public void setDataStateListener(DataStateListener dataStateListener) {
        this.dataStateListener = dataStateListener;
    }

}
