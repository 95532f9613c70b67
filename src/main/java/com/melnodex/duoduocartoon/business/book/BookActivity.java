/*
 * Shows one picture book's pages in a ViewPager beside a list of other books. onCreate takes the
 * book from the intent and, for the list, either the passed "list" extra or recommended books that
 * BookPresenter loads page by page. The presenter is handed detail and recBooks, and the BookView
 * callbacks showDetail and showPage then read those same objects. openBook switches the book in
 * place, records history and requests its pages, so a tap in the list never starts a new activity.
 */
package com.melnodex.duoduocartoon.business.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.business.book.mvp.BookPresenter;
import com.melnodex.duoduocartoon.business.book.mvp.BookView;
import com.melnodex.duoduocartoon.data.gson.BaseBean;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.data.gson.BookDetailListBean;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads one picture book page by page and lists other books beside it: the list it was given,
 * else the recommended books, paged.
 */
public class BookActivity extends BaseActivity implements BookView {
    private ViewPager pager;
    private BookDetailPagerAdapter pagerAdapter;
    private BookListAdapter listAdapter;
    private TextView titleView;
    private TextView tipView;

    private BookPresenter<BookView> presenter;
    private BookBean book;
    /**
     * One object reused for every book: loadDetail is handed it and showDetail reads its list.
     */
    private BookDetailListBean detail = new BookDetailListBean();
    /**
     * Backs the rows by position: either the passed list or the same list object that recBooks
     * holds, so showPage sees new recommendations only if loadPage adds to that list rather than
     * replacing it.
     */
    private List<BookBean> books;
    /** Recommended books; null when a list was passed in. */
    private BaseBean<BookBean> recBooks;

    /**
     * Opens a book without a list, so the screen shows recommended books.
     */
    public static void N0(Activity activity, BookBean book) {
        start(activity, book, null);
    }

    /**
     * The list is copied into an ArrayList so that the extra is Serializable; a null list leaves
     * the extra out, which onCreate reads as the recommended mode.
     */
    public static void start(Activity activity, BookBean book, List<BookBean> books) {
        Intent intent = new Intent(activity, BookActivity.class);
        intent.putExtra("book", book);
        if (books != null) {
            intent.putExtra("list", new ArrayList<>(books));
        }
        activity.startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        presenter = new BookPresenter<>();
        presenter.attachView(this);

        findViewById(R.id.book_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.book_title);
        tipView = findViewById(R.id.book_tip);
        // A tap on the error tip hides it and retries loading the pages of the current book.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                presenter.loadDetail(detail, book.getId());
            }
        });
        pager = findViewById(R.id.book_pager);
        // A page tap moves to the next page; on the last page ViewPager clamps the index, so
        // nothing changes.
        pagerAdapter = new BookDetailPagerAdapter(this, new BookDetailPagerAdapter.OnPageClickListener() {
            @Override
            public void onClick() {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });
        pager.setAdapter(pagerAdapter);

        listAdapter = new BookListAdapter(R.layout.activity_listen_item, new ArrayList<CommonBean>());
        RecyclerView recyclerView = findViewById(R.id.book_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(listAdapter);
        listAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on positions outside books are ignored.
                if (position < 0 || position >= books.size()) {
                    return;
                }
                BookBean bean = books.get(position);
                // Only taps in the recommended mode are logged as recommendation clicks.
                if (recBooks != null) {
                    ActionLog.setBookFrom(ActionLog.FROM_BOOK_REC);
                    EventReporter.reportRecommendBookClick(BookActivity.this, bean.getId(), bean.getName());
                }
                openBook(bean);
            }
        });

        // The "list" extra chooses the mode: when present it is a fixed list with load-more ended,
        // and when absent the recommended books are fetched page by page.
        Serializable list = getIntent().getSerializableExtra("list");
        if (list != null) {
            ActionLog.setBookFrom(ActionLog.FROM_MINE_COLLECTION);
            books = (List<BookBean>) list;
            // With recBooks null, showPage ends load-more after adding all the rows.
            showPage();
        } else {
            ActionLog.setBookFrom(ActionLog.FROM_DEFAULT);
            // recBooks gets an empty list up front, so books and the presenter share one list
            // before the first page arrives.
            recBooks = new BaseBean<>();
            recBooks.setList(new ArrayList<BookBean>());
            books = recBooks.getList();
            // Load-more is enabled only in this mode, and each request calls loadPage with the
            // same recBooks.
            listAdapter.setEnableLoadMore(true);
            listAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    presenter.loadPage(recBooks);
                }
            }, recyclerView);
            // The first page is requested before the book opens.
            presenter.loadPage(recBooks);
        }
        // The book is opened last, once titleView, tipView and the presenter exist; openBook needs
        // a non-null "book" extra.
        openBook((BookBean) getIntent().getSerializableExtra("book"));
    }

    /**
     * Makes bean the current book: the old error tip is hidden because it belonged to the previous
     * book's failed load, the book is added to the history through BeanListManager, the play is
     * logged and its pages are requested into detail.
     */
    private void openBook(BookBean bean) {
        book = bean;
        titleView.setText(bean.getName());
        tipView.setVisibility(View.GONE);
        CommonBean read = new CommonBean();
        read.id = bean.getId();
        read.name = bean.getName();
        read.pic = bean.getPic();
        BeanListManager.getInstance().addHistory(read);
        ActionLog.playBook(bean.getId());
        presenter.loadDetail(detail, bean.getId());
    }

    @Override
    public void showDetail() {
        // Each book starts at its first page; false skips the scroll animation.
        pagerAdapter.setBookList(detail.getList());
        pager.setCurrentItem(0, false);
    }

    @Override
    public void showDetailError() {
        tipView.setVisibility(View.VISIBLE);
    }

    /** Adds the rows for the books not shown yet. */
    @Override
    public void showPage() {
        // rows.size() counts the books already shown, so only the tail is added: with 20 rows and
        // 35 books, books 20 to 34 become rows.
        List<CommonBean> rows = listAdapter.getData();
        for (int i = rows.size(); i < books.size(); i++) {
            BookBean b = books.get(i);
            CommonBean row = new CommonBean();
            row.id = b.getId();
            row.name = b.getName();
            row.pic = b.getPic();
            rows.add(row);
        }
        listAdapter.notifyDataSetChanged();
        // A passed list has no more pages; recommended books end when the reply's more is 0.
        if (recBooks == null || recBooks.getMore() == 0) {
            listAdapter.loadMoreEnd(true);
        } else {
            listAdapter.loadMoreComplete();
        }
    }

    @Override
    public void showPageError() {
        // Marks the load-more request as failed in the adapter.
        listAdapter.loadMoreFail();
    }

    /**
     * Empty: this screen updates only through the detail and page callbacks.
     */
    @Override
    public void onDataLoaded() {

    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreate.
        presenter.detachView();
    }
}
