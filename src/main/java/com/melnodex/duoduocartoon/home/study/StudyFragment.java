/*
 * Shows the study catalogue in a scrolling grid and opens the chosen entry. The presenter is given
 * the pager on each load. Each success rebuilds the adapter's list from the pager and pins the
 * play-record current and backup entries near the front. Changes reported by PlayRecordManager
 * trigger the same rebuild through a weakly held listener. inflateView must run before initData,
 * which sets up the empty view, adapter and recycler view in that order and then starts the first
 * load, while onDestroy detaches the presenter and unregisters the listener.
 */
package com.melnodex.duoduocartoon.home.study;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.game.CocosLoadingActivity;
import com.melnodex.duoduocartoon.business.game.PCocosLoadingActivity;
import com.melnodex.duoduocartoon.business.gamelist.GameActivity;
import com.melnodex.duoduocartoon.home.study.presenter.StudyPresenter;
import com.melnodex.duoduocartoon.home.study.presenter.StudyView;
import com.melnodex.duoduocartoon.store.PlayRecordManager;
import com.melnodex.duoduocartoon.utils.ActivityLauncher;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class StudyFragment extends BaseFragment implements StudyView {
    private StudyPresenter<StudyView> presenter;
    private ImageView emptyImageView;
    private ProgressBar emptyProgressBar;
    private TextView emptyTipView;
    private View emptyView;
    private RecyclerView recyclerView;
    private StudyAdapter adapter;
    /**
     * Passed to the presenter on each load and read back on success; its page number and has-more
     * flag gate further loads and pick the layout.
     */
    private DuoList<CommonBean> pager = new DuoList<>();
    private FragmentListener fragmentListener;
    private boolean cocosEnabled = true;
    /**
     * The adapter's backing list: it is only cleared and refilled in place, never reassigned,
     * because the adapter keeps this same instance from initAdapter.
     */
    private List<CommonBean> items = new ArrayList<>();

    /**
     * Relays play-record changes to the fragment through a weak reference, so being registered
     * with the manager does not keep a destroyed fragment reachable; once the fragment is
     * collected, onChanged does nothing.
     */
    public static class FragmentListener implements PlayRecordManager.Listener {
        private WeakReference<StudyFragment> fragmentRef;

        public FragmentListener(StudyFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged() {
            StudyFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refreshItems();
            }
        }

        @Override
        public void clear() {
            if (fragmentRef != null) {
                fragmentRef.clear();
                fragmentRef = null;
            }
        }
    }

    /**
     * Rebuilds the shown list from the pager and pins the play-record current and backup entries
     * at positions 2 and 3. A shorter list takes them at its end.
     */
    private void insertPinnedItems() {
        if (getPager() == null || adapter == null) {
            return;
        }
        // Rebuilding from the pager each time means pins from an earlier call never pile up.
        items.clear();
        items.addAll(getPager());
        HashSet<Integer> ids = new HashSet<>();
        int pinEnd = 0;
        if (PlayRecordManager.getInstance().getCurrent() != null) {
            // With a pager of five items a to e, the current entry goes to index 2, giving a, b,
            // X, c, d, e, and pinEnd becomes 3; the backup then goes to index 3 and pinEnd ends at
            // 4.
            pinEnd = Math.min(2, items.size());
            items.add(pinEnd++, copyBean(PlayRecordManager.getInstance().getCurrent()));
            ids.add(PlayRecordManager.getInstance().getCurrent().id);
        }
        if (PlayRecordManager.getInstance().getBackup() != null) {
            // The backup index is recomputed rather than taken from pinEnd, so with no current
            // entry the backup still lands at index 3, or at the end of a shorter list.
            pinEnd = Math.min(3, items.size());
            items.add(pinEnd++, copyBean(PlayRecordManager.getInstance().getBackup()));
            // If current and backup share an id, the set holds it once, so only one later
            // duplicate is removed.
            ids.add(PlayRecordManager.getInstance().getBackup().id);
        }

        if (ids.isEmpty()) {
            return;
        }
        // Drop the first later entry of each pinned id from the list
        for (int i = pinEnd; i < items.size(); i++) {
            // Only positions from pinEnd on are scanned, so a matching entry before the pins stays
            // beside its pinned copy.
            if (ids.contains(items.get(i).id)) {
                ids.remove(items.get(i).id);
                items.remove(i);
                // Removal shifts the next entry into index i, so i steps back to check it.
                i--;
                if (ids.isEmpty()) {
                    break;
                }
            }
        }
    }

    private List<CommonBean> getItems() {
        return items;
    }

    private DuoList<CommonBean> getPager() {
        return pager;
    }

    private void initPresenter() {
        presenter = new StudyPresenter<>();
        presenter.attachView(this);
        // Page 0 and has-more true let the first onLoadStart pass its gate.
        getPager().setCurPage(0);
        getPager().setHasMore(true);
        fragmentListener = new FragmentListener(this);
        PlayRecordManager.getInstance().addListener(fragmentListener);
    }

    private void initAdapter() {
        adapter = new StudyAdapter(R.layout.item_home_study, getItems());
        adapter.setEnableLoadMore(true);
        // emptyView must already be inflated, which initData ensures by calling initEmptyView
        // first.
        adapter.setEmptyView(emptyView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index the adapter's list, which includes the pinned copies, so they
                // are checked against items rather than the pager.
                if (position >= 0 && position < getItems().size() && null != getItems().get(position)) {
                    // Type 29 opens the game screen and type 15 the video player; every other type
                    // opens a Cocos game, or the link when cocosEnabled is false.
                    if (getItems().get(position).type == 29) {
                        openGame(getItems().get(position));
                    } else if (getItems().get(position).type == 15) {
                        openVideo(getItems().get(position));
                    } else {
                        if (cocosEnabled) {
                            openCocosGame(getItems().get(position));
                        } else {
                            EventReporter.reportStudyApp(getContext(), getItems().get(position).isHistory, getItems().get(position).link);
                            openLink(getItems().get(position).link);
                        }
                    }
                }
            }
        });
        // The loading, end and fail states all resolve to the same view id, so the footer shows
        // that one view in every state.
        adapter.setLoadMoreView(new LoadMoreView() {
            @Override
            public int getLayoutId() {
                return R.layout.load_more_view;
            }

            @Override
            protected int getLoadEndViewId() {
                return R.id.load_more_progress;
            }

            @Override
            protected int getLoadFailViewId() {
                return R.id.load_more_progress;
            }

            @Override
            protected int getLoadingViewId() {
                return R.id.load_more_progress;
            }
        });
    }

    private void initEmptyView() {
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.commen_empty_view, null);
        emptyImageView = emptyView.findViewById(R.id.empty_view_img);
        emptyTipView = emptyView.findViewById(R.id.empty_view_tip);
        emptyProgressBar = emptyView.findViewById(R.id.empty_view_progress);
        // At first only the progress bar is visible; showNetError later swaps in the image and
        // tip.
        emptyImageView.setVisibility(View.GONE);
        emptyProgressBar.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.study_recycler);
        // Needs the adapter from initAdapter, since the adapter is attached here and its load-more
        // listener is bound to this view.
        recyclerView.setAdapter(adapter);
        // Two rows scrolling horizontally until onLoadSuccess picks a layout for the first page.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Reaching the end asks for the next page through the same has-more gate as the
                // first load.
                onLoadStart();
            }
        }, recyclerView);

        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
        decoration.setEdgeFlags(true, false, true, false);
        recyclerView.addItemDecoration(decoration);
    }

    private void refreshItems() {
        if (null == getItems() || null == adapter) {
            return;
        }
        // Called from the play-record listener; it rebuilds from the pager already held, so no
        // request is made.
        insertPinnedItems();
        adapter.notifyDataSetChanged();
    }

    private void showNetError() {
        // The layout manager is replaced only when it is not already a staggered grid, so repeated
        // errors keep the same one.
        if (!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, GridLayoutManager.HORIZONTAL));
        }

        emptyImageView.setVisibility(View.VISIBLE);
        emptyProgressBar.setVisibility(View.GONE);
        emptyTipView.setVisibility(View.VISIBLE);
        emptyTipView.setText(getString(R.string.tip_net_error_again));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyTipView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                emptyProgressBar.setVisibility(View.VISIBLE);
                // Clearing the listener before reloading keeps repeated taps from starting more
                // loads until the next error sets it again.
                emptyView.setOnClickListener(null);
                onLoadStart();
            }
        });
    }

    /**
     * Only the fields listed are copied, including type, link, orientation and source type, which
     * the click dispatch reads.
     */
    private CommonBean copyBean(CommonBean bean) {
        // The copy, not the record's own bean, goes into the list with isHistory set true, so the
        // adapter shows the history sign and openCocosGame reports a recent-game event, while the
        // bean held by PlayRecordManager is left as it was.
        CommonBean newBean = new CommonBean();
        newBean.id = bean.id;
        newBean.parentName = bean.parentName;
        newBean.pic = bean.pic;
        newBean.name = bean.name;
        newBean.setUrl(bean.getUrl());
        newBean.sort = bean.sort;
        newBean.duration = bean.duration;
        newBean.position = bean.position;
        newBean.featured = bean.featured;
        newBean.type = bean.type;
        newBean.link = bean.link;
        newBean.orientation = bean.orientation;
        newBean.sourceType = bean.sourceType;
        newBean.isHistory = true;
        return newBean;
    }

    private void openCocosGame(CommonBean commonBean) {
        // A null bean or id 0 opens nothing.
        if (null != commonBean && 0 != commonBean.id) {
            if (commonBean.isHistory) {
                EventReporter.reportRecentToGame(getContext(), commonBean.name);
            } else {
                EventReporter.reportGamePlay(getContext(), commonBean.name);
            }
            ActionLog.playStudy(commonBean.id, 0L);

            Intent intent;
            // Orientation 1 selects PCocosLoadingActivity; any other value uses
            // CocosLoadingActivity.
            if (commonBean.orientation == 1) {
                intent = new Intent(getContext(), PCocosLoadingActivity.class);
            } else {
                intent = new Intent(getContext(), CocosLoadingActivity.class);
            }
            // The whole bean goes in as extras via toBundle, unlike openGame, which sends only id
            // and name.
            intent.putExtras(commonBean.toBundle());
            startActivity(intent);
        }
    }

    private void openGame(CommonBean commonBean) {
        if (null != commonBean && 0 != commonBean.id) {
            EventReporter.reportLearnChinese(getContext());
            Intent it = new Intent(getContext(), GameActivity.class);
            it.putExtra("id", commonBean.id);
            it.putExtra("name", commonBean.name);
            startActivity(it);
        }
    }

    private void openVideo(CommonBean commonBean) {
        if (null == commonBean) {
            return;
        }
        EventReporter.reportLearnPaint(getContext());
        ActionLog.setVideoFrom("study_paint");
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        intent.putExtra("id", commonBean.id);
        intent.putExtra("name", commonBean.name);
        intent.putExtra("restype", commonBean.sourceType.getCode());
        intent.putExtra("pic", commonBean.pic);
        // Started from the host activity with request code 33, so the result goes to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 33);
    }

    @Override
    public void onLoadSuccess() {
        // The layout is chosen on page 1 only: ten or fewer items, for example eight, use a
        // five-column vertical grid, and more items use the two-row horizontal grid; later pages
        // keep that choice.
        if (getPager().getCurPage() == 1) {
            if (getPager().size() <= 10) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
            }
        }
        insertPinnedItems();
        adapter.notifyDataSetChanged();
        // loadMoreEnd stops the footer from requesting more once the pager reports no further
        // pages.
        if (getPager().HasMore()) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadFailed6() {
        // Only this failure callback changes the screen; onLoadFailed does nothing.
        showNetError();
    }

    public void openLink(String link) {
        ActivityLauncher.open(getContext(), link);
    }

    @Override
    public void onLoadStart() {
        // Once HasMore is false, neither scrolling nor the retry tap requests anything.
        if (cocosEnabled && getPager().HasMore()) {
            // The pager itself is passed, and onLoadSuccess reads it back afterwards.
            presenter.loadGame(getPager());
        }
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_study, null);
        // The presenter must exist before initData triggers the first load.
        initPresenter();
    }

    @Override
    protected void initData() {
        // Order matters: the adapter needs the empty view, the recycler view needs the adapter,
        // and the load starts last.
        initEmptyView();
        initAdapter();
        initRecyclerView();
        onLoadStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching and unregistering pair with the attachView and addListener calls made in
            // initPresenter.
            presenter.detachView();
        }
        if(fragmentListener != null) {
            PlayRecordManager.getInstance().removeListener(fragmentListener);
        }
    }
}
