/*
 * Shows a two-row, horizontally scrolling grid of games for the list whose id and title come from
 * the launching intent, and opens a loader activity when a game is tapped. onCreate runs its setup
 * steps in a fixed order, then asks for the first page. loadNextPage hands the shared games list
 * to the presenter, which fills it on a background thread. The presenter then calls back
 * onLoadMoreDone or onLoadFailed2 on the main thread. The adapter displays that same list, so a
 * refresh after each callback shows the appended rows.
 */
package com.melnodex.duoduocartoon.business.gamelist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.business.game.CocosLoadingActivity;
import com.melnodex.duoduocartoon.business.game.PCocosLoadingActivity;
import com.melnodex.duoduocartoon.business.gamelist.presenter.GamePresenter;
import com.melnodex.duoduocartoon.business.gamelist.presenter.GameView;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.stats.ActionLog;
import com.umeng.analytics.MobclickAgent;

public class GameActivity extends BaseActivity implements GameView {
    private RecyclerView recyclerView;
    private GameAdapter adapter;

    /**
     * This list is the adapter's backing data and the list the loader appends to. Its hasMore flag
     * and current page also decide whether and which page is requested next.
     */
    private DuoList<CommonBean> games;

    private GamePresenter<GameView> presenter;

    /**
     * Read from the intent's "id" extra, defaulting to 0. It is sent to the loader as the list id
     * and logged with every opened game.
     */
    private int gameId;
    private String gameName;

    /**
     * The adapter shows this view only while the list is empty, switching between a loading
     * spinner and a tap-to-retry error.
     */
    private View emptyView;
    private ImageView emptyImage;
    private TextView tipView;
    private ProgressBar progressBar;

    /**
     * If there is no intent, gameId stays 0 and gameName stays null.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            gameId = intent.getIntExtra("id", 0);
            gameName = intent.getStringExtra("name");
        }

        presenter = new GamePresenter<>();
        presenter.attachView(this);
        games = new DuoList<>();
        // Starting with hasMore true is what lets the first loadNextPage call send a request at
        // all.
        games.setHasMore(true);
        games.setCurPage(0);
    }

    private void initAdapter() {
        adapter = new GameAdapter(R.layout.item_home_study, games);
        adapter.setEnableLoadMore(true);
        // emptyView must already be inflated here, which is why onCreate calls initEmptyView
        // before this method.
        adapter.setEmptyView(emptyView);
        // The footer maps the loading, failed and end states to the same view id.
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

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position is checked against the list size so a click never indexes outside
                // games.
                if (position >= 0 && position < games.size()) {
                    openGame(games.get(position));
                }
            }
        });
    }

    /**
     * The empty view starts in its loading state: spinner shown, image and tip hidden.
     */
    private void initEmptyView() {
        emptyView = LayoutInflater.from(this).inflate(R.layout.commen_empty_view, null);
        emptyImage = emptyView.findViewById(R.id.empty_view_img);
        tipView = emptyView.findViewById(R.id.empty_view_tip);
        progressBar = emptyView.findViewById(R.id.empty_view_progress);
        emptyImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
    }

    private void initViews() {
        findViewById(R.id.game_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        ((TextView) findViewById(R.id.game_title)).setText(gameName);

        recyclerView = findViewById(R.id.game_recycler_view);
        recyclerView.setAdapter(adapter);

        // 设置布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false));

        // The adapter calls loadNextPage when scrolling reaches the footer, as long as load-more
        // has not been ended.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNextPage();
            }
        }, recyclerView);

        // The dimension is truncated to an int before it is doubled, so 7.5px becomes 7 and then
        // 14.
        GridSpacingItemDecoration decor = new GridSpacingItemDecoration(2, (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
        decor.setEdgeFlags(true, false, true, false);
        recyclerView.addItemDecoration(decor);
    }

    /**
     * Switches the empty view to the error state and makes it tappable for a retry.
     */
    private void showNetError() {
        emptyImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(getString(R.string.tip_net_error_again));

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The listener removes itself before retrying, so repeated taps during a load
                // start only one request.
                emptyView.setOnClickListener(null);
                loadNextPage();
            }
        });
    }

    /**
     * Logs the play with both the game id and the list id, then starts the loader activity with
     * the game's own bundle.
     */
    private void openGame(CommonBean game) {
        if (game == null) {
            return;
        }
        ActionLog.playStudy(game.id, gameId);
        Intent intent;
        // An orientation of exactly 1 selects PCocosLoadingActivity; any other value, including 0,
        // selects CocosLoadingActivity.
        if (game.orientation == 1) {
            intent = new Intent(this, PCocosLoadingActivity.class);
        } else {
            intent = new Intent(this, CocosLoadingActivity.class);
        }
        intent.putExtras(game.toBundle());
        startActivity(intent);
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Called from onCreate, from the load-more footer and from the error retry. Once the loader
     * reports no more pages, it sends no request.
     */
    @Override
    public void loadNextPage() {
        if (games.HasMore()) {
            presenter.loadGames(games, gameId);
        }
    }

    @Override
    public void onLoadMoreDone() {
        // loadMoreComplete leaves the footer ready for another page. loadMoreEnd shows the end of
        // the list and stops more requests. The loader appended the new rows to games.
        adapter.notifyDataSetChanged();
        // The loader has just set hasMore from the response's "more" field.
        if (games.HasMore()) {
            adapter.loadMoreComplete();
        } else {
            adapter.loadMoreEnd();
        }
    }

    /**
     * With no rows yet, the full-screen error and its tap-to-retry are shown. With rows already
     * loaded, they stay visible, a toast appears and the footer is put in its failed state.
     */
    @Override
    public void onLoadFailed2() {
        if (games.size() == 0) {
            showNetError();
        } else {
            showToast(getString(R.string.tip_net_error));
            adapter.loadMoreFail();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // The order matters: initData creates games, the adapter needs games and emptyView, and
        // initViews attaches the adapter and its load-more listener.
        initData();
        initEmptyView();
        initAdapter();
        initViews();
        // The first page is requested while the empty view is still showing its spinner.
        loadNextPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detached before the reference is dropped; the presenter checks its detached flag
            // before calling back into this view.
            presenter.detachView();
            presenter = null;
        }
    }

    //umeng统计分析
    @Override
    public void onResume() {
        super.onResume();
        // The session call here is paired with the matching one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
