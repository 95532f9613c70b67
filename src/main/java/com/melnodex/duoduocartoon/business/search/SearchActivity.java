/*
 * Keyword search over cartoons. onCreate builds the grid, wires the back and search buttons and
 * asks SearchPresenter for hot keys. search starts a new query at page 0, and the adapter's
 * load-more asks for the page given by the last reply, with the same keyword. Results arrive
 * through onSearchResult, which appends them to items, and failures through onSearchFailed. While
 * items is empty, emptyView serves as the spinner, the no-result tip and the network error tip,
 * and tapping a result opens VideoPlayActivity.
 */
package com.melnodex.duoduocartoon.business.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.business.search.remote.SearchPresenter;
import com.melnodex.duoduocartoon.business.search.remote.SearchView;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.SearchHotkeyBean;
import com.melnodex.duoduocartoon.data.gson.SearchItem;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches cartoons by keyword: hot keys to tap, a field with its button, and the results paged by
 * load-more. A tap on a result plays it.
 */
public class SearchActivity extends BaseActivity implements SearchView {
    /**
     * Number of results asked for per request, for the first page and for load-more alike.
     */
    private static final int PAGE_SIZE = 30;

    private SearchPresenter<SearchView> presenter;
    private EditText editText;
    private LinearLayout hotkeyLayout;
    /**
     * Built over items itself, so adding to or clearing items and then notifying changes the grid.
     */
    private BaseQuickAdapter<SearchItem, BaseViewHolder> adapter;
    private final List<SearchItem> items = new ArrayList<>();
    /**
     * Trimmed text of the latest search; load-more repeats it.
     */
    private String keyword;
    /**
     * Next page to request, set from the reply's curpage; 0 until the first reply.
     */
    private int page;

    private View emptyView;
    private TextView tipView;
    private ProgressBar progressBar;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        presenter = new SearchPresenter<>();
        presenter.attachView(this);

        editText = findViewById(R.id.search_edit);
        hotkeyLayout = findViewById(R.id.search_hotkeys);
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button searches whatever is in the field; blank text does nothing.
                search(editText.getText().toString());
            }
        });

        // Inflated with no parent and set as the adapter's empty view by search; its image is
        // hidden so that only the spinner or the tip shows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.commen_empty_view, null);
        emptyView.findViewById(R.id.empty_view_img).setVisibility(View.GONE);
        tipView = emptyView.findViewById(R.id.empty_view_tip);
        progressBar = emptyView.findViewById(R.id.empty_view_progress);

        adapter = new BaseQuickAdapter<SearchItem, BaseViewHolder>(R.layout.item_home_study, items) {
            @Override
            protected void convert(BaseViewHolder helper, SearchItem item) {
                // The click is registered on item_layout as a child view, so taps reach the item
                // child click listener below.
                helper.setText(R.id.tv_title, item.getName()).addOnClickListener(R.id.item_layout);
                ImageLoader2.getInstance().loadImageWithOptions((ImageView) helper.getView(R.id.iv_cover),
                        item.getPic(), ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 5));
            }
        };
        adapter.setEnableLoadMore(true);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter a, View view, int position) {
                // The position is checked against items before reading.
                if (position >= 0 && position < items.size()) {
                    SearchItem item = items.get(position);
                    ActionLog.setVideoFrom(ActionLog.FROM_SEARCH);
                    VideoPlayActivity.start(SearchActivity.this, item.getId(), false, item.getName(),
                            item.getRestype(), item.getPic(), item.getCpic());
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.search_recycler_view);
        // Five results per grid row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more reuses the last keyword with the page set by the last reply.
                presenter.search(keyword, page, PAGE_SIZE);
            }
        }, recyclerView);

        presenter.loadHotkeys();
    }

    private void search(String text) {
        // Leading and trailing spaces are dropped; an all-blank query returns before touching the
        // results.
        text = text.trim();
        if (text.isEmpty()) {
            return;
        }
        keyword = text;
        // Old results are cleared, and the empty view shows the spinner until the first reply.
        items.clear();
        adapter.notifyDataSetChanged();
        showTip(null);
        adapter.setEmptyView(emptyView);
        // A new query always starts at page 0, whatever page holds.
        presenter.search(keyword, 0, PAGE_SIZE);
    }

    /** Null shows the spinner. */
    private void showTip(String tip) {
        // The spinner and the tip are exclusive: null shows only the spinner, and any text shows
        // only the tip with that text.
        progressBar.setVisibility(tip == null ? View.VISIBLE : View.GONE);
        tipView.setVisibility(tip == null ? View.GONE : View.VISIBLE);
        tipView.setText(tip);
    }

    @Override
    public void onHotkeys(SearchHotkeyBean hotkeys) {
        // A reply without a list adds no keys.
        if (hotkeys.getList() == null) {
            return;
        }
        // Each key becomes a blue, padded TextView appended to hotkeyLayout; tapping it fills the
        // field and runs the search.
        for (final String key : hotkeys.getList()) {
            TextView view = new TextView(this);
            view.setText(key);
            view.setTextColor(Color.parseColor("#0c5aa9"));
            view.setPadding(30, 20, 30, 20);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setText(key);
                    search(key);
                }
            });
            hotkeyLayout.addView(view);
        }
    }

    /**
     * On failure the hot key row stays empty.
     */
    @Override
    public void onHotkeysFailed() {

    }

    @Override
    public void onSearchResult(BaseBean<SearchItem> result) {
        // A page's items are appended after those already shown; a null list adds nothing but
        // still updates the paging.
        if (result.getList() != null) {
            items.addAll(result.getList());
            adapter.notifyDataSetChanged();
        }
        // Example: a reply with curpage 0 makes the next load-more ask for page 1.
        page = result.getCurpage() + 1;
        // A more of 0 ends load-more; otherwise the adapter may ask again.
        if (result.getMore() == 0) {
            adapter.loadMoreEnd(true);
        } else {
            adapter.loadMoreComplete();
        }
        // With no results at all, the spinner is replaced by the no-result tip.
        if (items.isEmpty()) {
            showTip(getString(R.string.search_no_result));
        }
    }

    @Override
    public void onSearchFailed() {
        // A failed first page shows the network error in the empty view; a failed later page is
        // marked on load-more instead, and the rows already shown stay.
        if (items.isEmpty()) {
            showTip(getString(R.string.tip_net_error));
        } else {
            adapter.loadMoreFail();
        }
    }

    /**
     * Empty: results and hot keys come through their own callbacks.
     */
    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    protected void onDestroy() {
        // Pairs with attachView in onCreate.
        super.onDestroy();
        presenter.detachView();
    }
}
