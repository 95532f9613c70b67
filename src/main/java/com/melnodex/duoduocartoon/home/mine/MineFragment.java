/*
 * Builds the "mine" screen, which has a horizontal list of downloads and a horizontal list of
 * collections, and keeps both in step with the shared DownloadData and MineDataManager singletons.
 * initView inflates the layout and registers a weakly held callback with MineDataManager, and
 * loadData then looks up the views and wires the adapters and click handlers. DownloadEvents
 * arrive through EventBus, which is registered in onCreate and unregistered in onDestroy. They
 * edit the download list, where a type-1 header item counts finished downloads and type-2 items
 * carry a per-video count. Taps open the video player, the book reader, the story listener,
 * download management or feedback.
 */
package com.melnodex.duoduocartoon.home.mine;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import base.core.app.log.Logger;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.book.BookActivity;
import com.melnodex.duoduocartoon.business.feedback.FeedbackActivity;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.duoduocartoon.event.DownloadEvent;
import com.melnodex.duoduocartoon.data.DownloadData;
import com.melnodex.duoduocartoon.data.DownloadItem;
import com.melnodex.duoduocartoon.data.gson.BookBean;
import com.melnodex.duoduocartoon.download.ui.DownloadManageActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadingActivity;
import com.melnodex.duoduocartoon.home.mine.adapter.CollectionAdapter;
import com.melnodex.duoduocartoon.home.mine.adapter.NewDownloadAdapter;
import com.melnodex.duoduocartoon.manager.MineDataManager;
import com.melnodex.video.analysis.AnalysisReporter;
import com.melnodex.video.analysis.EventAnalytics;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.player.data.PlayData;
import com.melnodex.video.ui.activity.VideoPlayActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The view and adapter fields stay null until loadData runs initViews, so the update methods
     * null-check them before use.
     */
    private RecyclerView collectionList;
    private RecyclerView downloadList;
    private ImageView noDownloadImg;
    private ImageView noCollectionImg;
    private TextView editButton;
    private NewDownloadAdapter downloadAdapter;
    private CollectionAdapter collectionAdapter;
    /**
     * Refreshes collectionAdapter when the collection data changes. It is created in initViews, so
     * callbacks that arrive before then only update the empty-state image.
     */
    private MineCollectionPresenter collectionPresenter;
    private MineDataCallback dataCallback;

    @Override
    protected void initView(LayoutInflater inflater) {
        // contentView is inherited from BaseFragment, and initViews depends on it being inflated
        // here first.
        contentView = inflater.inflate(R.layout.fragment_mine, null);

        dataCallback = new MineDataCallback(this);
        // The listener holds only a weak reference to this fragment, so registering it does not
        // keep the fragment alive through the singleton manager.
        MineDataManager.getInstance().addListener(dataCallback);
    }

    @Override
    protected void loadData() {
        initViews();
    }

    /**
     * Called when MineDataManager reports that the collection changed: it reloads the adapter
     * through the presenter and then re-evaluates the empty image.
     */
    private void refreshCollectionState() {
        if (collectionPresenter != null) {
            collectionPresenter.refresh();
        }
        updateNoCollectionView();
    }

    /**
     * Called on a collection refresh and takes the same steps as refreshCollectionState.
     */
    private void refreshCollectionStateAgain() {
        if (collectionPresenter != null) {
            collectionPresenter.refresh();
        }
        updateNoCollectionView();
    }

    private void updateNoCollectionView() {
        if (noCollectionImg != null) {
            // A null list and an empty list both count as "no collection".
            if (MineDataManager.getInstance().getCollectionList() == null || MineDataManager.getInstance().getCollectionList().size() == 0) {
                noCollectionImg.setVisibility(View.VISIBLE);
            } else {
                noCollectionImg.setVisibility(View.GONE);
            }
        }
    }

    private void updateNoDownloadView() {
        if (noDownloadImg != null) {
            // The download area counts as non-empty if either the downloading list or the finished
            // list has entries.
            if ((DownloadData.getInstance().downloadingList != null && DownloadData.getInstance().downloadingList.size() != 0)
                    || (DownloadData.getInstance().finishedList != null && DownloadData.getInstance().finishedList.size() != 0)) {
                noDownloadImg.setVisibility(View.GONE);
                editButton.setClickable(true);
                if (editButton.getVisibility() == View.GONE) {
                    editButton.setVisibility(View.VISIBLE);
                }
            } else {
                // With nothing downloaded, the edit button is hidden and its label is reset, and
                // any active edit mode is switched off so the list does not stay in edit mode
                // after it is emptied.
                noDownloadImg.setVisibility(View.VISIBLE);
                if (editButton.getVisibility() == View.VISIBLE) {
                    editButton.setVisibility(View.GONE);
                }
                editButton.setText(R.string.menu_edit);
                if (downloadAdapter != null && downloadAdapter.isEditMode()) {
                    downloadAdapter.toggleEditMode();
                }
            }
        }
    }

    private void initViews() {
        noDownloadImg = (ImageView) contentView.findViewById(R.id.mine_no_down_img);
        noCollectionImg = (ImageView) contentView.findViewById(R.id.mine_no_col_img);
        TextView feedbackBtn = (TextView) contentView.findViewById(R.id.mine_feedback_btn);
        editButton = (TextView) contentView.findViewById(R.id.mine_edit_btn);
        editButton.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);

        downloadList = (RecyclerView) contentView.findViewById(R.id.mine_download_recycler_view);
        collectionList = (RecyclerView) contentView.findViewById(R.id.mine_collection_recycler_view);
        // Both lists scroll horizontally.
        downloadList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        collectionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        downloadAdapter = new NewDownloadAdapter(DownloadData.getInstance().items);
        // Runs before the adapter is attached, so the header row is already in the data when the
        // list first draws.
        refreshDownloadHeader();
        Logger.log(tag2, "MineFragment initView");
        downloadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (downloadAdapter == null) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.cartoon_item:
                        // Tapping the header (the cartoon_item view) opens the in-progress
                        // downloads screen, whatever the position.
                        DownloadingActivity.start(getActivity());
                        break;
                    case R.id.mine_item:
                        DownloadItem item = (DownloadItem) downloadAdapter.getData().get(position);
                        // 只有类型 2 的条目可以直接播放
                        if (item.getItemType() != 2) {
                            return;
                        }

                        EventAnalytics.reportPage("mine_download");
                        // Downloaded items are opened with local=true, and the resource type code
                        // and image URL are taken from the item.
                        openVideoPlayer(item.id, true, item.name, item.resType.getCode(), item.imgUrl);
                        break;
                }
            }
        });

        collectionAdapter = new CollectionAdapter(R.layout.fragment_mine_item, new ArrayList<CommonBean>());
        collectionAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Entries with id -2 and -1 are fixed entry points for books and stories, and
                // every other id is a video opened with local=false.
                CommonBean bean = (CommonBean) adapter.getData().get(position);
                // mRid 为负数的是书籍和故事收藏入口
                switch (bean.id) {
                    case -2:
                        EventAnalytics.reportBookTab(3);
                        openBookList();
                        break;
                    case -1:
                        EventAnalytics.reportTab(3);
                        EventAnalytics.reportSource("mine_collection");
                        openCollectionPlayer();
                        break;
                    default:
                        EventAnalytics.reportPage("mine_collection");
                        openVideoPlayer(bean.id, false, bean.name, bean.sourceType.getCode(), bean.pic);
                        break;
                }
            }
        });
        // The presenter is given the adapter here, and from now on collection refreshes reach the
        // adapter through it.
        collectionPresenter = new MineCollectionPresenter(collectionAdapter);

        updateNoCollectionView();
        updateNoDownloadView();
        downloadList.setAdapter(downloadAdapter);
        collectionList.setAdapter(collectionAdapter);
    }

    /**
     * Keeps at most one type-1 header at position 0 in sync with the size of finishedList. For
     * example, if finishedList has 3 entries and the adapter data is empty, showHeader is true and
     * hasHeader is false, so a header with total 3 is inserted at 0. If finishedList later empties
     * while the header exists, position 0 is removed. If both flags are true, only the total is
     * updated in place.
     */
    private void refreshDownloadHeader() {
        List<CommonBean> list = DownloadData.getInstance().finishedList;
        boolean showHeader = list != null && list.size() > 0;
        boolean hasHeader = false;
        if (downloadAdapter.getData() != null && downloadAdapter.getData().size() > 0) {
            // Only position 0 is checked, so the header is recognized only if it is the first
            // item.
            DownloadItem header = (DownloadItem) downloadAdapter.getData().get(0);
            hasHeader = header.getItemType() == 1;
        }
        boolean needChange;
        if (showHeader != hasHeader) {
            needChange = true;
        } else {
            needChange = false;
        }

        if (needChange) {
            if (showHeader) {
                downloadAdapter.addData(0, new DownloadItem(list.size(), 1));
            } else {
                downloadAdapter.remove(0);
            }
        } else if (showHeader) {
            DownloadItem header = (DownloadItem) downloadAdapter.getData().get(0);
            header.setTotal(list.size());
            downloadAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Nothing happens if there are no books. Otherwise every collected item becomes a BookBean,
     * and the reader starts at the first one with the whole list passed along.
     */
    private void openBookList() {
        List<CommonBean> list = MineDataManager.getInstance().getBookList();
        if (list != null && list.size() > 0) {
            ArrayList<BookBean> books = new DuoList<BookBean>();
            for (int i = 0; i < list.size(); i++) {
                CommonBean bean = list.get(i);
                BookBean bookBean = new BookBean(bean);
                books.add(bookBean);
            }

            BookBean book = new BookBean(list.get(0));
            BookActivity.start(getActivity(), book, books);
            AnalysisReporter.reportBookOpen(getContext());
        }
    }

    /**
     * Builds the playlist for the story player from the collected stories, skipping null and
     * hidden entries. The playlist and the start index are written to the static fields in
     * PlayData before the activity launches.
     */
    private void openCollectionPlayer() {
        List<CommonBean> list = MineDataManager.getInstance().getStoryList();
        if (list != null && list.size() > 0) {
            CommonBean curPlay = PlayData.getCurrent();
            DuoList<CommonBean> tmpList = new DuoList<CommonBean>();
            int index = -1;
            for (int i = 0; i < list.size(); i++) {
                CommonBean bean = list.get(i);
                if (bean == null || bean.hidden) {
                    continue;
                }
                if (curPlay != null && bean.id == curPlay.id) {
                    // The index is taken from the filtered list, not the source list. For example,
                    // with [A, hidden B, C] and C currently playing, tmpList is [A, C] and index
                    // is 1.
                    index = tmpList.size();
                }
                tmpList.add(bean);
            }
            tmpList.setHasMore(false);
            PlayData.mChapterList = tmpList;
            // If the current item is not in the filtered list, PlayData.mIndex keeps its previous
            // value.
            if (index != -1 && (index >= 0 && index < tmpList.size())) {
                PlayData.mIndex = index;
            }

            Intent intent = new Intent(getActivity(), ListenActivity.class);
            intent.putExtra("story_collection", true);
            if (curPlay != null) {
                // The currently playing bean is passed as a Bundle so the listener screen receives
                // it along with the story_collection flag.
                intent.putExtra("cur_bean", curPlay.toBundle());
            }
            AnalysisReporter.reportStoryOpen(getContext());
            startActivity(intent);
        }
    }

    private void openFeedback() {
        Intent intent = new Intent(getContext(), FeedbackActivity.class);
        startActivity(intent);
    }

    private void openVideoPlayer(int id, boolean local, String title, String type, String pic) {
        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
        intent.putExtra("local", local);
        intent.putExtra("id", id);
        intent.putExtra("name", title);
        intent.putExtra("restype", type);
        intent.putExtra("pic", pic);
        // The request is started on the host activity, so the result with request code 33 goes to
        // the activity's onActivityResult and not to this fragment's.
        getActivity().startActivityForResult(intent, 33);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_edit_btn:
                // The edit button opens the download management screen rather than toggling edit
                // mode in place.
                DownloadManageActivity.start(getActivity());
                break;
            case R.id.mine_feedback_btn:
                openFeedback();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineDataManager.getInstance().release();
        // Balances the register call in onCreate so EventBus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when MineDataManager reports that the targets changed, and takes the same refresh and
     * empty-image steps as the other collection callbacks.
     */
    private void refreshCollectionTargets() {
        if (collectionPresenter != null) {
            collectionPresenter.refresh();
        }
        updateNoCollectionView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before the views exist; the handlers below rely on their own
        // null checks until loadData has run.
        EventBus.getDefault().register(this);
    }

    /**
     * Assigned when the instance is constructed, so it is already set when initViews logs with it.
     */
    private String tag2 = "MineFragment";

    /**
     * Delivered on the main thread because every branch changes views or adapter data. Code 13
     * updates counts, 12 adds an item, and 11 and 31 refresh the empty state and the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadEvent event) {
        Logger.log(tag2, "onMessageEvent " + event.getEventType());
        switch (event.getEventType()) {
            case 13:
                updateNoDownloadView();
                // The empty state is updated before the counts, so when the last download goes,
                // the empty image and edit button switch even before its row is removed.
                onDownloadUpdated(event);
                break;
            case 12:
                // The header is re-synced before the new item is added, so position 0 is the
                // header again before the list is searched or appended to.
                refreshDownloadHeader();
                onDownloadAdded(event);
                break;
            case 11:
            case 31:
                updateNoDownloadView();
                refreshDownloadHeader();
                break;
        }
    }

    /**
     * If a type-2 item already has the event's id, its count goes up by one: for example, item id
     * 7 with count 2 becomes 3. Only when no item matches is the event's item appended to the end.
     */
    private void onDownloadAdded(DownloadEvent event) {
        if (downloadAdapter != null && downloadAdapter.getData() != null) {
            List<DownloadItem> items = downloadAdapter.getData();
            for (int i = 0; i < items.size(); i++) {
                DownloadItem item = items.get(i);
                if (item.getItemType() == 2
                        && event.getId() == item.id) {
                    item.setCount(item.getCount() + 1);
                    downloadAdapter.notifyItemChanged(i);
                    return;
                }
            }
            downloadAdapter.addData(event.getItem());
        }
    }

    /**
     * Finds the type-2 item with the event's id and either removes it when the new count is 0 or
     * sets the count from the event. If no item matches, nothing changes.
     */
    private void onDownloadUpdated(DownloadEvent event) {
        if (downloadAdapter == null || downloadAdapter.getData() == null
                || downloadAdapter.getData().size() == 0) {
            return;
        }
        List<DownloadItem> items = downloadAdapter.getData();
        for (int i = 0; i < items.size(); i++) {
            DownloadItem item = items.get(i);
            if (item.getItemType() == 2
                    && event.getId() == item.id) {
                if (event.getCount() == 0) {
                    downloadAdapter.remove(i);
                } else {
                    item.setCount(event.getCount());
                    downloadAdapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Static and holding only a weak reference, so the manager's listener list does not pin the
     * fragment. Each callback does nothing once the fragment has been collected or release has
     * run.
     */
    private static class MineDataCallback implements MineDataManager.MineDataListener {

        private WeakReference<MineFragment> fragmentRef;

        public MineDataCallback(MineFragment fragment) {
            fragmentRef = new WeakReference<MineFragment>(fragment);
        }

        @Override
        public void onCollectionChanged() {
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            fragmentRef.get().refreshCollectionState();
        }

        @Override
        public void onCollectionRefreshed() {
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            fragmentRef.get().refreshCollectionStateAgain();
        }

        @Override
        public void onTargetsChanged() {
            if (fragmentRef == null || fragmentRef.get() == null)
                return;
            fragmentRef.get().refreshCollectionTargets();
        }

        /**
         * Clears and drops the reference, so any later callback takes the early-return path.
         */
        @Override
        public void release() {
            if (fragmentRef != null) {
                fragmentRef.clear();
                fragmentRef = null;
            }
        }
    }
}
