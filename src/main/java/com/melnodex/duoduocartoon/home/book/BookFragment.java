/*
 * Shows books in a two-row grid that scrolls sideways and loads them page by page through
 * BookPresenter. inflateView creates the shared bookData holder with an empty list and attaches
 * the presenter. initData then builds the empty view and the RecyclerView, whose adapter is given
 * that same list, and requests the first page. The presenter fills bookData and calls back
 * onLoadFinished or onLoadFailed4, which set the adapter's load-more state or show a retry screen.
 * The horizontal scroll distance is tracked to show or hide MainActivity's back-to-top button.
 */
package com.melnodex.duoduocartoon.home.book;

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
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.home.book.presenter.BookPresenter;
import com.melnodex.duoduocartoon.home.book.presenter.BookView;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class BookFragment extends BaseFragment implements BookView {
    /**
     * Page state shared with the loader: each fetch appends to its list and updates its current
     * page and more flag, and the adapter and item clicks read the same list.
     */
    private BaseBean<BookBean> bookData;
    private BookAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private ImageView emptyImageView;
    private TextView emptyTipView;
    private ProgressBar emptyProgressBar;
    private BookPresenter<BookView> presenter;
    /**
     * True once the accumulated horizontal scroll passes 750dp; scrollToTop does nothing while it
     * is false.
     */
    public boolean backToTopVisible;

    /**
     * Sum of dx since the fragment started or since the last scrollToTop.
     */
    private int scrollOffset;//滚动距离

    private void initEmptyView() {
        // Inflated without a parent because it is handed to the adapter as its empty view; it
        // starts with only the progress bar showing, for the first load.
        emptyView = LayoutInflater.from(getContext()).inflate(R.layout.commen_empty_view, null);
        emptyImageView = (ImageView) emptyView.findViewById(R.id.empty_view_img);
        emptyTipView = (TextView) emptyView.findViewById(R.id.empty_view_tip);
        emptyProgressBar = (ProgressBar) emptyView.findViewById(R.id.empty_view_progress);
        emptyImageView.setVisibility(View.GONE);
        emptyProgressBar.setVisibility(View.VISIBLE);
        emptyTipView.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recyclerView = rootView.findViewById(R.id.book_recycler_view);
        // The adapter is built over bookData's list, which each successful load appends to.
        adapter = new BookAdapter(R.layout.item_home_common, bookData.getList());
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.HORIZONTAL));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 750dp converted to pixels once per listener; on a screen with density 2 this is
            // 1500px.
            final int threshold = DensityUtils.dpToPx(getContext(), 750f);

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The layout scrolls horizontally, so dx carries the movement; scrolling back
                // subtracts from the offset.
                scrollOffset += dx;
                backToTopVisible = scrollOffset > threshold;
                // The flag is always recomputed, but the activity's button is touched only while
                // this fragment is visible.
                if (visible){
                    if (backToTopVisible){
                        ((MainActivity)activity).showBackToTop();
                    }else {
                        ((MainActivity)activity).hideBackToTop();
                    }
                }
            }
        });
        // Two spans, with spacing equal to twice the item margin dimension.
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2,
                (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom)
                        * 2, false, 0);
        decoration.setEdgeFlags(true, false, true, false);
        recyclerView.addItemDecoration(decoration);
        adapter.setEnableLoadMore(true);
        // The loading, failed and end states all use the same progress view id.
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
        // Load-more calls the same loadData as the first load; the page number stored in bookData
        // decides which page is fetched.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }
        }, recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position is used directly as an index into bookData's list.
                BookBean bean = bookData.getList().get(position);
                EventReporter.reportBookRead(getContext(), bean.getId(), bean.getName());
                ActionLog.setBookRoot(6);
                BookActivity.N0(getActivity(), bean);
            }
        });
        adapter.setEmptyView(emptyView);
    }

    /**
     * Turns the empty view into a retry screen that shows the error image and tip and hides the
     * spinner; a tap switches back to the spinner and loads again.
     */
    private void showNetError() {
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
                // The listener is removed so that further taps during the retry do not start extra
                // loads.
                emptyView.setOnClickListener(null);
                loadData();
            }
        });
    }

    public void loadData() {
        presenter.loadBooks(bookData);
    }

    public void scrollToTop() {
        // scrollToPosition reports onScrolled with zero deltas, so the offset is reset here by
        // hand; the back-to-top flag is recomputed on the next scroll.
        if(recyclerView!=null&&backToTopVisible){
            recyclerView.scrollToPosition(0);
            scrollOffset = 0;
        }
    }

    @Override
    public void onLoadFailed4() {
        List list = bookData.getList();
        // An empty list means the first page failed, so the full retry screen is shown; otherwise
        // the loaded items stay, and a toast plus the adapter's load-more failure state are shown
        // instead.
        if (list.size() == 0) {
            showNetError();
        } else {
            showToast(getString(R.string.tip_net_error));
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onLoadFinished() {
        // A more value of 0 from the last response ends load-more; any other value lets scrolling
        // request the next page.
        if (bookData.getMore() == 0) {
            adapter.loadMoreEnd();
        } else {
            adapter.loadMoreComplete();
        }
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.simple_rv, null);
        // Must be set before initData, because initRecyclerView and loadData both read bookData.
        bookData = new BaseBean<>();
        bookData.setList(new ArrayList<BookBean>());
        // Attached here so that the first loadData in initData has a view to report to.
        presenter = new BookPresenter<>();
        presenter.attachView(this);
    }

    @Override
    protected void initData() {
        initEmptyView();
        initRecyclerView();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // BookPresenter skips its callbacks once its detached flag is set, so results that arrive
        // after teardown are not delivered.
        presenter.detachView();
    }

    /**
     * Left empty: BookPresenter reports only through onLoadFinished and onLoadFailed4.
     */
    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }
}
