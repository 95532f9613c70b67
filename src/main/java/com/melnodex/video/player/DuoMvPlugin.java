/*
 * Drives the overlay around an Android video surface: a title bar, play controls, a seek bar, a
 * paged playlist, a splash/ad view, an end page and a grid of recommended-album thumbnails. The
 * player side talks to it through the PlayerView methods (setStatus, setSeekPosition, setVolume,
 * attachPlayer and others), and it calls back into a PlayerController for layout, show/hide and
 * playback changes. Showing the controls shrinks the video into a box measured from a placeholder
 * view, and hiding them expands it again; toggleLayout animates between the two. Playlist pages
 * are fetched over the network and appended both to the PlaybackManager list and to the adapter.
 * Two Countdown timers share the UI state: one hides idle controls and one plays the next item
 * from the end page.
 */
package com.melnodex.video.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.core.base.util.ToastUtils;
import base.core.common.callback.AdCallback;
import lib.core.common.util.Countdown;
import lib.common.core.text.StringUtils;
import lib.core.ui.view.ListRefresher;
import lib.core.ui.list.ScrollWrapper;
import lib.core.ui.list.ViewFinder;

import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.adconfig.DownloadCache;
import com.melnodex.duoduocartoon.adconfig.VideoLockConfig;
import com.melnodex.duoduocartoon.business.TimerEndActivity;
import com.melnodex.duoduocartoon.download.ui.DownloadDialog;
import com.melnodex.duoduocartoon.event.TypedItems;
import com.melnodex.duoduocartoon.store.BeanListManager;
import com.melnodex.duoduocartoon.store.RecentListManager;
import com.melnodex.duoduocartoon.utils.AppUtils;
import com.melnodex.duoduocartoon.utils.XmlUtils;
import com.melnodex.duoduocartoon.utils.image.ImageLoader2;
import com.melnodex.duoduocartoon.widget.JumpAppDialog;
import com.melnodex.duoduocartoon.widget.JumpCountdownDialog;
import com.melnodex.ui.widget.CircleImageView;
import com.melnodex.ui.widget.DuoImageView;
import com.melnodex.ui.widget.VerticalSeekBar;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.DuoList;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.parser.CommonBeanParser;
import com.melnodex.video.data.parser.JsonListParser;
import com.melnodex.video.list.adapter.ListAdapter;
import com.melnodex.video.message.MainThreadPoster;
import com.melnodex.video.message.ObserverKey;
import com.melnodex.video.http.HttpResponse;
import com.melnodex.video.request.ApiUrls;
import com.melnodex.video.request.RequestFactory;
import com.melnodex.video.request.RequestParams;
import com.melnodex.video.request.ResponseCallbacks;
import com.melnodex.video.observer.PlayObserver;
import com.melnodex.video.stats.ActionLog;
import com.melnodex.video.stats.EventReporter;
import com.melnodex.video.util.DensityUtils;
import com.melnodex.video.util.DownloadPolicy;
import com.melnodex.video.util.RepeatClickGuard;
import com.melnodex.duoduocartoon.utils.FormatUtils;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.playlist.PlayerStatus;
import com.melnodex.video.ui.activity.VideoPlayActivity;
import com.melnodex.video.ui.view.VideoSplashAdView;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Gets its views from initViews and registers with MainThreadPoster and EventBus in the
 * constructor; onDestroy undoes both registrations.
 */
public class DuoMvPlugin implements PlayerView, View.OnClickListener {
    private static final String AD_DURATION_SHORT_KEY = "ad_duration_short_v2";
    private static final String AD_DURATION_LONG_KEY = "ad_duration_long_v2";

    private Activity activity;
    private RelativeLayout rootView = null;
    private RelativeLayout controlsLayout = null;
    /**
     * Last state passed to setPageState: 1 shows the splash, 2 is playing, 5 shows the buffering
     * text, and the literal 6 shows the end/error page and may start the auto-next countdown.
     */
    private int pageState = PAGE_STATE_0;
    /**
     * 0 means the controls are hidden and the video is at its full layout, 1 means the controls
     * are shown and the video is shrunk into the zoom box, and 2 is set while the toggle animation
     * runs so that further toggles return early.
     */
    private int uiState = 0;
    /**
     * The active splash view, or null while the current item is a downloaded one; loadingAdView
     * always keeps the inflated view so setCurrent can put it back.
     */
    private VideoSplashAdView splashAdView = null;
    private VideoSplashAdView loadingAdView = null;
    private View infoLayout = null;
    /**
     * Set on PLAYING and cleared by resetState and COMPLETED; until it is set the gesture handler
     * ignores scrolls.
     */
    private boolean hasStarted = false;
    /**
     * Set on PLAYING or ADSHOW; taps toggle the layout only after this.
     */
    private boolean hasPlayed = false;
    /**
     * Gates the auto-next countdown on the end page; the retry button clears it and resetState
     * sets it again.
     */
    private boolean autoPlay = true;
    private ImageView youkuLogo = null;
    private TextView adCountText = null;
    /**
     * Becomes true once the user accepts the no-Wi-Fi dialog, so later "load all" taps on mobile
     * data skip the dialog.
     */
    private boolean allowMobileData = false;
    private VideoPlayer player;
    private GestureDetector gestureDetector;
    private PlaylistAdapter playlistAdapter;
    private DuoImageView playModeButton;
    private DuoImageView playButton;
    /**
     * Read from the intent extra "local"; while true, the first fetched page replaces the playlist
     * instead of being appended.
     */
    private boolean isLocal;
    private TextView loadAllText;
    /**
     * While true, onClick ignores every view except the lock button, and setControlsVisible keeps
     * the lock button visible.
     */
    private boolean isScreenLocked;
    private ImageView lockButton;
    private LinearLayout loadAllLayout;
    private VerticalSeekBar volumeBar;
    private LinearLayout recLayout;
    private View endPageView = null;
    private ListView playlistView;
    private TextView titleText = null;
    private View loadMoreView;
    private ProgressBar loadMoreProgress;
    private TextView loadMoreText;
    /**
     * Paging state (has-more flag, current page) for playlist requests; appendPlaylistPage
     * replaces it with each parsed response.
     */
    private DuoList<CommonBean> dataList;
    /**
     * Set from the result of player.seekTo; setSeekPosition ignores updates while it is set, and
     * onSeekComplete, PLAYING and page state 2 clear it.
     */
    private boolean isSeekPending = false;
    private View titleLayout;
    private View controlLayout;
    private TextView timeText;
    private SeekBar progressBar;
    private DuoImageView nextButton;
    private TextView bufferingText;
    private ImageView downloadButton;
    private ImageView collectionButton;
    private TextView nextTipText;
    /**
     * Ticks once a second on the end page; stopped by any other page state, by retry, by
     * onPagePause and by onDestroy.
     */
    private Countdown autoNextTimer;
    private int autoNextCountdown;
    /**
     * Computed in calcZoomLayout and passed to the controller's setLayout together with
     * sizeCalcView.
     */
    private float zoomScale;
    private float translateX;
    private float translateY;
    /**
     * Placeholder view whose window position and size define the box the video shrinks into.
     */
    private View sizeCalcView;
    private PlayerController playerCallback;
    private PlayerStatus playState;
    private ImageView placeholderIcon;
    private ProgressBar placeholderProgress;
    /**
     * Measured height of a playlist row's title, reported by the adapter; getListOffset uses it.
     */
    private int itemHeight;
    private TextView placeholderText;
    private float scrollStartY;
    private float scrollStartX;
    /**
     * Last position in milliseconds accepted by setSeekPosition; formatSeekText measures seeks
     * from it.
     */
    private int currentPosition = 0;
    /**
     * Cached duration in milliseconds; getDuration asks the player again while it is 0 or less.
     */
    private int duration = 0;
    private int lastSeekMark = 0;
    private int spareCounter = 0;
    private boolean spareFlag = false;
    /**
     * Allows only one playlist request at a time; setControlsEnabled also writes it, and
     * selectRecommend refuses to act while it is set.
     */
    private boolean loading;
    /**
     * Current drag mode: 1 idle, 2 seek, 3 volume, matching the GestureHandler constants.
     */
    private int gestureMode = 1;
    private int volumeLevel = 0;
    /**
     * Seek offset built by a horizontal drag, one second per 10 px; applySeekDelta applies it when
     * the finger lifts.
     */
    private int seekDeltaSeconds = 0;
    /**
     * Becomes true on the first PLAYING or ADSHOW; horizontal drags enter seek mode only after
     * that.
     */
    private boolean canSeek = false;
    private boolean hasShownHint = false;
    /**
     * Feeds every event on the control layout to the gesture detector and applies a pending drag
     * seek on up or cancel. Returning true consumes the event, so the view keeps receiving the
     * move and up events of the gesture.
     */
    private View.OnTouchListener controlTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    applySeekDelta();
                    break;
            }
            return true;
        }
    };

    /**
     * Builds "mm:ss | mm:ss" for a seek of seekSeconds from currentPosition, with the target
     * clamped to 0..duration. Example: at 60000 ms with a 30 s seek and a 120000 ms total, the
     * target is 90000 ms and the text is "01:30 | 02:00". Minutes are not wrapped at 60, so 75
     * minutes prints as "75".
     */
    protected String formatSeekText(int seekSeconds) {
        int current = this.currentPosition;
        int total = getDuration();
        int targetMs = current + seekSeconds * 1000;
        if (targetMs > total) {
            targetMs = total;
        } else if (targetMs < 0) {
            targetMs = 0;
        }
        int seconds = targetMs / 1000 % 60;
        int minutes = targetMs / (60 * 1000);
        int totalSeconds = total / 1000 % 60;
        int totalMinutes = total / (60 * 1000);
        return String.format(Locale.getDefault(), "%02d:%02d | %02d:%02d", minutes, seconds, totalMinutes, totalSeconds);
    }

    /**
     * Attached to the progress bar. Dragging only records a position; the seek itself happens once
     * in onStopTrackingTouch.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Holding the duration as a float keeps progress * total in floating point instead of
            // int arithmetic.
            float total = getDuration();
            if (total <= 0) {
                return;
            }
            if (fromUser) {
                if (isSeeking) {
                    // Converts bar units to milliseconds: progress / max of the duration.
                    seekPosition = (int) (progress * total / seekBar.getMax());
                } else if (seekPosition > 0) {
                    seekPosition = progress;
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Setting isSeeking stops setSeekPosition from moving the thumb under the finger, and
            // stopping the hide timer keeps the controls up during the drag.
            isSeeking = true;
            cancelHideTimer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Stop events within 500 ms of an accepted one are dropped; isSeeking is still cleared
            // below either way.
            if (RepeatClickGuard.allowClick("MainPlayUIController-onStopTrackingTouch", 500L)) {
                float total = getDuration();
                // Example: progress 500 on a bar with max 1000 and a 120000 ms duration gives a
                // target of 60000 ms.
                int target = (int) (seekBar.getProgress() * total / seekBar.getMax());
                timeText.setText(String.format("%s/%s", FormatUtils.formatMillis(target), FormatUtils.formatMillis((int) total)));
                if (player != null) {
                    // isSeekPending holds back setSeekPosition until onSeekComplete, or until
                    // playing state clears it, so stale positions don't move the bar.
                    isSeekPending = player.seekTo(target);
                }
            }
            // Cleared after the guard so position updates resume, and the hide timer is restarted.
            isSeeking = false;
            scheduleHideControls();
        }
    };
    private int seekPosition = 0;
    private boolean isSeeking = false;
    private SeekBar.OnSeekBarChangeListener seekStartListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
    /**
     * Attached under OBSERVER_PLAY in the constructor and detached in onDestroy; only a true flag
     * is forwarded.
     */
    private PlayObserver playObserver = new PlayObserver() {
        @Override
        public void onPlayChanged(final boolean isHeadSet) {
            if (isHeadSet) {
                onPlaybackChanged();
            }
        }
    };
    /**
     * Tens-of-percent bucket (0..10) last seen by setSeekPosition; entering bucket 5 records the
     * current item as recently watched.
     */
    private int lastPercent = 0;
    /**
     * Created on the first scheduleHideControls call and reused afterwards.
     */
    private Countdown hideTimer = null;
    /**
     * The zoomed* margins give the shrunk-video box as left/top/right/bottom margins; zoomedLeft
     * == 0 tells toggleLayout and hideControls that calcZoomLayout has not run yet.
     */
    private int centerOffset = 0;
    private int zoomedLeft = 0;
    private int zoomedRight = 0;
    private int zoomedTop = 0;
    private int zoomedBottom = 0;
    private double zoomRatio = 1.0;
    /**
     * True until the first PLAYING status; while set, applyLayoutProgress does nothing, so the
     * video keeps its default layout during prepare and splash.
     */
    private boolean isIdle = true;
    /**
     * One-shot flag: the first measured row height scrolls the playlist to the current item.
     */
    private boolean needsScrollToCurrent = true;

    /**
     * Views are built only when both activity and controller are given. setPageState below reads
     * views created by initViews.
     */
    public DuoMvPlugin(Activity activity, PlayerController activityCallback) {
        this.activity = activity;
        this.playerCallback = activityCallback;
        if (this.activity != null && playerCallback != null) {
            initViews();
        }
        MainThreadPoster.getInstance().attach(ObserverKey.OBSERVER_PLAY, playObserver);
        setPageState(PAGE_STATE_1);
        // Needed for onTimerMinutes to receive events; onDestroy must unregister to match.
        EventBus.getDefault().register(this);
    }

    /**
     * Switches between controls shown (uiState 1) and hidden (uiState 0). It does nothing while an
     * animation runs (uiState 2) or before a video view exists, and it measures the zoom box on
     * first use.
     */
    private void toggleLayout() {
        if (uiState == LEVEL_2) {
            return;
        }

        if (player == null) {
            return;
        }

        if (player.getVideoView() == null) {
            return;
        }

        if (zoomedLeft == 0) {
            calcZoomLayout();
        }

        if (playerCallback == null) {
            return;
        }

        // The controller is told the target layout before any view moves; the second argument is
        // true when going from hidden to shown.
        playerCallback.setLayout(true, uiState == LEVEL_0, zoomScale, sizeCalcView);

        // A prepared player gets the 400 ms animation. Otherwise the branch below jumps straight
        // to the end layout.
        if (player.isPrepared() && Build.VERSION.SDK_INT >= 11) {
            if (uiState == LEVEL_1) {
                setControlsVisible(false);
                // 100 down to 1 runs progress from 1.0 to 0.01, expanding the video back out;
                // uiState becomes 0 only when the animation ends.
                animateLayout(100, 1, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        uiState = 0;
                        notifyPlayerHidden();
                    }
                });
            } else {
                // 1 up to 100 runs progress from 0.01 to 1.0, shrinking the video into the box;
                // the controls appear and the list scrolls to the current item at the end.
                animateLayout(1, 100, 400, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setControlsVisible(true);
                        playlistView.setSelectionFromTop(PlaybackManager.getInstance().getCurrentPosition(), getListOffset());
                        uiState = 1;
                        scheduleHideControls();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        notifyPlaybackStarted();
                    }
                });
            }
            // Marks the animation as running after the animators start, so taps return early at
            // the top until onAnimationEnd sets 0 or 1.
            uiState = LEVEL_2;
            return;
        }

        // Immediate path for a player that is not yet prepared, with the same end states as the
        // animated one.
        if (uiState == LEVEL_1) {
            setControlsVisible(false);
            setLayoutProgress(LEVEL_0);
            uiState = 0;
            notifyPlayerHidden();
        } else {
            setControlsVisible(true);
            setLayoutProgress(LEVEL_1);
            uiState = 1;
            scheduleHideControls();
            notifyPlaybackStarted();
        }

    }

    /**
     * Measures the placeholder after layout and derives the scale, the margins of the shrunk video
     * and the translation. The results are stored in fields that the layout methods read later.
     */
    private void calcZoomLayout() {
        sizeCalcView = rootView.findViewById(R.id.layout_for_cal_size);
        int[] loc = new int[2];
        sizeCalcView.getLocationInWindow(loc);
        int calcWidth = sizeCalcView.getWidth();
        int calcHeight = sizeCalcView.getHeight();
        int screenW = DensityUtils.getScreenWidth();

        int videoWidth = DuoVideoLib.WIDTH;
        // Takes the smaller of the width ratio to the screen and the height ratio to
        // DuoVideoLib.WIDTH, so the scaled video fits both ways. Example: 540 wide on a 1080
        // screen and 400 high against 600 gives min(0.5, 0.667) = 0.5.
        zoomRatio = Math.min(calcWidth * 1.0 / screenW, calcHeight * 1.0 / videoWidth);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controlsLayout.getLayoutParams();

        int offset = lp.topMargin;
        int offsetLeft = lp.leftMargin;
        int height = calcHeight + lp.topMargin + lp.bottomMargin;
        int width = calcWidth + lp.leftMargin + lp.rightMargin;
        // Centres the scaled video inside the placeholder plus its margins, and gives the control
        // layout the same margins so the controls frame the shrunk video.
        int zoomHMargin = (int) ((width - screenW * zoomRatio) / 2);
        int zoomVMargin = (int) ((height - videoWidth * zoomRatio) / 2);
        lp.setMargins(zoomHMargin, zoomVMargin, zoomHMargin, zoomVMargin);
        controlsLayout.setLayoutParams(lp);

        // Window-based left and top margins of the zoom box, corrected by the margins the layout
        // had before they were replaced above.
        zoomedLeft = loc[0] + (zoomHMargin - offsetLeft);

        zoomedTop = zoomVMargin + loc[1] - offset;

        zoomedTop -= (DuoVideoLib.WIDTH - videoWidth) / 2;

        // Right and bottom are whatever is left, so left + right equals screenW * (1 - zoomRatio),
        // truncated.
        zoomedRight = (int) ((screenW * (1 - zoomRatio))) - zoomedLeft;
        zoomedBottom = (int) ((videoWidth * (1 - zoomRatio))) - zoomedTop;

        centerOffset = (DuoVideoLib.WIDTH - videoWidth) / 2;

        // Both candidates work out to about zoomRatio and differ only by integer truncation; the
        // player's vertical margin decides which one is used.
        float scale2 = 1 - (zoomedLeft + zoomedRight) / (float) screenW;
        float scale1 = 1 - (zoomedTop + zoomedBottom) / (float) videoWidth;

        if (player != null) {
            zoomScale = player.getVerticalMargin() == 0 ? scale1 : scale2;
        } else {
            zoomScale = scale1;
        }

        // Views scale about their centre, so the translation moves the scaled view's corner onto
        // the zoom box corner by taking half the shrinkage off the box offset.
        translateX = zoomedLeft - (screenW - zoomScale * screenW) / 2;
        translateY = zoomedTop - (videoWidth - zoomScale * videoWidth) / 2;

    }

    /**
     * Handles a tap on a recommended album: it reports the click, passes the index to the
     * controller's setOrientation and gives only the tapped thumbnail a 3 dp border. While a page
     * is loading it just shows a toast.
     */
    private void selectRecommend(int position, CircleImageView[] itemImage) {
        if (loading) {
            ToastUtils.show(getStringRes(R.string.tip_loading_please_wait));
            return;
        }

        cancelHideTimer();
        CommonBean bean = PlaybackManager.getInstance().getBeanAt(position);
        if (bean != null) {
            EventReporter.reportRecAlbumClick(activity, bean.name);
        }
        if (playerCallback != null) {
            playerCallback.setOrientation(position);
        }

        // 在这里判断点击的是哪一个，然后给相应的View设置高亮效果
        for (int i = 0; i < itemImage.length; i++) {
            if (position == i) {
                itemImage[i].setBorderWidth(DensityUtils.dpToPx(activity, 3.0f));
            } else {
                itemImage[i].setBorderWidth(DensityUtils.dpToPx(activity, 0.0f));
            }
        }
    }

    /**
     * Shows the pressed or normal collection icon depending on whether the activity's videoId is a
     * favorite.
     */
    private void updateCollectionIcon() {
        if (BeanListManager.getInstance().isFavorite(((VideoPlayActivity) activity).videoId)) {
            collectionButton.setImageResource(R.drawable.mv_collection_press);
        } else {
            collectionButton.setImageResource(R.drawable.mv_collection_normal);
        }
    }

    /**
     * The footer shows a spinner and "loading" while the list has more pages, and "no more data"
     * otherwise.
     */
    private void updateLoadMoreState() {
        if (dataList.HasMore()) {
            loadMoreProgress.setVisibility(View.VISIBLE);
            loadMoreText.setText(getStringRes(com.chad.library.R.string.loading));
        } else {
            loadMoreProgress.setVisibility(View.GONE);
            loadMoreText.setText(getStringRes(R.string.no_more_data));
        }
    }

    /**
     * Non-animated form: it always reports the end points (1.0 and ≤0.01) to the controller.
     */
    private void setLayoutProgress(double progress) {
        applyLayoutProgress(progress, false);
    }

    /**
     * Moves the video view and the info layout between the full layout (progress 0) and the zoom
     * box (progress 1) by interpolating margins. When flag is true, which is the animation's first
     * frame, the controller is not notified. The method does nothing while idle or without a
     * player, video view or controller.
     */
    private void applyLayoutProgress(double progress, boolean flag) {
        if (player == null) {
            return;
        }
        if (isIdle) {
            return;
        }
        View playSurface = player.getVideoView();
        if (playSurface == null) {
            return;
        }
        if (playerCallback == null) {
            return;
        }
        // The controller hears only the end points: exactly 1.0 means shrunk, and ≤0.01 covers the
        // animation's lowest step of 1/100.
        if (!flag) {
            if (progress == 1.0) {
                playerCallback.setLayout(false, true, zoomScale, sizeCalcView);
            } else if (progress <= 0.01) {
                playerCallback.setLayout(false, false, zoomScale, sizeCalcView);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int verticalMargin = player.getVerticalMargin();
        int horizontalMargin = player.getHorizontalMargin();
        // The player's own letterbox margins shrink toward margin * zoomRatio. Example: a 100 px
        // margin with ratio 0.5 is 100 at progress 0 and 50 at progress 1.
        double spaceV = verticalMargin * (1 - progress + progress * zoomRatio);
        double spaceH = horizontalMargin * (1 - progress + progress * zoomRatio);
        params.setMargins((int) (progress * zoomedLeft + spaceH), (int) (progress * zoomedTop + spaceV), (int) (progress * zoomedRight + spaceH), (int) (progress * zoomedBottom + spaceV));
        playSurface.setLayoutParams(params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The info layout takes the same box without the letterbox margins.
        params.setMargins((int) (progress * zoomedLeft), (int) (progress * zoomedTop), (int) (progress * zoomedRight), (int) (progress * zoomedBottom));
        infoLayout.setLayoutParams(params);
    }

    @Override
    public boolean isLocked() {
        return isScreenLocked;
    }

    private void applyTransform(double progress) {
        if (player == null)
            return;
        View root = player.getVideoView();
        if (root == null) {
            return;
        }

        float scale = (float) ((zoomScale - 1) * progress + 1);
        float tx = (float) (translateX * progress);
        float ty = (float) (translateY * progress);
        infoLayout.setTranslationX(tx);
        infoLayout.setTranslationY(ty);
        infoLayout.setScaleX(scale);
        infoLayout.setScaleY(scale);
        root.setTranslationX(tx);
        root.setTranslationY(ty);
        root.setScaleX(scale);
        root.setScaleY(scale);
    }

    @SuppressLint("NewApi")
    private void animateLayout(int from, int to, int duration, AnimatorListenerAdapter listener) {
        // Animates integers rather than floats; progress is value / max, so given 1 and 100 both
        // directions run between 0.01 and 1.0.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(duration);
        final int max = Math.max(from, to);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                double progress = value * 1.0 / max;
                // value == from is true only on the starting frame, which suppresses the
                // controller notification there.
                applyLayoutProgress(progress, value == from);
            }
        });

        anim.addListener(listener);
        anim.start();
    }

    /**
     * Adds or removes the activity's video from favorites, updates the icon and shows a toast, and
     * logs an action for the current item when adding. The whole favorites list is then saved, and
     * a save failure is only printed.
     */
    private void toggleCollection() {
        if (BeanListManager.getInstance().isFavorite(((VideoPlayActivity) activity).videoId)) {
            BeanListManager.getInstance().removeFavorite(((VideoPlayActivity) activity).videoId);
            collectionButton.setImageResource(R.drawable.mv_collection_normal);
            ToastUtils.show(getStringRes(R.string.tip_cancel_download) + ((VideoPlayActivity) activity).videoName);
        } else {
            BeanListManager.getInstance().addFavorite(((VideoPlayActivity) activity).videoId, ((VideoPlayActivity) activity).videoName, ((VideoPlayActivity) activity).picUrl, null);
            collectionButton.setImageResource(R.drawable.mv_collection_press);
            ToastUtils.show(getStringRes(R.string.tip_collection_success) + ((VideoPlayActivity) activity).videoName);
            CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
            if (bean != null) {
                ActionLog.favoriteVideo(bean.id, ((VideoPlayActivity) activity).videoId, bean.sourceType.getCode());
            }
        }
        try {
            XmlUtils.saveList(BeanListManager.getInstance().getFavorites(), 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response's "list" into a new DuoList that replaces dataList and its paging state,
     * then refreshes the footer. The PlaybackManager list is changed in place, and the adapter is
     * kept in step. An empty or missing page changes neither list.
     */
    private void appendPlaylistPage(JSONObject response) {
        JsonListParser<CommonBean> parser = new JsonListParser<>();
        dataList = parser.parse(response, "list", CommonBeanParser.getInstance(), null, null);
        updateLoadMoreState();
        ArrayList<CommonBean> playlist = PlaybackManager.getInstance().getCurrentItem();
        if (playlist != null && dataList != null && dataList.size() != 0 && playlistAdapter != null) {
            // The first page fetched for a local playlist replaces the local items and hides "load
            // all"; clearing isLocal makes every later page append.
            if (isLocal) {
                isLocal = false;
                loadAllText.setVisibility(View.GONE);

                playlist.clear();
                playlist.addAll(dataList);
                playlistAdapter.setList(playlist);
            } else {
                playlist.addAll(dataList);
                playlistAdapter.addList(dataList);
            }
        }
    }

    /**
     * While the screen is locked only the lock button responds; the main layout toggles the
     * controls only after playback has started.
     */
    @Override
    public void onClick(View view) {
        if (isScreenLocked && view.getId() != R.id.video_lock_op) {
            return;
        }
        switch (view.getId()) {
            case R.id.mv_btnreturn:
                if (playerCallback != null) {
                    playerCallback.destroy();
                }
                break;
            case R.id.video_lock_op:
                toggleLock();
                break;
            case R.id.mv_btnplay:
                togglePlayPause();
                break;
            case R.id.btn_retryplay:
                // Retry cancels the auto-next countdown and blocks it from restarting (autoPlay
                // false), stops the hide timer and asks the player to retry.
                nextTipText.setVisibility(View.INVISIBLE);
                autoPlay = false;
                if (autoNextTimer != null)
                    autoNextTimer.stop();
                cancelHideTimer();
                if (player != null) {
                    player.retryPlay();
                }
                break;
            case R.id.mv_btnnext:
                playNextVideo(true);
                break;
            case R.id.mv_btn_playmode:
                onPlayModeClick();
                break;
            case R.id.main_layout:
                if (hasPlayed) {
                    toggleLayout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Targets the index after the current one. If checkAndPlay finds it locked, a dialog has
     * already been shown; otherwise the controller's release() is called. userInitiated picks the
     * dialog type.
     */
    private void playNextVideo(boolean userInitiated) {
        int next = PlaybackManager.getInstance().getCurrentPosition() + 1;
        if (playerCallback != null && !checkAndPlay(next, userInitiated)) {
            playerCallback.release();
        }
    }

    /**
     * Pauses only if playing, then updates the icon and stops auto-hide; the sleep-timer event
     * uses it.
     */
    private void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        setPlayIcon(true);
        cancelHideTimer();
    }

    /**
     * Sets the icon from the state before the call; player.pause() runs in both branches, and the
     * hide timer stops only when the player was playing.
     */
    private void togglePlayPause() {
        if (player == null)
            return;
        if (player.isPlaying()) {
            playButton.setStatusImage("mv_play");
            cancelHideTimer();
        } else {
            playButton.setStatusImage("mv_pause");
        }
        player.pause();
    }

    public void onPlaybackChanged() {
    }

    private void notifyPlayerHidden() {
        if (playerCallback != null) {
            playerCallback.hide();
        }
    }

    /**
     * Returns an empty string when there is no activity.
     */
    private String getStringRes(int resId) {
        if (activity != null) {
            return activity.getString(resId);
        }
        return "";
    }

    /**
     * Offset that setSelectionFromTop uses for the current row: measured title height plus 11 dp.
     * Example: 120 px plus 11 dp at density 3 (33 px) gives 153. Before any row is measured it is
     * 0.
     */
    private int getListOffset() {
        if (itemHeight <= 0) {
            return 0;
        }

        int topPadding = DensityUtils.dpToPx(activity, 11.0f);
        return itemHeight + topPadding;
    }

    /**
     * Returns true when VideoLockConfig locks index i under the controller's play mode; in that
     * case it pauses playback and shows a dialog for the app package. The countdown dialog is used
     * only when necessary is true and that package is installed. A false result lets the caller
     * play the item. The index must be within the adapter.
     */
    private boolean checkAndPlay(int i, boolean necessary) {
        boolean noPlay = VideoLockConfig.getInstance().shouldLock(playerCallback.getPlayMode(), i);
        if (noPlay) {
            pauseIfPlaying();
            CommonBean bean = playlistAdapter.getItem(i);
            if (necessary && AppUtils.isAppInstalled(activity, "com.melnodex.child.story")) {
                JumpCountdownDialog jumpAppDialog = new JumpCountdownDialog(activity, "com.melnodex.child.story",
                        playerCallback.getPlayMode(), bean.id, bean.name);
                jumpAppDialog.show();
            } else {
                JumpAppDialog jumpAppDialog = new JumpAppDialog(activity, "com.melnodex.child.story", playerCallback.getPlayMode(),
                        bean.id, bean.name);
                jumpAppDialog.show();
            }
        }

        return noPlay;
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Attaches the load-more footer, item taps and scroll paging to the playlist. Any exception
     * during setup is swallowed, which leaves the remaining fields unset.
     */
    private void initPlaylist(ViewFinder f) {
        try {
            playlistView = (ListView) f.find(R.id.mv_playlist);
            loadMoreView = LayoutInflater.from(activity).inflate(R.layout.list_load_more_view, null);
            loadMoreView.setClickable(true);
            loadMoreProgress = (ProgressBar) loadMoreView.findViewById(R.id.list_load_more_progress);
            loadMoreText = (TextView) loadMoreView.findViewById(R.id.list_load_more_text);
            playlistView.addFooterView(loadMoreView);
            playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                    // Tapped items go through the same lock check as next-item playback before the
                    // controller plays them.
                    if (playerCallback != null) {
                        if (!checkAndPlay(position, true)) {
                            playerCallback.playIndex(position);
                            itemView.setSelected(true);
                        }
                    }
                }
            });
            playlistView.setOnScrollListener(new ScrollWrapper(new AbsListView.OnScrollListener() {
                // True when the last visible row, counting the footer, is the last one in the
                // list.
                private boolean atEnd = false;

                @Override
                public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
                    if (firstVisible + visibleCount == totalCount) {
                        atEnd = true;
                    } else {
                        atEnd = false;
                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView absListView, int state) {
                    // Scrolling pauses auto-hide, and coming to rest restarts it; resting at the
                    // end fetches the next page.
                    if (state != SCROLL_STATE_IDLE) {
                        cancelHideTimer();
                    } else {
                        scheduleHideControls();
                    }
                    if (state == SCROLL_STATE_IDLE && atEnd) {
                        loadNextPage();
                    }
                }
            }));
        } catch (Exception e) {
        }

    }

    /**
     * Inflates the plugin layout, finds every view, wires the listeners and starts with the
     * controls shown (uiState 1). The zoom box is measured after the first layout pass.
     */
    private void initViews() {
        gestureDetector = new GestureDetector(activity, new GestureHandler(), null);
        rootView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.view_video_plugin, null);
        rootView.setOnClickListener(this);

        ViewFinder f = new ViewFinder(rootView);

        controlsLayout = (RelativeLayout) f.find(R.id.mv_control_layout);
        controlsLayout.setOnTouchListener(controlTouchListener);

        // The "load all" link is shown only for a local playlist.
        isLocal = activity.getIntent().getBooleanExtra("local", false);
        loadAllText = (TextView) f.find(R.id.mv_load_all);
        loadAllLayout = (LinearLayout) f.find(R.id.mv_col_load_all);
        downloadButton = (ImageView) f.find(R.id.mv_download);
        collectionButton = (ImageView) f.find(R.id.mv_collection);
        f.find(R.id.iv_download).setVisibility(View.GONE);
        if (isLocal) {
            loadAllText.setVisibility(View.VISIBLE);
        } else {
            loadAllText.setVisibility(View.GONE);
        }
        // 下载
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's banList can forbid downloading, in which case a toast is shown
                // instead of the dialog.
                if (!DownloadPolicy.canDownload(((VideoPlayActivity) activity).banList)) {
                    ToastUtils.show(activity.getResources().getString(R.string.ban_down));
                    return;
                }
                // 显示下载对话框
                showDownloadDialog();
            }
        });

        // 收藏
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollection();
            }
        });

        // 加载全部视频
        loadAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Load all" needs a network. On a non-Wi-Fi network it asks first, unless the
                // user has already agreed.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.show(activity.getString(R.string.tip_net_unavailable));
                    return;
                } else if (!NetworkUtils.isWifi(activity) && !allowMobileData) {
                    showWifiDialog();
                    return;
                }
                reloadPlaylist();
            }
        });

        recLayout = (LinearLayout) f.find(R.id.mv_rec_group);
        // Both fields point at the same view; setCurrent may null splashAdView and later restore
        // it from loadingAdView.
        loadingAdView = splashAdView = (VideoSplashAdView) f.find(R.id.layout_loading);
        endPageView = f.find(R.id.layout_endpage);
        // 重试播放
        f.find(R.id.btn_retryplay).setOnClickListener(this);
        // 设置标题
        titleText = (TextView) f.find(R.id.mv_title);
        // Returen按钮
        f.find(R.id.mv_btnreturn).setOnClickListener(this);

        lockButton = (ImageView) f.find(R.id.video_lock_op);
        titleLayout = f.find(R.id.mv_title_layout);
        controlLayout = f.find(R.id.mv_control_layout);
        lockButton.setOnClickListener(this);
        playButton = (DuoImageView) f.find(R.id.mv_btnplay);
        playButton.setOnClickListener(this);
        nextButton = (DuoImageView) f.find(R.id.mv_btnnext);
        nextButton.setOnClickListener(this);
        timeText = (TextView) f.find(R.id.mv_time);
        progressBar = (SeekBar) f.find(R.id.mv_progress);
        progressBar.setOnSeekBarChangeListener(seekListener);

        playModeButton = (DuoImageView) f.find(R.id.mv_btn_playmode);
        playModeButton.setOnClickListener(this);
        adCountText = (TextView) f.find(R.id.tv_ad_count);

        bufferingText = (TextView) f.find(R.id.tv_bufferring_tips);
        nextTipText = (TextView) f.find(R.id.play_next_tips);
        nextTipText.setVisibility(View.INVISIBLE);
        youkuLogo = (ImageView) f.find(R.id.youku_logo_iv);

        initPlaylist(f);
        setControlsVisible(true);
        uiState = LEVEL_1;
        // Posting delays the work until after layout, so the placeholder's width, height and
        // window position are measured when calcZoomLayout reads them.
        nextTipText.post(new Runnable() {
            @Override
            public void run() {
                if (splashAdView != null)
                    splashAdView.setVisibility(View.VISIBLE);
                calcZoomLayout();
            }
        });

        ((TextView) f.find(R.id.buy_vip_tv)).setVisibility(View.GONE);
        infoLayout = f.find(R.id.mv_info_layout);
        onPlaybackChanged();
        setPageState(PAGE_STATE_1);
    }

    /**
     * Restarts paging at page 0 with more pages expected, then fetches. The toast is shown even
     * when a request is already running and nothing new starts.
     */
    private void reloadPlaylist() {
        ToastUtils.show(getStringRes(R.string.tip_loading_please_wait));
        if (loading)
            return;

        dataList.setHasMore(true);
        dataList.setCurPage(0);
        loadNextPage();
    }

    /**
     * Lazily reads the player's duration; the cached value stays until resetState zeroes it or
     * setPlayMode replaces it.
     */
    private int getDuration() {
        if (duration <= 0 && player != null) {
            duration = player.getDuration();
        }
        return duration;
    }

    /**
     * Requests the next playlist page unless a request is running or there are no more pages. A
     * local list requests the current page number as is, a game list requests the next page at 30
     * items, and everything else requests the next page. A success or result parses the page and
     * clears loading; an error clears loading and shows a network error in the footer.
     */
    private void loadNextPage() {
        if (loading || !dataList.HasMore()) {
            return;
        }
        loading = true;
        RequestParams params = null;

        Activity local = activity;
        if (isLocal) {
            params = ApiUrls.newVodListPage(((VideoPlayActivity) local).videoId, dataList.getCurPage());
        } else if (((VideoPlayActivity) local).isGamePlay) {
            params = ApiUrls.newGameListRequest(((VideoPlayActivity) local).videoId, dataList.getCurPage() + 1, 30, true);
        } else {
            params = ApiUrls.newVodListPage(((VideoPlayActivity) local).videoId, dataList.getCurPage() + 1);
        }

        ResponseCallbacks.SuccessCallback<JSONObject> successCallback = new ResponseCallbacks.SuccessCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject respObj) {
                appendPlaylistPage(respObj);
                loading = false;
            }
        };

        ResponseCallbacks.ResultCallback<JSONObject> reponseCallback = new ResponseCallbacks.ResultCallback<JSONObject>() {
            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onResult(JSONObject respObj) {
                appendPlaylistPage(respObj);
                loading = false;
            }
        };

        ResponseCallbacks.ErrorCallback errorCallback = new ResponseCallbacks.ErrorCallback() {

            @Override
            public void onError(HttpResponse error) {
                loading = false;
                loadMoreProgress.setVisibility(View.GONE);
                loadMoreText.setText(getStringRes(R.string.tip_net_error));

            }
        };
        RequestFactory.newJsonRequest().executeOnNetwork(params, successCallback, true, reponseCallback, errorCallback, false);

    }

    /**
     * Pauses and shows the play icon only when the player is playing.
     */
    private void pauseIfPlaying() {
        if (player != null && player.isPlaying()) {
            playButton.setStatusImage("mv_play");
            player.pause();
        }
    }

    /**
     * Runs when a new item starts preparing, so the bar, the time text and the per-item flags
     * start from zero; a zero duration makes getDuration read the player again.
     */
    private void resetState() {
        duration = 0;
        titleText.setText("");
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        timeText.setText("00:00/00:00");
        hasShownHint = false;

        autoPlay = true;
        hasStarted = false;
        hasPlayed = false;
        cancelHideTimer();
    }

    /**
     * Opens the download dialog for the whole adapter list, and only when that list is non-empty.
     */
    private void showDownloadDialog() {
        if (playlistAdapter != null && playlistAdapter.getList() != null && playlistAdapter.getList().size() > 0) {
            DownloadDialog dldg = new DownloadDialog(activity, playlistAdapter.getList());
            dldg.show();
        }
    }

    /**
     * Shows the splash with the current item's name and id, or with null and 0 when there is no
     * current item; hides it otherwise. Without a splash view it does nothing.
     */
    private void showSplash(boolean show, boolean isError) {
        if (splashAdView == null) {
            return;
        }
        if (show) {
            CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
            if (bean != null) {
                splashAdView.show(bean.name, bean.id, 0, isError, bean);
            } else {
                splashAdView.show(null, 0, 0, isError, bean);
            }
        } else {
            splashAdView.hide();
        }
    }

    /**
     * Fades in or hides the title bar, controls, playlist and "load all" row together. The lock
     * button stays visible while locked, and the splash view is told which way the controls went.
     */
    private void setControlsVisible(boolean v) {
        View[] views = new View[]{
                titleLayout,
                controlsLayout,
                playlistView, loadAllLayout
        };
        for (int i = 0; i < views.length; i++) {
            if (v) {
                showView(views[i]);
            } else {
                hideView(views[i]);
            }
        }

        updateFullscreen(false);

        if (isScreenLocked || v) {
            lockButton.setVisibility(View.VISIBLE);
        } else {
            lockButton.setVisibility(View.GONE);
        }

        if (splashAdView == null) {
            return;
        }

        if (v) {
            splashAdView.onControlsShown();
        } else {
            splashAdView.onControlsHidden();
        }
    }

    /**
     * Every call restarts a 500 ms fade from fully transparent.
     */
    private void showView(View v) {
        v.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= 11)
            ObjectAnimator.ofFloat(v, "alpha", 0.0f, 1.0f).setDuration(500L).start();
    }

    /**
     * Each call hides the ad count, shows the splash only for state 1, shows the end page only for
     * 6 and stops the auto-next timer for any other state, and shows the buffering text only for
     * 5. The previous pageState is still readable in the switch because it is stored last.
     */
    private void setPageState(int state) {
        adCountText.setVisibility(View.GONE);
        showSplash(state == PAGE_STATE_1, false);

        endPageView.setVisibility(state == 6 ? View.VISIBLE : View.GONE);
        if (state != 6) {
            if (autoNextTimer != null)
                autoNextTimer.stop();

        }
        bufferingText.setVisibility(state == PAGE_STATE_5 ? View.VISIBLE : View.GONE);

        switch (state) {
            case PAGE_STATE_2:
                isSeekPending = false;
                break;
            case 6:
                // The countdown starts only on entry into state 6 with autoPlay on. It shows 10
                // and counts down one per tick; the tick after it reaches 0, which is the
                // eleventh, plays the next item and stops the timer.
                if (autoPlay && pageState != 6) {
                    autoNextCountdown = 10;
                    nextTipText.setVisibility(View.VISIBLE);
                    nextTipText.setText(autoNextCountdown + getStringRes(R.string.tip_a_few_seconds_later_auto_play_next));
                    autoNextTimer = new Countdown(new Countdown.Listener() {
                        @Override
                        public void onTick(Countdown t) {
                            if (autoNextCountdown <= 0) {
                                playNextVideo(false);
                                t.stop();
                            } else {
                                --autoNextCountdown;
                                nextTipText.setText(autoNextCountdown + getStringRes(R.string.tip_a_few_seconds_later_auto_play_next));
                            }
                        }
                    });
                    autoNextTimer.start(1000);
                } else {
                    nextTipText.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        pageState = state;
    }

    /**
     * Non-cancelable dialog: continuing records consent and reloads the playlist, and cancelling
     * only closes it.
     */
    private void showWifiDialog() {
        new AlertDialog.Builder(activity, R.style.MaterialDialogTheme)
                .setTitle(com.melnodex.lib.R.string.exit_tip).setMessage(R.string.tip_no_wifi_play)
                .setPositiveButton(R.string.tip_continue_play, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        allowMobileData = true;
                        reloadPlaylist();
                    }

                }).setNegativeButton(com.melnodex.lib.R.string.exit_cancel, null).setCancelable(false).show();
    }

    /**
     * Called by adapter rows after layout with their title height. The first call scrolls the list
     * once to the current item, and later calls only update the height; scroll errors are ignored.
     */
    private void setItemHeight(int h) {
        itemHeight = h;
        if (needsScrollToCurrent && playlistView != null) {
            needsScrollToCurrent = false;
            try {
                playlistView.setSelectionFromTop(PlaybackManager.getInstance().getCurrentPosition(), getListOffset());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the current item's title, creates the adapter on first use, moves the highlight to the
     * current index and scrolls there. Without a current item it does nothing.
     */
    public void bindCurrentVideo() {
        CommonBean currentItem = PlaybackManager.getInstance().getCurrentBean();
        if (currentItem == null) {
            return;
        }
        titleText.setText(currentItem.name);
        // The adapter is created once. reset() replaces it when the playlist changes.
        if (null == playlistView.getAdapter()) {
            playlistAdapter = new PlaylistAdapter(activity);
            playlistAdapter.setList(PlaybackManager.getInstance().getCurrentItem());
            playlistView.setAdapter(playlistAdapter);
        }
        int currentIndex = PlaybackManager.getInstance().getCurrentPosition();
        playlistAdapter.updateSelection(playlistView, currentIndex);

        playlistView.setSelectionFromTop(currentIndex, getListOffset());
    }

    /**
     * When the controls are already shown, the zoomed layout is applied at once; isIdle still
     * blocks it until playback starts.
     */
    @Override
    public void attachPlayer(VideoPlayer pv) {
        this.player = pv;
        if (uiState == LEVEL_1) {
            setLayoutProgress(LEVEL_1);
        }
    }

    @Override
    public boolean isReady() {
        // True only when the controls are hidden.
        return uiState == LEVEL_0;
    }

    /**
     * Switches to the end/error page (state 6) and always returns true.
     */
    @Override
    public boolean canPlay(int what, int extra, SourceType info) {
        setPageState(6);
        return true;
    }

    /**
     * A downward drag gives a positive delta, which lowers the level; the result is clamped to
     * 0..max of the bar.
     */
    protected void adjustVolumeBar(int delta) {
        if (volumeBar != null) {
            volumeLevel -= delta;
            if (volumeLevel < 0) {
                volumeLevel = 0;
            } else if (volumeLevel > volumeBar.getMax()) {
                volumeLevel = volumeBar.getMax();
            }
            volumeBar.setProgressAndThumb(volumeLevel);
        }
    }

    @Override
    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Acts only after a drag in seek mode, seeking relative to the player's position. Example: a
     * 300 px drag to the right gives +30 s, so +30000 ms. onDown resets the mode for the next
     * gesture.
     */
    protected void applySeekDelta() {
        if (player != null && gestureMode == 2/* SeekMode */) {
            player.seekTo((player.getPlayPosition() + seekDeltaSeconds * 1000));
        }
    }

    /**
     * Locking hides the controls if they are shown; unlocking hides the lock button until the
     * controls appear again.
     */
    public void toggleLock() {
        isScreenLocked = !isScreenLocked;
        if (isScreenLocked) {
            lockButton.setImageResource(R.drawable.video_lock);
            autoHideControls();
            ToastUtils.show(getStringRes(R.string.tip_screen_locked));
        } else {
            lockButton.setImageResource(R.drawable.video_unlock);
            hideView(lockButton);
            ToastUtils.show(getStringRes(R.string.tip_screen_unlock));
        }
    }

    /**
     * A new adapter every time, so the highlight starts at -1 and updateSelection repaints the
     * current row.
     */
    @Override
    public void reset() {
        updateCollectionIcon();
        this.playlistAdapter = new PlaylistAdapter(activity);
        this.playlistAdapter.setList(PlaybackManager.getInstance().getCurrentItem());
        this.playlistView.setAdapter(playlistAdapter);
    }

    /**
     * Resolves the item from the adapter when no bean is given, and returns when neither is usable
     * or the index is out of range. Downloaded items drop the splash view; other items restore it
     * from loadingAdView.
     */
    @Override
    public void setCurrent(CommonBean bean, int listIndex) {

        if (bean == null && listIndex < 0) {
            return;
        }
        if (bean == null) {
            if (playlistAdapter == null || playlistAdapter.getCount() <= listIndex) {
                return;
            }
            bean = playlistAdapter.getItem(listIndex);
        }

        if (DownloadCache.getInstance().isDownloadedById(bean.id)) {
            if (splashAdView != null) {
                splashAdView.setVisibility(View.GONE);
                // For a downloaded item the splash view is hidden and dropped. showSplash,
                // setAdCallback and isFinished then treat it as absent. loadingAdView keeps the
                // reference so a later item can restore it.
                splashAdView = null;
            }
        } else {
            splashAdView = loadingAdView;
            splashAdView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setVolume(int percent) {
        // Writes percent * 10 as the seek bar's secondary progress, which is the same 0..1000
        // scale setSeekPosition uses; 40 gives 400.
        progressBar.setSecondaryProgress(percent * 10);
    }

    /**
     * Maps player states onto the UI. PREPAREING resets and rebinds and shows the splash. PLAYING
     * leaves idle, shrinks the video and shows the controls; ADSHOW shares only the part after
     * that. COMPLETED asks for the next item, and ERROR shows the end page.
     */
    @Override
    public void setStatus(PlayerStatus state) {

        Logger.d("lxpmoon", "PlayState::" + state.toString());
        switch (state) {
            case PREPAREING:
                resetState();
                bindCurrentVideo();
                setPageState(PAGE_STATE_1);
                break;
            case PLAYING:
            case ADSHOW:
                if (state == PlayerStatus.PLAYING) {
                    // Work for the first frames of real playback: auto-hide starts and the zoom
                    // layout is allowed (isIdle false) and applied at full progress.
                    hasStarted = true;
                    scheduleHideControls();

                    isIdle = false;

                    playerCallback.reset();

                    setLayoutProgress(1);

                    if (uiState != LEVEL_1) {
                        setControlsVisible(true);
                        uiState = LEVEL_1;

                        notifyPlaybackStarted();
                    }
                }

                hasPlayed = true;
                setPageState(PAGE_STATE_2);
                playButton.setStatusImage("mv_pause");
                isSeekPending = false;

                canSeek = true;

                break;
            case PAUSED:
                playButton.setStatusImage("mv_play");
                break;
            case COMPLETED:
                setPageState(PAGE_STATE_4);
                playNextVideo(false);
                hasStarted = false;
                hasPlayed = false;
                break;
            case BUFFERING:
                // Buffering during prepare is ignored so the splash stays; playState holds the
                // previous state because it is assigned at the end.
                if (playState != PlayerStatus.PREPAREING && playState != PlayerStatus.PREPARED) {
                    setPageState(PAGE_STATE_5);
                }
                break;
            case ERROR:
                setPageState(6);
                break;
            default:
                break;
        }
        playState = state;
    }

    @Override
    public void setPlayMode(int outFrequently) {
        // The given value replaces the cached duration whenever the two differ.
        int duration2 = getDuration();
        if (duration2 != outFrequently) {
            duration = outFrequently;
        }
    }

    @Override
    public View getPlugin() {
        return rootView;
    }

    @Override
    public void dismissDialog() {
        // Puts the download icon back to its normal image.
        downloadButton.setImageResource(R.drawable.mv_download_normal);
    }

    @Override
    public void setAutoPlay(boolean isPlay) {
        // Calls togglePlayPause only when the requested state differs from the player's current
        // one.
        if (player != null
                && ((player.isPlaying() && !isPlay) || (!player.isPlaying() && isPlay)))
            togglePlayPause();
    }

    @Override
    public void setControlsEnabled(boolean value) {
        // The value goes into loading, so true blocks page fetches and recommend taps.
        loading = value;
    }

    @Override
    public void setSeekPosition(int newPosition) {
        // Ignored while a seek is pending, while the user drags the bar, or for position 0.
        if (isSeekPending || isSeeking || newPosition == 0) {
            return;
        }
        currentPosition = newPosition;
        int dur = getDuration();
        if (dur != 0) {
            // Percent is in tenths of a percent (0..1000), the same scale setVolume uses.
            // Example: 30000 ms of 120000 ms gives 250.
            int percent = (int) (((float) newPosition) * 1000 / dur);

            // percent / 100 is the tens bucket: 250 gives 2. Entering bucket 5 (50% to 59.9%)
            // records the item as recent under the activity's videoId. This happens on each entry
            // into the bucket, not once per item.
            if (lastPercent != percent / 100) {
                lastPercent = percent / 100;
                if (lastPercent == 5) {
                    CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
                    if (bean != null) {
                        bean.parentId = ((VideoPlayActivity) activity).videoId;
                        RecentListManager.getInstance().addRecent(bean);
                    }
                }
            }

            // Out-of-range values leave the bar unchanged, but the time text is still updated.
            if (percent >= 0 && percent <= progressBar.getMax())
                progressBar.setProgress(percent);
            timeText.setText(String.format("%s/%s", FormatUtils.formatMillis(newPosition), FormatUtils.formatMillis(dur)));
        }

        int position = player != null ? player.getPlayPosition() : 0;
        if (hasShownHint == false && position > 5000) {
            PlaybackManager.getInstance().getCurrentBean();
            PlaybackManager.getInstance().getCurrentItem();
            hasShownHint = true;
        }
    }

    @Override
    public void updateProgress(final int what, int extra) {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        MainThreadPoster.getInstance().detach(ObserverKey.OBSERVER_PLAY, playObserver);

        if (autoNextTimer != null) {
            autoNextTimer.stop();
        }
        if (hideTimer != null) {
            hideTimer.stop();
        }
        playerCallback = null;
    }

    @Override
    public void onPagePause() {
        if (pageState == PAGE_STATE_1 && splashAdView != null) {
            splashAdView.pause();
        }
        if (autoNextTimer != null) {
            autoNextTimer.stop();
        }
    }

    @Override
    public void onPageResume() {
        if (pageState == PAGE_STATE_1 && splashAdView != null) {
            splashAdView.resume();
        }
    }

    @Override
    public void onSeekComplete() {
        isSeekPending = false;
        bufferingText.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TypedItems.IndexedTypedItem numbers) {
        if (numbers.getType() != TypedItems.MediaType.video) {
            return;
        }
        pausePlayback();
        restoreControls();
        TimerEndActivity.start(activity, numbers.getCount());
    }

    private void notifyPlaybackStarted() {
        if (playerCallback != null) {
            playerCallback.show();
        }
    }

    /**
     * Stops the timer but keeps it for scheduleHideControls to reuse.
     */
    private void cancelHideTimer() {
        if (hideTimer != null) {
            if (hideTimer.isRunning()) {
                hideTimer.stop();
            }
        }
    }

    /**
     * Hides the controls only when they are shown, using toggleLayout and so its animation.
     */
    private void autoHideControls() {
        if (uiState == LEVEL_1) {
            toggleLayout();
        }
    }

    /**
     * Shows the controls from the hidden state without animation: it notifies the controller,
     * fades the views in, shrinks the video and restarts auto-hide.
     */
    private void restoreControls() {
        if (uiState != LEVEL_0) {
            return;
        }
        playerCallback.setLayout(true, uiState == LEVEL_0, zoomScale, sizeCalcView);
        setControlsVisible(true);
        setLayoutProgress(LEVEL_1);
        this.uiState = LEVEL_1;
        scheduleHideControls();
    }

    private void showControls() {
        if (uiState != LEVEL_0) {
            return;
        }
        toggleLayout();
    }

    /**
     * Fills the recommend row with up to four circular thumbnails from PlaybackManager's bean
     * list, giving the first one the highlight border. Each click records the source and passes
     * its index and the shared array to selectRecommend.
     */
    @Override
    public void release() {
        PlaybackManager pm = PlaybackManager.getInstance();
        if (pm.hasBeans()) {
            ArrayList<CommonBean> arrayList = pm.getBeanList();
            CircleImageView[] views = new CircleImageView[arrayList.size() > 4 ? 4 : arrayList.size()];
            recLayout.setVisibility(View.VISIBLE);
            recLayout.removeAllViews();
            ImageLoader2 imageLoader = ImageLoader2.getInstance();
            for (int i = 0; i < views.length; i++) {
                final int position = i;
                CircleImageView circleImageView = new CircleImageView(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(activity, 50.0f),
                        DensityUtils.dpToPx(activity, 50.0f));
                lp.setMargins(DensityUtils.dpToPx(activity, 5.0f), 0, 5, 0);
                circleImageView.setLayoutParams(lp);

                // 获取相册图片url并显示
                CommonBean commonBean = arrayList.get(i);
                String url = TextUtils.isEmpty(commonBean.pic) ? commonBean.pic : commonBean.pic;
                imageLoader.loadImageDefault(circleImageView, url);

                circleImageView.setBorderColor(activity.getResources().getColor(R.color.mv_rec_album_selector));
                if (i == 0) {
                    circleImageView.setBorderWidth(DensityUtils.dpToPx(activity, 3.0f));
                }

                circleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionLog.setVideoFrom("play_rec");
                        selectRecommend(position, views);
                    }
                });
                views[i] = circleImageView;
                recLayout.addView(circleImageView);
            }
        }
    }

    @Override
    public void setAdCallback(AdCallback<Object> callback) {
        if (callback == null) {
            return;
        }
        if (splashAdView != null) {
            splashAdView.showFeedAd(callback);
        } else {
            callback.onResult(null, null);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hiding uses INVISIBLE, so the logo keeps its space in the layout.
     */
    public void setLogoVisible(boolean visible) {
        if (youkuLogo != null) {
            if (visible) {
                youkuLogo.setVisibility(View.VISIBLE);
            } else {
                youkuLogo.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isFinished() {
        // True only while a splash view exists and is showing an ad.
        return (splashAdView != null && splashAdView.isAdShowing());
    }

    private void updateFullscreen(boolean hide) {
    }

    /**
     * Starts the auto-hide timer unless it is already running; a running timer is not restarted.
     * Each tick stops it early, without hiding, when the controls are no longer shown or playback
     * is not PLAYING. At 25 ticks it stops and hides the controls.
     */
    public void scheduleHideControls() {
        if (hideTimer == null) {
            hideTimer = new Countdown(new Countdown.Listener() {
                @Override
                public void onTick(Countdown t) {

                    if (uiState != LEVEL_1 || playState != PlayerStatus.PLAYING) {
                        t.stop();
                    }
                    if (t.getTickCount() >= 25) {
                        t.stop();
                        autoHideControls();
                    }
                }
            });
        }

        if (!hideTimer.isRunning()) {
            hideTimer.start(250, 25);
        }
    }

    @Override
    public void setBrightness(int time) {
        Logger.d("lxpmoon", "onAdCount::" + time);
        if (time >= 0) {
            String str = "" + time + " 秒";
            adCountText.setText(str);
            adCountText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setChapters(DuoList<CommonBean> beanList) {
        if (beanList != null) {
            this.dataList = beanList;
        } else {
            this.dataList = new DuoList<>();
            this.dataList.setHasMore(true);
            this.dataList.setCurPage(0);
        }
        updateLoadMoreState();
    }

    @Override
    public void hideControls() {
        if (zoomedLeft == 0) {
            return;
        }
        if (uiState == LEVEL_0) {
            setLayoutProgress(LEVEL_0);
        } else if (uiState == LEVEL_1) {
            setLayoutProgress(LEVEL_1);
        }
    }

    protected void setPlayIcon(boolean isPlaying) {
        playButton.setStatusImage(isPlaying ? "mv_play" : "mv_pause");
    }

    private void onPlayModeClick() {
    }

    /**
     * Translates drags on the control layout into seek and volume changes, and taps into layout
     * toggles. It shares gestureMode, the drag anchors and seekDeltaSeconds with the outer class,
     * and applySeekDelta completes a seek on finger up.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        private static final int IdleMode = 1;
        private static final int SeekMode = 2;
        private static final int VolumeMode = 3;

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float x, float y) {
            // Drags do nothing before playback starts or while the controls are shown; when
            // locked, only the splash state (1) still allows them.
            if (!hasStarted || uiState == LEVEL_1) {
                return true;
            }
            if (isLocked() && pageState != PAGE_STATE_1) {
                gestureMode = IdleMode;
                return true;
            }
            // The first movement picks the axis: horizontal enters seek mode (only once seeking is
            // allowed) and vertical enters volume mode, each anchored at the current point.
            if (gestureMode == IdleMode) {
                if (Math.abs(x) > Math.abs(y)) {
                    if (canSeek) {
                        scrollStartX = e2.getX();
                        gestureMode = SeekMode;
                    }
                } else {
                    scrollStartY = e2.getY();
                    gestureMode = VolumeMode;
                }
            } else if (gestureMode == SeekMode) {
                // One second per 10 px measured from the drag start, so a 40 px drag gives 4 s.
                seekDeltaSeconds = (int) ((e2.getX() - scrollStartX) / 10);
            } else if (gestureMode == VolumeMode) {
                // Volume moves in whole steps of 4 px, and the anchor follows each step so that
                // leftover distance is not counted twice.
                if (Math.abs(e2.getY() - scrollStartY) >= 4.0f) {
                    adjustVolumeBar((int) ((e2.getY() - scrollStartY) / 4.0f));
                    scrollStartY = e2.getY();
                }
            }
            return true;
        }

        public boolean onDown(MotionEvent e) {
            // Each new touch goes back to idle so the next drag picks its axis again.
            if (!hasStarted || uiState == LEVEL_1) {
                return true;
            }
            gestureMode = IdleMode;
            return super.onDown(e);
        }

        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps toggle the controls only after playback has started.
            if (!hasPlayed) {
                return true;
            }

            toggleLayout();
            return true;
        }
    }

    /**
     * Playlist rows with a thumbnail, a title, a downloaded badge, a VIP mark and a lock mark; the
     * row at selectedIndex gets the selected background.
     */
    private class PlaylistAdapter extends ListAdapter<CommonBean> {

        private int selectedIndex = -1;

        public PlaylistAdapter(Context context) {
            super(context);
        }

        /**
         * Repaints only the old and new rows instead of the whole list; repeating the same index
         * does nothing.
         */
        private void updateSelection(ListView listView, int newSelected) {
            int oldid = selectedIndex;
            if (newSelected == oldid) {
                return;
            }
            selectedIndex = newSelected;
            ListRefresher.refreshItem(listView, this, oldid);
            ListRefresher.refreshItem(listView, this, newSelected);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.video_item_gallery_image, parent, false);
                holder = new ViewHolder();
                holder.thumb = (ImageView) view.findViewById(R.id.video_image_item);
                holder.titleView = (TextView) view.findViewById(R.id.video_text_item);
                holder.downloadView = (TextView) view.findViewById(R.id.video_item_download);
                holder.vipMark = (ImageView) view.findViewById(R.id.item_vip_mark);
                holder.lockMark = (ImageView) view.findViewById(R.id.item_lock_mark);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (selectedIndex == position) {
                view.setBackgroundResource(R.drawable.bg_video_playlist_selected_item);
            } else {
                view.setBackgroundResource(R.drawable.bg_video_playlist_item);
            }

            CommonBean item = getItem(position);

            // The downloaded badge comes from the download cache by item id.
            if (DownloadCache.getInstance().isDownloadedById(item.id)) {
                holder.downloadView.setVisibility(View.VISIBLE);
            } else {
                holder.downloadView.setVisibility(View.GONE);
            }

            // 设置标题
            holder.titleView.setText(item.name);

            // Posted so the height is read after the row is laid out; only positive heights are
            // reported.
            holder.titleView.post(new Runnable() {
                @Override
                public void run() {
                    int tvHeight = holder.titleView.getHeight();
                    if (tvHeight > 0) {
                        setItemHeight(tvHeight);
                    }
                }
            });

            // 设置缩略图
            String preUrl = holder.thumb.getTag() == null ? "" : holder.thumb.getTag().toString();
            if (StringUtils.isEmpty(preUrl) || !preUrl.equals(item.pic)) {
                ImageLoader2.getInstance()
                        .loadImageWithOptions(holder.thumb, item.pic, ImageLoader2.createOptionsWithCorner(R.drawable.default_story, 6));

            }
            holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
            // Uses the same lock rule as checkAndPlay, so locked rows are marked before they are
            // tapped.
            holder.lockMark
                    .setVisibility(VideoLockConfig.getInstance().shouldLock(playerCallback.getPlayMode(), position) ? View.VISIBLE : View.GONE);
            return view;
        }

        private class ViewHolder {
            public ImageView thumb;
            public TextView titleView;
            public TextView downloadView;
            public ImageView vipMark;
            public ImageView lockMark;
        }
    }

    /**
     * pageState values; setPageState also uses the literal 6 for the end/error page.
     */
    private static final int PAGE_STATE_0 = 0;
    private static final int PAGE_STATE_1 = 1;
    private static final int PAGE_STATE_2 = 2;
    private static final int PAGE_STATE_3 = 3;
    private static final int PAGE_STATE_4 = 4;
    private static final int PAGE_STATE_5 = 5;
    private static final int PAGE_STATE_7 = 7;
    /**
     * uiState values; LEVEL_0 and LEVEL_1 are also passed to setLayoutProgress as progress 0.0 and
     * 1.0.
     */
    private static final int LEVEL_0 = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_4 = 4;
    private static final int LEVEL_10 = 10;
}
