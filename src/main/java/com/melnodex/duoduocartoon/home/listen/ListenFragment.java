/*
 * Shows the listen tab as a grid of stories with paging, and opens the player when a row is
 * tapped. loadMore passes playlist to the presenter, and the ListenView callbacks showList and
 * showError update the grid or show a retry prompt. On the first page the current and backup
 * history records go to the top, followed by a song placeholder. Taps rebuild the shared
 * PlaybackState chapter list before opening ListenActivity; the player and history listeners
 * registered in initModel are removed in onDestroy.
 */
package com.melnodex.duoduocartoon.home.listen;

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
import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.MainPlayController;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseFragment;
import com.melnodex.duoduocartoon.business.listen.ListenActivity;
import com.melnodex.duoduocartoon.home.listen.mvp.ListenPresenter;
import com.melnodex.duoduocartoon.home.listen.mvp.ListenView;
import com.melnodex.duoduocartoon.store.StoryHistoryManager;
import com.melnodex.duoduocartoon.utils.GridSpacingItemDecoration;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * playlist is both the list handed to the presenter and the adapter's data, so any edit made here
 * shows in the grid after a notify call.
 */
public class ListenFragment extends BaseFragment implements ListenView {
  private ProgressBar progressBar;
  private TextView tipText;
  private ImageView tipImage;
  private View emptyView;
  private RecyclerView recyclerView;
  private ListenAdapter adapter;
  private DuoList<CommonBean> playlist;
  private ListenPresenter presenter;
  /**
   * Held weakly inside the wrapper, so registration with StoryHistoryManager does not keep the
   * fragment alive.
   */
  private WeakFragmentRef playerListenerRef;
  private PlayerListener playerListener;

  /**
   * Builds a new bean with the fields the player needs and isHistory set, so the player list holds
   * its own object, not the row shown in the grid.
   */
  private CommonBean copyAsHistory(CommonBean bean) {
    CommonBean copiedBean = new CommonBean();
    copiedBean.id = bean.id;
    copiedBean.parentId = bean.parentId;
    copiedBean.name = bean.name;
    copiedBean.sourceType = bean.sourceType;
    copiedBean.pic = bean.pic;
    copiedBean.author = bean.author;
    copiedBean.url = bean.url;
    copiedBean.format = bean.format;
    copiedBean.duration = bean.duration;
    copiedBean.type = bean.type;
    copiedBean.isHistory = true;
    return copiedBean;
  }

  /**
   * Must run before initAdapter, which wraps playlist; paging starts at page 0 with more pages
   * assumed.
   */
  private void initModel() {
    playlist = new DuoList<>();
    playlist.setCurPage(0);
    playlist.setHasMore(true);
    presenter = new ListenPresenter();
    presenter.attachView(this);
    playerListenerRef = new WeakFragmentRef(this);
    StoryHistoryManager.getInstance().addListener(playerListenerRef);
    playerListener = new PlayerListener();
    MainPlayController.getInstance(getActivity()).addListener(playerListener);
  }

  private void initAdapter() {
    adapter = new ListenAdapter(R.layout.item_home_common, playlist);
    adapter.setEnableLoadMore(true);
    adapter.setEmptyView(emptyView);
    adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Guards against clicks on positions that no longer map to playlist.
        if (position < 0 || position >= playlist.size()) {
          return;
        }
        final CommonBean bean = playlist.get(position);
        if (bean == null) {
          return;
        }

        ActionLog.setListenRoot(4);
        ActionLog.setAudioFrom(bean.isHistory ? "history" : "default");
        // Song rows open the song player directly and leave the chapter list alone.
        if (bean.type == 4) {
          EventReporter.reportListenToSong(getContext(), bean.name);
          openSongPlayer();
        } else {
          // Done before the activity starts, so PlaybackState already holds the new list when
          // ListenActivity is launched.
          updatePlaylist(position);
          openListenPlayer(bean);
          if (bean.name != null) {
            if (bean.isHistory) {
              EventReporter.reportHistoryStoryPlay(getContext(), bean.name);
            } else {
              EventReporter.reportListenToStory(getContext(), bean.name);
            }
          }
        }
      }
    });
    // All three load-more states use the same progress view id.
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
  }

  /**
   * Does nothing once no more pages remain, so repeated scroll-end callbacks stop sending
   * requests.
   */
  private void loadMore() {
    if (playlist.HasMore()) {
      presenter.loadListen(playlist);
    }
  }

  /**
   * Starts in the loading state: only the spinner shows until data or an error arrives.
   */
  private void initEmptyView() {
    emptyView = LayoutInflater.from(getContext()).inflate(R.layout.commen_empty_view, null);
    tipImage = emptyView.findViewById(R.id.empty_view_img);
    tipText = emptyView.findViewById(R.id.empty_view_tip);
    progressBar = emptyView.findViewById(R.id.empty_view_progress);
    tipImage.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    tipText.setVisibility(View.GONE);
  }

  private void initRecyclerView() {
    recyclerView = rootView.findViewById(R.id.listen_recycler_view);
    recyclerView.setItemAnimator(null);
    // Two rows scrolling sideways; showList may replace this once the first page's size is known.
    final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      // 750 dp in pixels; past this offset the back-to-top control is shown.
      final int threshold = DensityUtils.dip2px(getContext(), 750);

      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The grid scrolls sideways, so dx is summed; only scrollToTop resets the total.
        scrollOffset += dx;
        isScrolledFar = scrollOffset > threshold;
        if (visible) {
          if (isScrolledFar) {
            ((MainActivity) activity).showBackToTop();
          } else {
            ((MainActivity) activity).hideBackToTop();
          }
        }
      }
    });
    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
      @Override
      public void onLoadMoreRequested() {
        loadMore();
      }
    }, recyclerView);

    // Two spans, spaced at twice the item bottom margin dimension.
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(2,
            (int) getResources().getDimension(R.dimen.cartoon_item_margin_bottom) * 2, false, 0);
    itemDecoration.setEdgeFlags(true, false, true, false);
    recyclerView.addItemDecoration(itemDecoration);
  }

  /**
   * Puts one song entry after any leading history rows. With [history, history, a, ...] it lands
   * at index 2, with [a, b, c, ...] at 0. Index 2 is used whenever row 1 is history, whatever row
   * 0 is, and lists under three items get no song.
   */
  private void addPlaceholderSong() {
    if (playlist == null || adapter == null || playlist.size() < 3) {
      return;
    }
    int index = 0;
    if (playlist.get(0).isHistory) {
      index = 1;
    }
    if (playlist.get(1).isHistory) {
      index = 2;
    }

    CommonBean songBean = new CommonBean();
    songBean.type = 4;
    songBean.name = "小星歌曲";
    playlist.add(index, songBean);
    adapter.notifyItemInserted(index);
  }

  /**
   * Puts the current history record at row 0 and the backup at row 1, or refreshes those rows when
   * they already hold history items. It needs a current record and more than four rows, and runs
   * on the first page and on each StoryHistoryManager change.
   */
  private void addPlayingItems() {
    if (playlist == null || adapter == null || StoryHistoryManager.getInstance().getCurrent() == null || playlist.size() <= 4) {
      return;
    }

    if (StoryHistoryManager.getInstance().getCurrent() != null) {
      if (!playlist.get(0).isHistory) {
        playlist.add(0, StoryHistoryManager.getInstance().getCurrent());
        adapter.notifyItemInserted(0);
      } else {
        adapter.notifyItemChanged(0);
      }
    }
    if (StoryHistoryManager.getInstance().getBackup() != null) {
      if (!playlist.get(1).isHistory) {
        playlist.add(1, StoryHistoryManager.getInstance().getBackup());
        adapter.notifyItemInserted(1);
      } else {
        adapter.notifyItemChanged(1);
      }
    }
  }

  /**
   * Switches to a two-row staggered layout, then turns the empty view into a retry prompt.
   */
  private void showNetError() {
    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
    } else {
      StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL);
      recyclerView.setLayoutManager(staggeredGridLayoutManager);
    }
    tipImage.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    tipText.setVisibility(View.VISIBLE);
    tipText.setText(getString(R.string.tip_net_error_again));

    emptyView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap restores the spinner, removes this listener so repeated taps start only one retry,
        // and reloads.
        tipText.setVisibility(View.GONE);
        tipImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(null);
        loadMore();
      }
    });
  }

  // Rebuilds the player's chapter list from the visible items, skipping songs and hidden items
  private void updatePlaylist(int position) {
    if (position < 0 || position >= playlist.size()) {
      return;
    }
    DuoList<CommonBean> newList = new DuoList<>();
    CommonBean currentBean = PlaybackState.getCurrentChapter();
    CommonBean selectedBean = playlist.get(position);

    // If the tapped item is already the current chapter, the existing list and index are kept.
    if (currentBean == null || currentBean.id != selectedBean.id) {
      int index = -1;
      for (int i = 0; i < playlist.size(); i++) {
        CommonBean bean = playlist.get(i);
        // Songs, hidden rows and nulls never enter the player's list.
        if (bean == null || bean.hidden || bean.type == 4) {
          continue;
        }
        CommonBean validBean = bean;
        if (validBean.isHistory) {
          validBean = copyAsHistory(validBean);
        }

        // index records where the chapter now playing lands in the new list, not the tapped row;
        // if that chapter is absent, mIndex keeps its old value.
        if (currentBean != null && validBean.id == currentBean.id) {
          index = newList.size();
        }

        newList.add(validBean);
      }
      newList.setHasMore(playlist.HasMore());
      PlaybackState.mChapterList = newList;
      if (index != -1 && index >= 0 && index < newList.size()) {
        PlaybackState.mIndex = index;
      }
    }
  }

  private void openSongPlayer() {
    ActionLog.setListenRoot(4);
    Intent intent = new Intent(getActivity(), ListenActivity.class);
    intent.putExtra("is_song", true);
    startActivity(intent);
  }

  private void openListenPlayer(CommonBean bean) {
    ActionLog.setVideoFrom("listen");
    Intent intent = new Intent(getActivity(), ListenActivity.class);
    intent.putExtra("cur_bean", bean.toBundle());
    startActivity(intent);
  }

  /**
   * Running sum of horizontal scroll deltas; drives isScrolledFar.
   */
  private int scrollOffset;
  public boolean isScrolledFar;

  /**
   * Jumps only when scrolled past the threshold, and zeroes the running offset to match.
   */
  public void scrollToTop() {
    if (recyclerView != null && isScrolledFar) {
      recyclerView.scrollToPosition(0);
      scrollOffset = 0;
    }
  }

  @Override
  public void showError() {
    showNetError();
  }

  @Override
  public void onDataLoaded() {

  }

  /**
   * When curPage is 1, ten or fewer items get a five-column vertical grid and more get the two-row
   * horizontal one. History rows go in before the song placeholder, so its index accounts for
   * them.
   */
  @Override
  public void showList() {
    if (playlist.getCurPage() == 1) {
      if (playlist.size() <= 10) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
      } else {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false));
      }
      addPlayingItems();
      addPlaceholderSong();
    }

    adapter.notifyDataSetChanged();
    // loadMoreEnd stops further load-more requests once no pages remain.
    if (playlist.HasMore()) {
      adapter.loadMoreComplete();
    } else {
      adapter.loadMoreEnd();
    }
  }

  @Override
  public void onLoadFailed() {

  }

  @Override
  protected void inflateView(LayoutInflater inflater) {
    rootView = inflater.inflate(R.layout.fragment_listen, null, false);
    // Runs before initData, so playlist exists when the adapter is built.
    initModel();
  }

  /**
   * Order matters: the empty view must exist before the adapter takes it, and the adapter before
   * the recycler view and load-more listener use it; then the first page is requested.
   */
  @Override
  protected void initData() {
    initEmptyView();
    initAdapter();
    initRecyclerView();
    loadMore();
  }

  /**
   * Undoes the registrations made in initModel, so the managers stop calling back into a destroyed
   * fragment.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.detachView();
    }
    if (playerListenerRef != null) {
      StoryHistoryManager.getInstance().removeListener(playerListenerRef);
    }
    if (playerListener != null) {
      MainPlayController.getInstance(getActivity()).removeListener(playerListener);
    }
  }

  /**
   * Reacts to the shared play controller; only prepare and item-switch events affect this screen.
   */
  private class PlayerListener implements PlayerCallbacks.PlayerListener {

    @Override
    public void onPrepared(boolean buffering) {
      if (adapter != null) {
        // Buffering counts as not playing, so the indicator stays still until playback is ready.
        adapter.setPlaying(!buffering);
      }
    }

    @Override
    public void onItemSwitch(boolean userHit, CommonBean item) {

      if (item == null) {
        return;
      }

      // Songs are only logged; other items are also recorded in history, and the rows are rebound
      // to move the indicator.
      PlaybackState.setSelectedBook(item);
      if (item.type == 4) {
        ActionLog.playListenSong(item.id, item.parentId);
      } else {
        StoryHistoryManager.getInstance().updateRecord(item);
        ActionLog.playAudio(item.id, item.parentId);

        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    public void onPlayingPosition(boolean isPlaying, long position) {

    }

    @Override
    public void onCompletion() {

    }

    @Override
    public void onBuffering(boolean isBuffering) {

    }

    @Override
    public void onBufferProgress(boolean isBuffering, long position) {

    }

    @Override
    public void onInfo(CommonBean item, long duration, long elapse, long percent, long elapsePercent, boolean ready, boolean offline) {

    }

    @Override
    public void onError(boolean isError, int what, int extra, int mode) {

    }

    @Override
    public void onSeek(boolean isPlaying, long pos) {

    }

    @Override
    public void onItemPrepared(boolean isPlaying, CommonBean bean) {

    }

    @Override
    public void onDuration(boolean isBuffering, long duration) {

    }
  }

  /**
   * Lets StoryHistoryManager notify the fragment without holding it strongly; each change re-runs
   * addPlayingItems if the fragment still exists.
   */
  public static class WeakFragmentRef implements StoryHistoryManager.Listener {
    private WeakReference<ListenFragment> fragmentRef;

    public WeakFragmentRef(ListenFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onChanged() {
      ListenFragment fragment = fragmentRef.get();
      if (fragment != null) {
        fragment.addPlayingItems();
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
}
