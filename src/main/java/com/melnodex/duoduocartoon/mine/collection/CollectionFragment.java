/*
 * Shows the user's collection in a two-row, horizontally scrolling grid fed by
 * CollectionDataHelper, with an empty image when there are no favorites. inflateView registers a
 * CollectionListener with BeanListManager, and each change callback rebuilds the helper's list and
 * refreshes the empty image. Tapping a header entry opens book history in BookActivity, or opens
 * the watched stories in ListenActivity after loading them into PlaybackState. Any other entry
 * starts VideoPlayActivity for that bean.
 */
package com.melnodex.duoduocartoon.mine.collection;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.home.mine.adapter.CollectionAdapter;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends BaseFragment {
    private ImageView emptyView;
    private CollectionAdapter adapter;
    private RecyclerView recyclerView;
    private CollectionDataHelper collectionHelper;
    private CollectionListener listener;

    /**
     * 通过是否有收藏的音视频，更新空View是否显示
     *
     * @see #updateBooksView()
     * @see #updateCollectionView()
     */
    private void updateEmptyState() {
        // Only the favorites list decides: null or empty shows the image, and anything else hides
        // it. The watched and history lists are not consulted.
        if (emptyView != null) {
            if (BeanListManager.getInstance().getFavorites() == null
                    || BeanListManager.getInstance().getFavorites().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 打开绘本历史记录
     *
     * @see BookActivity
     */
    private void openBookList() {
        // Every history bean is wrapped as a BookBean, and the first one is passed as the book to
        // open; nothing happens when history is null or empty.
        List<CommonBean> beans = BeanListManager.getInstance().getHistory();
        if (beans != null && beans.size() > 0) {
            BookBean firstBook = new BookBean(beans.get(0));
            DuoList<BookBean> list = new DuoList<BookBean>();
            for (int i = 0; i < beans.size(); ++i) {
                CommonBean bean = beans.get(i);
                list.add(new BookBean(bean));
            }

            Activity activity = getActivity();
            BookActivity.start(activity, firstBook, list);
            EventReporter.reportCollectionBookPlay(getContext());
        }
    }

    /**
     * 打开宝宝听故事的记录
     *
     * @see ListenActivity
     */
    private void openStoryCollection() {
        List<CommonBean> watchedList = BeanListManager.getInstance().getWatched();
        if (watchedList != null && watchedList.size() > 0) {
            CommonBean curBean = PlaybackState.getCurrentChapter();
            DuoList<CommonBean> albumList = new DuoList<CommonBean>();
            int curIndex = -1;

            // Null and hidden beans are skipped, and curIndex is the current chapter's position in
            // the filtered list: with watched A, hidden B and C, and C playing, curIndex is 1.
            for (int i = 0; i < watchedList.size(); ++i) {
                CommonBean bean = watchedList.get(i);
                if (bean == null || bean.hidden) {
                    continue;
                }

                if (curBean != null && bean.id == curBean.id)
                    curIndex = albumList.size();


                albumList.add(bean);
            }

            // The filtered list becomes the global chapter list, marked as having no more pages,
            // before ListenActivity starts; mIndex changes only when the current chapter was
            // found.
            albumList.setHasMore(false);
            PlaybackState.mChapterList = albumList;
            if (curIndex != -1 && curIndex >= 0 && curIndex < albumList.size())
                PlaybackState.mIndex = curIndex;

            Intent intent = new Intent(getActivity(), ListenActivity.class);
            intent.putExtra("story_collection", true);
            // The current chapter, when there is one, also travels as a bundle alongside the
            // story_collection flag.
            if (null != curBean)
                intent.putExtra("cur_bean", curBean.toBundle());
            EventReporter.reportCollectionStoryPlay(getContext());
            startActivity(intent);
        }

    }

    /**
     * @see com.melnodex.duoduocartoon.store.BeanListManager.Listener#onHistoryChanged()
     */
    private void updateStoriesView() {
        // All three update methods do the same work: rebuild the helper's list and refresh the
        // empty image. The helper stays null until setupViews has run, and the empty-image refresh
        // does nothing while emptyView is still null.
        if (collectionHelper != null)
            collectionHelper.update();

        updateEmptyState();
    }

    /**
     * @see com.melnodex.duoduocartoon.store.BeanListManager.Listener#onFavoritesChanged()
     */
    private void updateBooksView() {
        if (collectionHelper != null)
            collectionHelper.update();

        updateEmptyState();
    }

    /**
     * @see com.melnodex.duoduocartoon.store.BeanListManager.Listener#onWatchedChanged()
     */
    private void updateCollectionView() {
        if (collectionHelper != null)
            collectionHelper.update();

        updateEmptyState();
    }

    /**
     * 初始化收藏列表
     */
    private void setupViews() {
        // This reads rootView, which inflateView assigns, so it relies on inflateView having run
        // first.
        emptyView = rootView.findViewById(R.id.iv_empty);
        emptyView.setImageResource(R.mipmap.mine_no_collection);

        recyclerView = rootView.findViewById(R.id.rv);

        // 为每个item提供间隔
        int dividerLength = (int) this.getResources().getDimension(R.dimen.cartoon_item_margin_bottom);
        // Built with 2, matching the grid's span count, and with twice the
        // cartoon_item_margin_bottom dimension.
        GridSpacingItemDecoration dividerItemDecoration = new GridSpacingItemDecoration(2, dividerLength * 2, false, 0);
        dividerItemDecoration.setEdgeFlags(true, false, true, false);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // 显示方式：两行的横向Grid
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts with an empty list; CollectionDataHelper gives it the helper's own
        // list in its constructor.
        adapter = new CollectionAdapter(R.layout.recycler_user_item, new ArrayList<>());
        adapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            // Positions index the helper's list, so the id alone separates the two header entries
            // from real favorites.
            CommonBean bean = (CommonBean) baseQuickAdapter.getData().get(position);

            int realId = bean.id;
            if (realId == CollectionDataHelper.ID_BOOK_HEADER) {
                // show collect book
                ActionLog.setBookRoot(3);
                openBookList();
            } else if (realId == CollectionDataHelper.ID_STORY_HEADER) {
                // show listened
                ActionLog.setListenRoot(3);
                ActionLog.setAudioFrom("mine_collection");

                openStoryCollection();
            } else {
                // to play video
                ActionLog.setVideoFrom("mine_collection");
                // Any other id is a favorite video, opened with its id, name, source type code and
                // both pictures.
                VideoPlayActivity.start(getActivity(), bean.id, false,
                        bean.name, bean.sourceType.getCode(), bean.pic, bean.cpic);
            }

        });

        // The helper is created after the click listener is set and before setAdapter, and its
        // constructor fills the list right away.
        collectionHelper = new CollectionDataHelper(adapter);
        updateEmptyState();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void inflateView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_mine_tab, null);
        // The listener is registered here, before initData runs, so list changes reach the
        // fragment through a weak reference.
        listener = new CollectionListener(this);
        BeanListManager.getInstance().setListener(listener);
    }

    @Override
    protected void initData() {
        setupViews();
    }

    /**
     * 让fragment对象不泄露：静态类+弱引用
     */
     private static class CollectionListener implements BeanListManager.Listener {
        /**
         * A weak reference, so the BeanListManager singleton holding this listener does not keep a
         * destroyed fragment alive; each callback first checks that the fragment is still there.
         */
        private WeakReference<CollectionFragment> fragmentRef;

        public CollectionListener(CollectionFragment fragment) {
            fragmentRef = new WeakReference<CollectionFragment>(fragment);
        }

        @Override
        public void onHistoryChanged() {
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().updateStoriesView();
            }
        }

        @Override
        public void onFavoritesChanged() {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().updateBooksView();
        }

        @Override
        public void onWatchedChanged() {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().updateCollectionView();
        }

        @Override
        public void clear() {
            // After clear, fragmentRef is null, and every later callback does nothing.
            if (fragmentRef != null) {
                fragmentRef.clear();
                fragmentRef = null;
            }
        }
    }
}
