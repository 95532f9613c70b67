/*
 * Shows the user's collected items in a two-row horizontally scrolling grid and opens the matching
 * screen when an item is tapped. inflateView registers a listener with the CollectionManager
 * singleton, and initData then builds the views, the adapter and a CollectionHelper around that
 * adapter. Each collection change, removal or clear calls the helper's refresh and re-evaluates
 * the empty image from CollectionManager.getAllList. A tap on id -2 or -1 builds a book or listen
 * playlist from CollectionManager's lists, and any other id starts VideoPlayActivity.
 */
package com.melnodex.duoduocartoon.home.mine;

import android.content.Intent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.duoduocartoon.collection.CollectionManager;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.home.mine.adapter.CollectionAdapter;
import com.melnodex.duoduocartoon.widget.GridSpacingItemDecoration;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.player.manager.PlayerManager;
import com.melnodex.video.stats.PageStats;
import com.melnodex.video.stats.PlayEventStats;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollFrg extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageView emptyView;
    private CollectionAdapter collectionAdapter;
    private CollectionHelper collectionHelper;
    private CollectionManager.CollectionListener collectionListener;

    private void initViews() {
        emptyView = (ImageView) rootView.findViewById(R.id.iv_empty);
        emptyView.setImageResource(R.mipmap.mine_no_collection);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        // The cast binds to getDimension before the multiply, so a 7.5px dimension becomes 7 and
        // then 14px of spacing.
        final GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(2,
                (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
        decoration.setEdges(true, false, true, false);
        recyclerView.addItemDecoration(decoration);
        // Span count 2 with HORIZONTAL orientation gives two rows that scroll sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list. updateEmptyState reads CollectionManager directly
        // rather than this list, so the empty image follows the manager's contents.
        ArrayList<CommonBean> items = new ArrayList<>();
        collectionAdapter = new CollectionAdapter(R.layout.recycler_user_item, items);
        collectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, so the clicked row is read from the
                // list the adapter is showing.
                List<CommonBean> items = adapter.getData();
                CommonBean commonBean = items.get(position);
                // -2 is the book entry, -1 the listen entry, anything else a video
                switch (commonBean.id) {
                    case -2:
                        PlayEventStats.logBookEnter(3);
                        openBookActivity();
                        break;
                    case -1:
                        PlayEventStats.logListenEnter(3);
                        PlayEventStats.setListenSource("mine_collection");
                        openListenActivity();
                        break;
                    default:
                        PlayEventStats.setPlaySource("mine_collection");
                        VideoPlayActivity.start(getActivity(), commonBean.id, false, commonBean.name, commonBean.sourceType.getCode(), commonBean.pic, commonBean.cpic);
                        break;
                }
            }
        });
        // Until this line runs, collectionHelper is null, and collection callbacks that arrive
        // earlier skip the refresh.
        collectionHelper = new CollectionHelper(collectionAdapter);

        updateEmptyState();
        recyclerView.setAdapter(collectionAdapter);
    }

    private void updateEmptyState() {
        if (emptyView != null) {
            List<CommonBean> all = CollectionManager.getInstance().getAllList();
            if (all == null || all.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    private void openBookActivity() {
        // A null or empty book list opens nothing and logs no page stat.
        List<CommonBean> books = CollectionManager.getInstance().getBookList();
        if (books != null && books.size() > 0) {
            ArrayList<BookBean> bookChapters = new DuoList<>();
            for (int i = 0; i < books.size(); i++) {
                CommonBean bean = books.get(i);
                BookBean bookBean = new BookBean(bean);
                bookChapters.add(bookBean);
            }
            // The first collected book is the starting book, and the full list goes along as its
            // chapters.
            BookActivity.start(getActivity(), new BookBean(books.get(0)), bookChapters);
            PageStats.logOpenBook(getContext());
        }

    }

    private void openListenActivity() {
        List<CommonBean> listenBooks = CollectionManager.getInstance().getListenList();
        if (listenBooks != null && listenBooks.size() > 0) {
            int index = -1;
            CommonBean curBean = PlayerManager.getCurrentBean();
            // Null and hidden beans are filtered out. index records where the currently playing
            // bean lands in the filtered list. For example, with [A hidden, B, C] and C playing, A
            // is skipped, B goes to 0, and index becomes 1 when C is added.
            DuoList<CommonBean> listenChapters = new DuoList<>();
            for (int i = 0; i < listenBooks.size(); i++) {
                CommonBean bean = listenBooks.get(i);
                if (bean != null && !bean.hidden) {
                    if (curBean != null && bean.id == curBean.id) {
                        index = listenChapters.size();
                    }
                    listenChapters.add(bean);
                }
            }
            // Marking the list as having no more pages tells the player that these collected
            // chapters are the whole list.
            listenChapters.setHasMore(false);
            PlayerManager.mChapterList = listenChapters;
            // PlayerManager.mIndex changes only when the playing bean was found. Otherwise it
            // keeps its previous value while mChapterList is replaced.
            if (index != -1 && index >= 0 && index < listenChapters.size()) {
                PlayerManager.mIndex = index;
            }
            Intent intent = new Intent(getActivity(), ListenActivity.class);
            intent.putExtra("story_collection", true);
            if (curBean != null) {
                intent.putExtra("cur_bean", curBean.toBundle());
            }
            PageStats.logOpenListen(getContext());
            startActivity(intent);
        }

    }

    /**
     * The changed, removed and cleared callbacks all do the same thing: refresh the helper, then
     * recompute the empty image.
     */
    private void onCollectionChanged() {
        if (collectionHelper != null) {
            collectionHelper.refresh();
        }
        updateEmptyState();
    }

    private void onCollectionRemoved() {
        if (collectionHelper != null) {
            collectionHelper.refresh();
        }
        updateEmptyState();
    }

    private void onCollectionCleared() {
        if (collectionHelper != null) {
            collectionHelper.refresh();
        }
        updateEmptyState();
    }

    @Override
    protected void initData() {
        initViews();
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_mine_tab, null);
        // The manager holds only the wrapper, which references this fragment weakly. Because
        // registration happens before initViews, callbacks can arrive while emptyView and
        // collectionHelper are still null, which is why both are null-checked.
        collectionListener = new WeakCollectionListener(this);
        CollectionManager.getInstance().addListener(collectionListener);
    }

    /**
     * Forwards each manager callback to the fragment while it is still reachable and drops the
     * callback once it has been collected. After clear, every callback does nothing.
     */
    private static class WeakCollectionListener implements CollectionManager.CollectionListener {
        private WeakReference<CollFrg> frgRef;

        public WeakCollectionListener(CollFrg f) {
            frgRef = new WeakReference<>(f);
        }

        @Override
        public void onCollectionChanged() {
            if (null != frgRef && null != frgRef.get()) {
                frgRef.get().onCollectionChanged();
            }
        }

        @Override
        public void onCollectionRemoved() {
            if (null != frgRef && null != frgRef.get()) {
                frgRef.get().onCollectionRemoved();
            }
        }

        @Override
        public void onCollectionCleared() {
            if (null != frgRef && null != frgRef.get()) {
                frgRef.get().onCollectionCleared();
            }
        }

        @Override
        public void clear() {
            if (frgRef != null) {
                frgRef.clear();
                frgRef = null;
            }
        }
    }
}
