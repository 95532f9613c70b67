/*
 * Shows star cartoons in a two-row grid that scrolls sideways, loading pages through
 * StarListPresenter into the shared PagedItems holder. The adapter does not show the holder's
 * items directly: each merge copies them into a separate list and, once there are more than three,
 * puts recent history entries in front and removes their first remote duplicates. Merges run after
 * each successful load and on every BeanEvent from EventBus. The first load, load-more and error
 * retry all call onLoadFinished. Horizontal scroll distance drives MainActivity's back-to-top
 * button, and tapping an item opens VideoPlayActivity.
 */
package com.melnodex.duoduocartoon.home.star;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.event.BeanEvents;
import com.melnodex.duoduocartoon.home.star.list.StarListPresenter;
import com.melnodex.duoduocartoon.home.star.list.StarListView;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.melnodex.video.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StarFragment extends BaseFragment implements StarListView {


    private StarAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Paging holder that the presenter fills; its items are the remote source for every merge.
     */
    private PagedItems<CartoonItem> dataHolder;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyTip;
    private ProgressBar emptyProgress;
    private StarListPresenter<StarFragment> presenter;
    /**
     * The list the adapter displays, rebuilt from the holder's items on each merge.
     */
    private List<CartoonItem> items = new ArrayList<>();
    public boolean showBackTop;
    /**
     * Sum of horizontal scroll deltas since creation or the last scrollToTop.
     */
    private int scrollOffset;

    private List<CartoonItem> getRemoteItems() {
        return dataHolder.items;
    }

    private List<CartoonItem> getItems() {
        return items;
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        // The holder and presenter must exist before initData triggers onLoadFinished, which uses
        // both.
        rootView = inflater.inflate(R.layout.fragment_star, null);
        dataHolder = new PagedItems<>();
        presenter = new StarListPresenter<>();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        initEmptyView();
        initRecyclerView();
        // Requests the first page right away; the empty view shows its progress bar until data or
        // an error arrives.
        onLoadFinished();
    }

    private void initEmptyView() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.commen_empty_view, null);
        emptyImage = emptyView.findViewById(R.id.empty_view_img);
        emptyTip = emptyView.findViewById(R.id.empty_view_tip);
        emptyProgress = emptyView.findViewById(R.id.empty_view_progress);
        emptyImage.setVisibility(View.GONE);
        emptyProgress.setVisibility(View.VISIBLE);
        emptyTip.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.star_recycler_view);
        // The adapter gets the items list itself, so in-place changes from mergeLocalItems appear
        // after notifyDataSetChanged.
        adapter = new StarAdapter(R.layout.fragment_star_item, getItems());
        adapter.bindToRecyclerView(recyclerView);
        // Two spans with HORIZONTAL orientation give two rows that scroll sideways, which is why
        // only dx is tracked below.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new 	RecyclerView.OnScrollListener() {
            // 750dp converted to pixels once; at density 2 that is 1500 px.
            final int scrollThreshold = DensityUtils.dp2px(getContext(), 750.0F);
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling right adds and left subtracts, e.g. 1600 px to the right against a
                // 1500 px threshold sets showBackTop.
                scrollOffset += dx;
                showBackTop = scrollOffset > scrollThreshold;
                // The button is only toggled while the fragment is visible, and the cast assumes
                // the host is MainActivity.
                if (visible) {
                    if (showBackTop) {
                        ((MainActivity) activity).showBackToTop();
                    } else {
                        ((MainActivity) activity).hideBackToTop();
                    }
                }
            }
        });
        adapter.setEnableLoadMore(true);
        // Loading, failed and ended states all point at the same progress view id.
        adapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.load_more_view;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_progress;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_progress;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_progress;
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more reuses the same path as the first load, so the presenter pages through
                // the same holder.
                onLoadFinished();
            }
        }, recyclerView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                StarFragment.this.onItemClick(position);
            }
        });
        // The empty view covers the list while the adapter has no data, which is where progress
        // and error states show.
        adapter.setEmptyView(emptyView);
    }

    // Puts the local cartoons in front of the remote ones and drops their remote duplicates
    private void mergeLocalItems() {
        // Does nothing until data or the adapter exist, since both are needed.
        if (getRemoteItems() == null || adapter == null)
            return;
        // Rebuilt from the remote items each time, so repeated merges never stack up local copies.
        getItems().clear();
        getItems().addAll(getRemoteItems());
        Set<Object> idSet = new HashSet<>();
        // With three or fewer remote items, no history entries are added.
        if (getItems().size() <= 3)
            return;
        // Each history entry becomes a CartoonItem inserted at index i in returned order, keeping
        // the cover stored in history.
        List<CartoonInfo> list = HistoryManager.getInstance().getHisDataHelper().listRecent(2);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CartoonInfo info = list.get(i);
                CartoonItem item = CartoonItem.fromBean(CartoonInfo.toBean(info));
                item.cover = info.getCover();
                idSet.add(item.id);
                getItems().add(i, item);
            }
        }
        if (idSet.isEmpty())
            return;
        // Scanning starts past the inserted items and removes the first remote match per id,
        // stepping i back to recheck the shifted slot; e.g. remote [A,B,C,D] with history [C]
        // gives [C,A,B,C,D], then the C at index 3 goes, leaving [C,A,B,D].
        for (int i = idSet.size(); i < getItems().size(); i++) {
            if (idSet.contains(getItems().get(i).id)) {
                idSet.remove(getItems().get(i).id);
                getItems().remove(i);
                i -= 1;
                if (idSet.isEmpty())
                    return;
            }
        }
    }

    private void showNetError() {
        // Replaces the progress bar with the error image and a retry tip.
        emptyImage.setVisibility(View.VISIBLE);
        emptyProgress.setVisibility(View.GONE);
        emptyTip.setVisibility(View.VISIBLE);
        emptyTip.setText(getString(R.string.tip_net_error_again));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTip.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                emptyProgress.setVisibility(View.VISIBLE);
                // The listener is removed before retrying, so further taps cannot start duplicate
                // loads until the next error sets it again.
                emptyView.setOnClickListener(null);
                onLoadFinished();
            }
        });
    }

    private void onItemClick(int position) {
        // The bounds check covers positions that no longer match the data, e.g. after a merge has
        // changed the list.
        if (position >= 0 && adapter.getData() != null && position < adapter.getData().size()) {
            CartoonItem tmpItem = adapter.getItem(position);
            EventReporter.reportStarPlay(getContext(), tmpItem.id, tmpItem.name, "cartoon_star");
            ActionLog.setVideoFrom("start");//点击跳转到视频列表页的来源
            // The cover is sent both as "pic" and "starpic", and the item's sort as "cid".
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            intent.putExtra("id", tmpItem.id);
            intent.putExtra("name", tmpItem.name);
            intent.putExtra("restype", tmpItem.type);
            intent.putExtra("pic", tmpItem.cover);
            intent.putExtra("cpic", tmpItem.getUrl());
            intent.putExtra("cid", tmpItem.sort);
            intent.putExtra("starpic", tmpItem.cover);
            getActivity().startActivity(intent);
        }
    }

    public void scrollToTop() {
        // Acts only while the button is showing; resetting the offset matches the jump back to the
        // start.
        if (recyclerView != null && showBackTop) {
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
        }
    }


    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadSucceeded() {
        // Merges before notifying, so the redraw includes the history entries.
        mergeLocalItems();
        adapter.notifyDataSetChanged();
        // A pageCount of 0 in the holder ends load-more; otherwise the footer is reset so a
        // further scroll can request again.
        if (dataHolder.pageCount == 0) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onLoadError() {
        // With nothing loaded yet, a full-screen error with tap-to-retry appears; otherwise a
        // toast shows and the load-more footer is marked failed.
        if (dataHolder.items.size() == 0) {
            showNetError();
        } else {
            showToast(getString(R.string.tip_net_error));
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so BeanEvent events reach the
        // fragment for its whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter before unregistering, so view callbacks stop with the fragment.
        presenter.detachView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BeanEvents.BeanEvent event) {
        // Any BeanEvent re-merges history onto the current remote items on the main thread; the
        // adapter check covers events arriving before the list is built.
        mergeLocalItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFinished() {
        // Every page request goes through here with the same holder, which the presenter fills.
        presenter.loadStars(dataHolder);
    }
}
