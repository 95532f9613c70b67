/*
 * Shows cartoons in a horizontal two-row grid that is filled page by page, with up to two recently
 * watched entries placed just after the first item. initData builds the empty view, the list and
 * the floating download button, then calls hideLoading, which asks CartoonPresenter to load into
 * dataHolder. The presenter reports back through showData or showError, which rebuild the shared
 * cartoons list from dataHolder.items and update the adapter's load-more footer. EventBus events
 * either rebuild the list from the cache or reset paging and load again. Horizontal scroll
 * distance is summed to drive the back-to-top control in MainActivity.
 */
package com.melnodex.duoduocartoon.home.cartoon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.AppConfig;
import com.melnodex.duoduocartoon.adconfig.CartoonItem;
import com.melnodex.duoduocartoon.adconfig.ExpandableItem;
import com.melnodex.duoduocartoon.adconfig.PagedItems;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.search.SearchActivity;
import com.melnodex.duoduocartoon.event.BeanEvents;
import com.melnodex.duoduocartoon.event.NoopEvent;
import com.melnodex.duoduocartoon.history.HistoryManager;
import com.melnodex.duoduocartoon.db.entity.CartoonInfo;
import com.melnodex.duoduocartoon.home.cartoon.hotlist.CartoonPresenter;
import com.melnodex.duoduocartoon.home.cartoon.hotlist.CartoonView;
import com.melnodex.duoduocartoon.store.RecentListManager;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.melnodex.video.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CartoonFragment extends BaseFragment implements CartoonView {

    /**
     * Delay in milliseconds, 10 seconds, between showing the download button and starting its hide
     * animation.
     */
    private static final long BUTTON_SHOWN_INTERVAL = 10000L;
    /**
     * With horizontal orientation the two spans are two rows stacked vertically, and items flow
     * sideways.
     */
    private static final int SPAN_COUNT = 2;

    private RecyclerView recyclerView;
    /**
     * Updated on every scroll event to whether scrollOffset exceeds about 750dp; scrollToTop does
     * nothing while it is false.
     */
    public boolean scrolledFar;
    public void scrollToTop() {
        if (recyclerView != null && scrolledFar) {
            // Resetting the summed offset keeps later onScrolled deltas measured from the start of
            // the list again.
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
        }
    }

    private View emptyView;
    private TextView emptyTipView;
    private ImageView emptyImageView;
    private ProgressBar emptyProgressBar;
    private CartoonAdapter adapter;
    private ImageView downloadButton;
    /**
     * Running total of horizontal dx since creation or the last scrollToTop; vertical movement is
     * ignored because the grid only scrolls sideways.
     */
    private int scrollOffset;
    private Animation showAnimation, hideAnimation;
    /**
     * Starts from the config flag and is set to false when the hide animation ends, so the button
     * is never shown again for this fragment instance.
     */
    private boolean adEnabled = AppConfig.ERGE_AD_ENABLE;

    private CartoonPresenter presenter;

    /**
     * The adapter is built on this exact list instance, so it must be changed in place (clear,
     * add, remove) and never replaced, or the adapter would keep showing the old list.
     */
    private List<ExpandableItem> cartoons = new ArrayList<>();
    /**
     * Filled by the presenter; replaced with a fresh holder in inflateView and when onPersonalRec
     * restarts paging.
     */
    private PagedItems<ExpandableItem> dataHolder;

    /**
     * 从本地缓存的数据中重新加载
     */
    private void buildList() {
        // Every rebuild starts from the cached pages, so history entries added by an earlier
        // rebuild do not pile up.
        cartoons.clear();
        cartoons.addAll(getCachedCartoons());
        // 加入历史记录
        Set<Integer> selectedIds = new HashSet<>();
        // 如果动画不多，则不添加任何推荐
        final int OBTAIN_NUM = 3;
        final int TOTAL_CARTOON = 5;
        // With three or fewer cached items the list is left exactly as cached, with no history
        // entries.
        if (cartoons.size() <= 3) {
            return;
        } else {
            CartoonItem firstItem = cartoons.get(0);
            // OBTAIN_NUM and TOTAL_CARTOON are passed straight to the history query; the first
            // cached item stays at index 0 no matter what it returns.
            List<CartoonInfo> historyList = HistoryManager.getInstance().getHisDataHelper()
                    .listByRootId(TOTAL_CARTOON, OBTAIN_NUM);
            if (historyList != null && historyList.size() > 0) {
                for (int i = 0; i < historyList.size(); i++) {
                    // A history entry with the same id as the first item is skipped, so the first
                    // item never appears twice at the front.
                    if (historyList.get(i).getId() != firstItem.id) {
                        // 展示推荐视频，和default类型区分
                        ExpandableItem item = ExpandableItem.from(historyList.get(i));
                        item.selected = true;
                        selectedIds.add(item.id);
                        // The index is the set size after adding, so the first entry lands at 1
                        // and the second at 2: [A,B,C,D] with history [H1,H2] becomes
                        // [A,H1,H2,B,C,D].
                        cartoons.add(selectedIds.size(), item);
                        // OBTAIN_NUM - 1 means at most two history entries are inserted.
                        if (selectedIds.size() >= OBTAIN_NUM - 1) {
                            break;
                        }
                    }
                }
            }
        }
        // 移除列表里重复的
        if (selectedIds.isEmpty()) {
            return;
        }
        // The scan starts after the inserted entries and drops the later copy of each inserted id;
        // i-- rechecks the element that shifted into slot i. Example: [A,H1,H2,B,H1,C] becomes
        // [A,H1,H2,B,C], and the loop stops once every inserted id has been matched.
        for (int i = selectedIds.size() + 1; i < cartoons.size(); i++) {
            if (selectedIds.contains(cartoons.get(i).id)) {
                selectedIds.remove(cartoons.get(i).id);
                cartoons.remove(i);
                i--;
                if (selectedIds.isEmpty()) {
                    break;
                }
            }
        }
    }

    @NonNull
    private GridLayoutManager createGridLayoutManager() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT,
                RecyclerView.HORIZONTAL, false);
        // The lookup's argument is a list position despite its name: normal items (view type 0)
        // fill one row, and every other view type, such as the load-more footer, fills both rows.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int viewType) {
                if (adapter != null && adapter.getItemViewType(viewType) == 0) {
                    return 1;
                }
                return 2;
            }
        });
        return layoutManager;
    }

    private List<ExpandableItem> getCartoons() {
        return cartoons;
    }

    private List<ExpandableItem> getCachedCartoons() {
        return dataHolder.items;
    }

    private void hideDownloadButton() {
        // Only a visible button is hidden, so a delayed hide arriving after the button is already
        // gone does nothing.
        if (downloadButton == null || downloadButton.getVisibility() != ImageView.VISIBLE) {
            return;
        }

        // The animation is created once and needs a Context; when the fragment has no context,
        // nothing animates and the button keeps its current state.
        if (hideAnimation == null) {
            Context context = getContext();
            if (context != null) {
                hideAnimation = AnimationUtils.loadAnimation(context, R.anim.cartoon_float_download_btn_hide);
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is hidden only when the animation ends, so the slide-out stays
                        // visible while it runs.
                        downloadButton.setVisibility(ImageView.GONE);
                        adEnabled = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
        if (hideAnimation != null) {
            downloadButton.startAnimation(hideAnimation);
        }
    }

    private void initEmptyView() {
        // Inflated with no parent because the adapter adds it as its empty view; it starts with
        // the spinner showing until showNetError switches it to the error image and tip.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.commen_empty_view, null);
        emptyImageView = emptyView.findViewById(R.id.empty_view_img);
        emptyTipView = emptyView.findViewById(R.id.empty_view_tip);
        emptyProgressBar = emptyView.findViewById(R.id.empty_view_progress);
        emptyImageView.setVisibility(View.GONE);
        emptyProgressBar.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);
    }

    private void initDownloadButton() {
        // The lookup and setup run once; later calls find the field already set and return.
        if (downloadButton == null) {
            downloadButton = rootView.findViewById(R.id.cartoon_download_erge);
            if (adEnabled) {
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventReporter.reportFloatButtonClick(getContext());
                        AppUtils.launchApp(getContext(), "com.melnodex.child.story");
                    }
                });

                // Sends the analytics event a device category label based on whether
                // Build.MANUFACTURER is oppo.
                String oppo = isOppoDevice() ? "是oppo" : "其他";
                MobclickAgent.onEvent(getActivity(), "phone_grand", oppo);

                Glide.with(downloadButton.getContext())
                        .asDrawable()
                        .load(R.drawable.float_download_erge)
                        .into(downloadButton);

                // Shows the button with its animation and starts the 10-second countdown to hide
                // it.
                showDownloadButton();
            } else {
                downloadButton.setVisibility(ImageView.GONE);
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.cartoon_recycler_view);
        // The adapter reads cartoons directly, so buildList followed by notifyDataSetChanged is
        // all it takes to refresh the screen.
        adapter = new CartoonAdapter(getCartoons());
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Converted from dp once, when the listener is created.
            final int scrollThreshold = DensityUtils.dpToPx(getContext(), 750.0F);
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollOffset += dx;
                scrolledFar = scrollOffset > scrollThreshold;
                // The back-to-top control is toggled only while the fragment is visible; activity
                // is cast to MainActivity, so the host must be one.
                if (CartoonFragment.this.visible) {
                    if (scrolledFar) {
                        ((MainActivity) activity).showBackToTop();
                    } else {
                        ((MainActivity) activity).hideBackToTop();
                    }
                }

            }
        });
        GridLayoutManager layoutManager = createGridLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        adapter.setEnableLoadMore(true);
        // The failed and ended states share one text view, so both show their message in the same
        // place.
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
                return R.id.load_more_text;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_text;
            }

        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reaching the end of the list requests the next page through hideLoading, which
                // calls the presenter.
                hideLoading();
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The search views open SearchActivity; a click on any other child view opens the
                // cartoon at that position.
                switch (view.getId()) {
                    case R.id.iv_search:
                    case R.id.tv_search:
                        SearchActivity.start(getActivity());
                        break;
                    default:
                        openCartoon(position);
                        break;
                }
            }
        });
        // emptyView must exist before this, so initEmptyView runs first in initData.
        adapter.setEmptyView(emptyView);
    }

    private boolean isOppoDevice() {
        return "oppo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private void showNetError() {
        // The error state uses a staggered layout, and showData puts the grid back when data
        // arrives.
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.HORIZONTAL));
        }

        emptyImageView.setVisibility(View.VISIBLE);
        emptyProgressBar.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setText(getString(R.string.tip_net_error_again));

        // A tap on the error view goes back to the spinner, removes this listener so each error
        // allows one retry tap, and loads again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                emptyProgressBar.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(null);
                hideLoading();
            }
        });
    }

    private void refreshData() {
        // Rebuilds from the cache before notifying, so history entries and duplicate removal are
        // applied again.
        buildList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showDownloadButton() {
        if (!adEnabled) {
            return;
        }

        // Only a GONE button is shown, so repeat calls while it is visible neither restart the
        // animation nor add another hide timer.
        if (downloadButton == null || downloadButton.getVisibility() != ImageView.GONE) {
            return;
        }
        downloadButton.setVisibility(ImageView.VISIBLE);
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.cartoon_float_download_btn_show);
        }
        downloadButton.startAnimation(showAnimation);

        scheduleHideDownloadButton();
    }

    private void scheduleHideDownloadButton() {
        // Posts to the main thread, since hideDownloadButton touches views and starts an
        // animation.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                hideDownloadButton();
            }
        }, BUTTON_SHOWN_INTERVAL);
    }

    private void openCartoon(int position) {
        // Positions outside cartoons are ignored.
        if (position < 0 || position >= getCartoons().size()) {
            return;
        }
        // Entries marked selected are the history entries inserted by buildList and are reported
        // as recent or history; entries marked checked are reported as recommendations; all others
        // as the default source.
        if (getCartoons().get(position).selected) {
            EventReporter.reportStarPlay(getContext(), getCartoons().get(position).id,
                    getCartoons().get(position).name,
                    "recent");
            ActionLog.setVideoFrom("history");
        } else if (getCartoons().get(position).checked) {
            EventReporter.reportStarPlay(getContext(), getCartoons().get(position).id,
                    getCartoons().get(position).name, "cartoon_rec");
            ActionLog.setVideoFrom("cartoon_rec");
        } else {
            EventReporter.reportStarPlay(getContext(), getCartoons().get(position).id,
                    getCartoons().get(position).name, "cartoon");
            ActionLog.setVideoFrom("default");
        }

        CartoonItem cartoon = getCartoons().get(position);
        VideoPlayActivity.start(getActivity(), cartoon.id, false, cartoon.name,
                cartoon.type, cartoon.cover, cartoon.getUrl());
    }


    // ===========================================================
    // Implements from super class
    // ===========================================================

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_cartoon, null);
        // A fresh holder and an attached presenter must exist before initData calls hideLoading,
        // which passes dataHolder to the presenter.
        dataHolder = new PagedItems<>();
        presenter = new CartoonPresenter();
        presenter.attachView(this);
        RecentListManager.getInstance().reload();
    }
    
    @Override
    public void showError() {
        // With nothing cached the whole screen shows the retryable error; otherwise a toast is
        // shown and the footer is marked failed, so the loaded items stay on screen.
        if (getCachedCartoons().size() == 0) {
            showNetError();
        } else {
            showToast(getString(R.string.tip_net_error));
            adapter.loadMoreFail();
        }
    }

    @Override
    public void showData() {
        // Undoes the staggered layout that showNetError may have set.
        if (recyclerView.getLayoutManager() != null && !(recyclerView.getLayoutManager() instanceof GridLayoutManager)) {
            recyclerView.setLayoutManager(createGridLayoutManager());
        }
        int pageIndex = dataHolder.pageIndex;
        refreshData();
        // A page count of 0 marks the list as finished, so the footer stops asking for more; any
        // other value lets the next scroll to the end load again.
        if (dataHolder.pageCount == 0) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    protected void initData() {
        // The download button needs rootView from inflateView, and the final hideLoading call
        // starts the first page load.
        initEmptyView();
        initRecyclerView();
        initDownloadButton();
        hideLoading();
    }

    // ===========================================================
    // Event bus
    // ===========================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Pairs with attachView in inflateView.
            presenter.detachView();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BeanEvents.BeanEvent event) {
        // Rebuilds from the current cache, for example after history has changed.
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalRec(NoopEvent event) {
        // 到此处为false则使用默认的原动画列表做推荐
        if (!DuoVideoLib.isQQ()) {
            return;
        }
        // Cleared in place because the adapter shares this list, then paging restarts with a new
        // holder and a reset presenter source.
        cartoons.clear();
        adapter.notifyDataSetChanged();
        dataHolder = new PagedItems<>();
        presenter.resetSource();
        hideLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void hideLoading() {
        // Despite its name this starts a page load into dataHolder; the result comes back through
        // showData or showError.
        presenter.loadHotList(dataHolder);
    }
}
