/*
 * Runs the listen screen: a list of stories or songs next to a player panel with cover, title,
 * seek bar and controls, all driving the shared MainPlayController. onCreate reads the intent
 * flags, builds the presenter and adapter, finds the views, and fills the list either from
 * PlaybackState or by paging through AudioListPresenter. It then registers a PlayerCallback. The
 * presenter reports back through the AudioListView methods, which pick the row to play after the
 * first page arrives. PlayerCallback pushes progress, buffer and item changes into the views,
 * while PlaybackState holds the shared chapter list, index and selected book that playback lists
 * are built from.
 */
package com.melnodex.duoduocartoon.business.listen;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.core.app.log.Logger;
import lib.core.ui.view.ListRefresher;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.duoduocartoon.MainPlayController;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.base.BaseActivity;
import com.melnodex.duoduocartoon.business.listen.playlist.AudioListPresenter;
import com.melnodex.duoduocartoon.business.listen.playlist.AudioListView;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.store.StoryHistoryManager;
import com.melnodex.duoduocartoon.utils.FormatUtils;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.PlayerLauncher;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.PlayConfig;
import com.melnodex.video.util.RepeatClickGuard;

import java.util.List;

/** 听一听页面 */
public class ListenActivity extends BaseActivity
    implements SeekBar.OnSeekBarChangeListener, AudioListView {

  private static final String TAG = "ListenActivity";

  private ListenAdapter adapter;
  private RecyclerView recyclerView;
  private AudioListPresenter<ListenActivity> presenter;
  private ImageView coverImage;
  private TextView titleText;
  private LinearLayoutManager layoutManager;
  private SeekBar seekBar;
  private TextView timerText;
  private TextView bufferTimeText;
  private DuoImageView playPauseButton;
  private ImageView nextButton;
  private ImageView prevButton;
  private ImageView collectButton;
  private TextView sectionTitle;

  /**
   * Track length and play position in milliseconds, as formatted by FormatUtils.formatMillis;
   * duration scales both the seek bar and the seek targets.
   */
  private long duration = 0;
  private long position = 0;
  /**
   * Total and current buffer amounts: bufferLength comes from onDuration and bufferPosition from
   * onBufferProgress, and their ratio drives the secondary progress.
   */
  private long bufferLength = 0;
  private long bufferPosition = 0;
  /**
   * Seek bar scale: progress = position * 200 / duration, so 30000 ms of 120000 ms gives 50.
   */
  private final int maxProgress = 200;
  private boolean buffering;
  /**
   * True while the user drags the thumb; it stops updateProgress from moving the bar under the
   * finger.
   */
  private boolean seeking;
  private DuoList<CommonBean> beanList;
  private PlayerCallback playerListener;
  private boolean isStoryCollection = false;
  private boolean isSong = false;
  /**
   * Bean shown and targeted by the collect button; it is first read from the intent, then replaced
   * on each item switch.
   */
  private CommonBean currentBean;

  /**
   * Registered with MainPlayController in bindListeners and removed in onDestroy; it forwards
   * player events into this activity's fields and views.
   */
  private class PlayerCallback implements PlayerCallbacks.PlayerListener {

    @Override
    public void onError(boolean fromUser, int what, int errorType, int values) {}

    @Override
    public void onSeek(boolean fromUser, long duration) {
      ListenActivity.this.duration = duration;
    }

    @Override
    public void onCompletion() {
      resetProgressViews();
    }

    @Override
    public void onInfo(
        CommonBean bean,
        long duration,
        long position,
        long bufferPosition,
        long bufferLength,
        boolean isPlaying,
        boolean hasNext) {
      ListenActivity.this.duration = duration;
      ListenActivity.this.position = position;
      ListenActivity.this.bufferLength = bufferLength;
      showBean(bean);
      setPlayingState(!isPlaying);
    }

    @Override
    public void onBufferProgress(boolean fromUser, long progress) {
      // The total is the bufferLength stored by onDuration, and progress is the buffered amount.
      updateBuffer(bufferLength, progress);
    }

    @Override
    public void onBuffering(boolean fromUser) {}

    @Override
    public void onPrepared(boolean fromUser) {
      setPlayingState(fromUser);
    }

    @Override
    public void onItemPrepared(boolean fromUser, CommonBean bean) {
      // Posted via runOnUiThread so the seek bar and labels are reset on the main thread, whatever
      // thread the callback arrives on.
      runOnUiThread(
          new Runnable() {
            @Override
            public void run() {
              resetProgressViews();
            }
          });
    }

    @Override
    public void onDuration(boolean fromUser, long duration) {
      bufferLength = duration;
    }

    @Override
    public void onItemSwitch(boolean fromUser, CommonBean bean) {
      if (bean == null) {
        return;
      }
      // Marks the new item as selected, resets the elapsed label and repaints the list, so the
      // adapter's highlight moves to the new chapter.
      PlaybackState.setSelectedBook(bean);
      timerText.setText("00:00");
      showBean(bean);
      currentBean = bean;
      // Beans of type 4 are kept out of the story history.
      if (bean.type != 4) {
        StoryHistoryManager.getInstance().updateRecord(bean);
      }
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
      scrollToCurrent();
    }

    @Override
    public void onPlayingPosition(boolean fromUser, long playingPosition) {
      updateProgress(duration, playingPosition);
    }
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Order matters: readIntent sets isSong before the adapter and views read it, the adapter must
    // exist before initViews attaches it, and initContent needs the views for titles and cover.
    setContentView(R.layout.activity_listen);
    readIntent();
    initAdapter();
    initViews();
    initContent();
    bindListeners();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters the callback so the controller stops calling into this destroyed activity's
    // views.
    if (playerListener != null) {
      MainPlayController.getInstance(this).removeListener(playerListener);
    }
    if (null != presenter) {
      presenter.detachView();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  private void bindListeners() {
    findViewById(R.id.listen_back)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                finish();
              }
            });
    seekBar.setOnSeekBarChangeListener(this);
    collectButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            toggleCollect();
          }
        });

    prevButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MainPlayController.getInstance(ListenActivity.this).playPrevious();
          }
        });
    nextButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MainPlayController.getInstance(ListenActivity.this).playNext();
          }
        });
    playPauseButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            MainPlayController.getInstance(ListenActivity.this).togglePlayPause();
          }
        });
    // Registered last, after every view the callback touches has been found.
    playerListener = new PlayerCallback();
    MainPlayController.getInstance(this).addListener(playerListener);
  }

  private void updateProgress(long duration, long position) {
    this.duration = duration;
    // Returns early when the length is unknown or a drag is under way, so position keeps its old
    // value in those cases.
    if (duration <= 0) {
      return;
    }
    if (seeking) {
      return;
    }
    if (null == seekBar) {
      return;
    }
    this.position = position;
    if (duration > 0 && position >= 0) {
      String timer = FormatUtils.formatMillis(position);
      ListRefresher.setText(timerText, timer);
      // Scales into 0..200, e.g. 45000 ms of 180000 ms gives 50.
      int progress = (int) (ListenActivity.this.position * maxProgress / ListenActivity.this.duration);
      seekBar.setProgress(progress);
    } else {
      seekBar.setProgress(0);
    }
  }

  private void updateBuffer(long totalBuffer, long currentBuffer) {
    this.bufferLength = totalBuffer;
    this.bufferPosition = currentBuffer;

    if (totalBuffer > 0 && currentBuffer >= 0) {
      int progress;
      // A full buffer is pinned to maxProgress; otherwise the main bar's scale applies, e.g. 45000
      // of 90000 gives 100.
      if (totalBuffer == currentBuffer) {
        progress = maxProgress;
      } else {
        progress = (int) (currentBuffer * maxProgress / totalBuffer);
      }
      seekBar.setSecondaryProgress(progress);
    } else {
      seekBar.setSecondaryProgress(0);
    }
  }

  private void toggleCollect() {
    // Only beans with a positive id and a type other than 4 can be collected; taps on any other
    // bean do nothing.
    if (null != currentBean
        && currentBean.id > 0
        && currentBean.type != 4) {
      boolean isCollected = BeanListManager.getInstance().isWatched(currentBean.id);
      if (isCollected) {
        BeanListManager.getInstance().removeWatched(currentBean.id);
        Logger.log("取消收藏：" + currentBean.name);
      } else {
        BeanListManager.getInstance().addWatched(currentBean);
        Logger.log("成功收藏故事：" + currentBean.name);
        ActionLog.favoriteAudio(currentBean.id, currentBean.parentId);
      }
      // The icon takes the new state, the inverse of the state read before the change.
      updateCollectIcon(!isCollected);
    }
  }

  private void updateCollectIcon(boolean isCollected) {
    if (isCollected) {
      collectButton.setImageResource(R.drawable.mv_collection_press);
    } else {
      collectButton.setImageResource(R.drawable.mv_collection_normal);
    }
  }

  /**
   * An out-of-range position falls back to the first item. With loadNew false and the selected
   * bean already playing (same id and isHistory), playback is not restarted. Only the shared
   * chapter list and index are synced.
   */
  private void playAt(int position, boolean loadNew) {
    CommonBean playBean = PlaybackState.getSelectedBook();
    if (position < 0 || position >= beanList.size()) {
      position = 0;
    }
    CommonBean selected = null;
    if (beanList != null && beanList.size() > 0) {
      selected = beanList.get(position);
    }
    if (null == selected) {
      return;
    }
    // A fresh start also reports a play event, as a song or a story according to isSong, when the
    // bean has a name.
    if (loadNew) {
      startPlayback(position, selected);
      String selectedBookName = selected.name;
      if (selectedBookName != null) {
        if (isSong) {
          EventReporter.reportListenSongPlay(this, selectedBookName);
        } else {
          EventReporter.reportListenStoryPlay(this, selectedBookName);
        }
      }
    } else if (playBean != null
        && playBean.id == selected.id
        && playBean.isHistory == selected.isHistory) {
      // Rebuilds the shared chapter list without hidden beans and maps position into it; e.g. with
      // row 1 hidden, row 2 becomes index 1. If the selected row is hidden, mIndex keeps its old
      // value.
      DuoList<CommonBean> localList = new DuoList<>();
      int index = -1;
      for (int i = 0; i < beanList.size(); i++) {
        CommonBean bean = beanList.get(i);
        if (bean == null || !bean.hidden) {
          if (i == position) {
            index = localList.size();
          }
          localList.add(bean);
        }
      }
      localList.setHasMore(beanList.HasMore());
      PlaybackState.mChapterList = localList;
      if (index != -1) {
        PlaybackState.mIndex = index;
      }
      scrollToPosition(position);
    } else {
      startPlayback(position, selected);
    }
  }

  private void startPlayback(int selectedIndex, CommonBean selected) {
    // launchIndex is the selected row's place in the filtered list: beanList [A, B hidden, C] with
    // selectedIndex 2 gives localList [A, C] and launchIndex 1. A hidden selection leaves it at
    // -1, and null beans are kept.
    int launchIndex = -1;
    DuoList<CommonBean> localList = new DuoList<>();
    for (int j = 0; j < beanList.size(); j++) {
      CommonBean bean = beanList.get(j);
      if (bean == null || !bean.hidden) {
        if (launchIndex == -1 && j == selectedIndex) {
          launchIndex = localList.size();
        }
        localList.add(bean);
      }
    }
    localList.setHasMore(beanList.HasMore());
    localList.setCurPage(beanList.getCurPage());
    // Paging state is copied across, so the launched list carries the same hasMore and curPage as
    // beanList.
    PlayerLauncher.getInstance(this).play(localList, selected, launchIndex);
    scrollToPosition(selectedIndex);
  }

  private void scrollToCurrent() {
    // The shared index is checked against beanList's size before scrolling; an index out of range
    // leaves the list where it is.
    int index = PlaybackState.mIndex;
    if (index >= 0 && index < beanList.size()) {
      scrollToPosition(index);
    }
  }

  private void scrollToPosition(int position) {
    if (layoutManager != null) {
      // Offset 0 puts the row at the top of the list instead of merely scrolling it into view.
      layoutManager.scrollToPositionWithOffset(position, 0);
    }
  }

  /**
   * Clears both bars and both time labels on completion and when a new item is prepared.
   */
  private void resetProgressViews() {
    if (seekBar != null) {
      seekBar.setProgress(0);
      seekBar.setSecondaryProgress(0);
    }
    ListRefresher.setText(timerText, "00:00");
    ListRefresher.setText(bufferTimeText, "00:00");
  }

  private void sendSeekBroadcast(int position) {
    // Seeks leave as a broadcast rather than a direct controller call; pos is the target in
    // milliseconds, cast to int.
    Intent seekIntent = new Intent("melnodex.child.cartoon.seek");
    seekIntent.putExtra("local", false);
    seekIntent.putExtra("pos", position);
    sendBroadcast(seekIntent);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user moves with a known length update the label. During a drag it shows the thumb's
    // time, e.g. progress 50 of 200 on 120000 ms shows 30000 ms; otherwise it shows the last
    // played position.
    if (duration > 0 && fromUser) {
      long currentTime;
      if (seeking) {
        currentTime = (progress * duration / maxProgress);
        timerText.setText(formatTime(currentTime));
      } else if (position > 0) {
        currentTime = position;
        timerText.setText(formatTime(currentTime));
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    seeking = true;
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Releases repeated within 1000 ms are dropped, but seeking is still cleared below.
    if (RepeatClickGuard.allowClick("onStopTrackingTouch", 1000L)) {
      int progress = seekBar.getProgress();
      int max = seekBar.getSecondaryProgress();
      // A seek is sent only inside the buffered range (progress below the secondary progress), or
      // for a drag to the very end, which seeks to duration. For example, progress 50 of 200 on
      // 120000 ms seeks to 30000.
      if (progress < max) {
        long seekPos = (this.duration * progress / maxProgress);
        if (bufferPosition == bufferLength) {
          sendSeekBroadcast((int) seekPos);
        } else if (!buffering
            && (max - progress) * bufferLength / maxProgress <= PlayConfig.BUFFER_PAUSE_LEN) {
          sendSeekBroadcast((int) seekPos);
        } else if (buffering
            && (max - progress) * bufferLength / maxProgress >= PlayConfig.BUFFER_RESUME_LEN) {
          sendSeekBroadcast((int) seekPos);
        } else {
          sendSeekBroadcast((int) seekPos);
        }
      } else if (progress == maxProgress) {
        sendSeekBroadcast((int) this.duration);
      }
    }
    // Cleared on every release so updateProgress moves the bar again.
    seeking = false;
  }

  @Override
  public void onDataLoaded() {}

  @Override
  public void onLoadFailed() {
    // Page 0 means the first load failed, so the shared list is shown as hot stories instead;
    // later failures only mark load-more as failed.
    if (beanList.getCurPage() == 0) {
      showHotStories();
    } else {
      adapter.loadMoreFail();
    }
  }

  @Override
  public void onAlbumFailed() {}

  public void setPlayingState(boolean playing) {
    if (playing) {
      playPauseButton.setStatusImage("listen_pause");
    } else {
      playPauseButton.setStatusImage("listen_play");
    }
  }

  private void initAdapter() {
    // The presenter fills beanList, and the adapter is built on that same list object, so
    // notifyDataSetChanged is enough after a load.
    presenter = new AudioListPresenter<>();
    presenter.attachView(this);
    beanList = new DuoList<>();
    beanList.setCurPage(0);
    beanList.setHasMore(true);
    adapter = new ListenAdapter(R.layout.activity_listen_item, beanList, isSong);
    adapter.setEnableLoadMore(true);
    adapter.setOnItemChildClickListener(
        new BaseQuickAdapter.OnItemChildClickListener() {
          @Override
          public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
              case R.id.listen_act_item_layout:
                // A tapped row always starts playback anew, even if it is already playing.
                playAt(position, true);
                break;
              default:
                break;
            }
          }
        });
  }

  /**
   * Finds the row for the bean passed in the intent. With a nonzero albumId a matching id is
   * enough; otherwise id and isHistory must both match. If nothing matches, the first row is
   * started. With no intent bean, the first row is only synced if it is already playing, otherwise
   * started.
   */
  private void selectCurrentItem() {
    if (null == currentBean) {
      if (beanList.size() > 0) {
        playAt(0, false);
      }
      return;
    }
    CommonBean temp;
    for (int i = 0; i < beanList.size(); i++) {
      temp = beanList.get(i);
      if (null != temp) {
        if ((currentBean.parentId != 0 && currentBean.id == temp.id)
            || (currentBean.id == temp.id && currentBean.isHistory == temp.isHistory)) {
          playAt(i, false);
          return;
        }
      }
    }
    if (beanList.size() > 0) {
      playAt(0, true);
    }
  }

  /**
   * Stores the visible songs as the shared chapter list with their paging state, then starts the
   * first song.
   */
  private void saveChapterList() {
    DuoList<CommonBean> localList = new DuoList<>();
    for (int i = 0; i < beanList.size(); i++) {
      CommonBean bean = beanList.get(i);
      if (bean == null || !bean.hidden) {
        localList.add(bean);
      }
    }
    localList.setHasMore(beanList.HasMore());
    localList.setCurPage(beanList.getCurPage());
    PlaybackState.mChapterList = localList;
    playAt(0, true);
  }

  @Override
  public void onLoadSuccess() {
    onPageLoaded();
  }

  public void onLoadMoreFailed() {
    adapter.loadMoreFail();
  }

  @Override
  public void onAlbumSuccess() {
    onPageLoaded();
  }

  private void onPageLoaded() {
    // Tells the adapter whether more pages exist; loadMoreEnd(true) also hides the load-more
    // footer.
    if (beanList.HasMore()) {
      adapter.loadMoreComplete();
    } else {
      adapter.loadMoreEnd(true);
    }
    adapter.notifyDataSetChanged();
    // A row is picked only when the current page is 1, so later pages just extend the list: songs
    // start from the first, stories look for the intent bean.
    if (beanList.getCurPage() == 1) {
      if (isSong) {
        saveChapterList();
      } else {
        selectCurrentItem();
      }
    }
  }

  private void initContent() {
    if (isSong) {
      sectionTitle.setText("多多儿歌");
      ImageLoader2.getInstance().loadResource(coverImage, R.drawable.listen_song_cover);
      CommonBean bean = PlaybackState.getCurrentChapter();
      // When a type-4 chapter is current and the shared list is a DuoList, that list and its
      // paging state are reused without a reload; otherwise songs are paged in from the start.
      if (bean != null
          && bean.type == 4
          && PlaybackState.mChapterList != null
          && (PlaybackState.mChapterList instanceof DuoList)) {
        DuoList<CommonBean> list = (DuoList<CommonBean>) PlaybackState.mChapterList;
        beanList.addAll(list);
        beanList.setCurPage(list.getCurPage());
        beanList.setHasMore(list.HasMore());
        adapter.notifyDataSetChanged();
        scrollToCurrent();
      } else {
        loadMoreSongs();
      }
    } else {
      // For stories, a bean with a parent pages through that album under its parentName, a bean
      // without one shows the shared list as hot stories, and the collection flag shows it as
      // favorites.
      if (!isStoryCollection) {
        if (currentBean != null && currentBean.parentId != 0) {
          sectionTitle.setText(currentBean.parentName);
          loadMoreStories();
        } else {
          showHotStories();
        }
      } else {
        showFavorites();
      }
    }
  }

  private void loadMoreStories() {
    // Once beanList reports no more pages, further load-more requests do nothing.
    if (beanList.HasMore()) {
      presenter.loadAlbumPage(beanList, currentBean.parentId);
    }
  }

  private void loadMoreSongs() {
    if (beanList.HasMore()) {
      presenter.loadNextPage(beanList);
    }
  }

  private void initViews() {
    recyclerView = (RecyclerView) findViewById(R.id.listen_recycler_view);
    coverImage = (ImageView) findViewById(R.id.listen_img);
    seekBar = (SeekBar) findViewById(R.id.listen_seek);
    titleText = (TextView) findViewById(R.id.listen_current_play_title);
    timerText = (TextView) findViewById(R.id.listen_timer);
    playPauseButton = (DuoImageView) findViewById(R.id.listen_play_pause);
    nextButton = (ImageView) findViewById(R.id.listen_play_next);
    prevButton = (ImageView) findViewById(R.id.listen_play_pre);
    collectButton = (ImageView) findViewById(R.id.listen_collection);
    if (isSong) {
      collectButton.setVisibility(View.GONE);
    } else {
      collectButton.setVisibility(View.VISIBLE);
    }
    sectionTitle = (TextView) findViewById(R.id.listen_title);
    bufferTimeText = (TextView) findViewById(R.id.listen_total_buffer);
    // 设置 title layout 的宽度占屏幕宽度的一半
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    RelativeLayout rl = (RelativeLayout) findViewById(R.id.listen_current_play_layout);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
    params.width = dm.widthPixels / 2;
    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    rl.setLayoutParams(params);

    recyclerView.setAdapter(adapter);
    recyclerView.setItemAnimator(null);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    adapter.setOnLoadMoreListener(
        new BaseQuickAdapter.RequestLoadMoreListener() {
          @Override
          public void onLoadMoreRequested() {
            // Load-more follows the source initContent chose: song pages, or the album of
            // currentBean's parent.
            if (isSong) {
              loadMoreSongs();
            } else {
              loadMoreStories();
            }
          }
        },
        recyclerView);
  }

  /**
   * Shows PlaybackState's chapter list as a single page with load-more off, then picks a row; with
   * no shared list the screen stays empty.
   */
  private void showHotStories() {
    sectionTitle.setText("热门故事");
    List<CommonBean> list = PlaybackState.mChapterList;
    if (list != null) {
      beanList.addAll(list);
      beanList.setHasMore(false);
      adapter.setEnableLoadMore(false);
      adapter.notifyDataSetChanged();
      selectCurrentItem();
    }
  }

  /**
   * Same as showHotStories, but titled as favorites.
   */
  private void showFavorites() {
    sectionTitle.setText("喜欢的故事");
    List<CommonBean> list = PlaybackState.mChapterList;
    if (list != null) {
      beanList.addAll(list);
      beanList.setHasMore(false);
      adapter.setEnableLoadMore(false);
      adapter.notifyDataSetChanged();
      selectCurrentItem();
    }
  }

  private void readIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getBundleExtra("cur_bean");
      isStoryCollection = intent.getBooleanExtra("story_collection", false);
      isSong = intent.getBooleanExtra("is_song", false);
      // currentBean is built from the cur_bean bundle; without an intent, all flags keep their
      // defaults.
      currentBean = CommonBean.fromBundle(bundle);
    }
  }

  private String formatTime(long millis) {
    return FormatUtils.formatMillis(millis);
  }

  private void showBean(CommonBean cartoonItem) {
    if (cartoonItem != null) {
      titleText.setText(cartoonItem.name);
      // The total label comes from the bean's duration via formatSeconds, while the elapsed label
      // works in milliseconds.
      String time = FormatUtils.formatSeconds(cartoonItem.duration);
      ListRefresher.setText(bufferTimeText, time);
      // Songs keep the fixed cover set in initContent.
      if (!isSong && cartoonItem.pic != null) {
        ImageLoader2.getInstance()
            .loadImageWithOptions(
                coverImage,
                cartoonItem.pic,
                ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 10));
      }
      // The collect icon follows the stored state of each bean shown.
      boolean isCollected =
          BeanListManager.getInstance().isWatched(cartoonItem.id);
      updateCollectIcon(isCollected);
    }
  }
}
