/*
 * Hosts a video player on a SurfaceView and feeds it either a locally cached file or an address
 * from an HttpProxyCacheServer. play() checks its guards and the network, then startLoad stops the
 * old stream and closes its proxy clients before requestMvUrl picks a source, registers for cache
 * progress and builds a fresh surface whose holder events reach the subclass hooks. A Countdown
 * ticks every tickInterval ms while the page is visible, pushing progress to playerView and
 * counting ticks spent stalled so that long stalls are marked and then reported as errors. seekTo
 * compares the target with the buffered percentage, which comes from a cache hit, proxy progress
 * or the subclass default.
 */
package com.melnodex.video.player.impl.videocache;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import base.core.app.log.Logger;
import lib.core.base.util.NetworkUtils;
import lib.core.common.util.Countdown;
import lib.core.base.util.ToastUtils;
import lib.common.core.text.StringUtils;
import lib.common.core.task.TaskExecutor;

import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.duoduocartoon.utils.timer.TimerChecker;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.message.MainThreadPoster;
import com.melnodex.video.task.TaskHelper;
import com.melnodex.video.player.PageVideoPlayer;
import com.melnodex.video.player.PlayerController;
import com.melnodex.video.player.PlayerView;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.playlist.PlayQueue;
import com.melnodex.video.player.playlist.PlayerStatus;
import com.melnodex.video.player.audio.ProxyServer;
import com.melnodex.video.resolver.UrlResolver;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.ui.frg.BaseFragment;
import com.melnodex.video.util.CacheKeyGenerator;
import com.melnodex.video.util.RepeatClickGuard;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Acts as the countdown listener, the page-level player driven by the host's PlayerController, and
 * the proxy's cache listener.
 */
public abstract class BaseVideoCacheFrg extends BaseFragment implements Countdown.Listener,
        PageVideoPlayer, CacheListener {
    public static final String Tag = BaseVideoCacheFrg.class.getSimpleName();
    /**
     * Written to videoType before each load and passed to UrlResolver as the quality key.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    /**
     * 等待缓冲超过该时长后，标记当前视频
     */
    private static final int BUFFER_WAIT_MS = 12000;
    /**
     * 等待缓冲超过该时长后，报告播放错误
     */
    private static final int MAX_WAIT_MS = 32000;

    /**
     * 视频信息
     */
    protected Uri videoUri = null;

    /**
     * 清晰度类型
     */
    public String videoType = null;
    /**
     * Replaced by createSurface on every requestMvUrl, so it is null until the first load and
     * getVideoView returns null before then.
     */
    private VideoSurfaceView surfaceView = null;
    /**
     * A new instance is made before each surface is built; detachSurface removes the current one
     * from the surface holder.
     */
    SurfaceCallback surfaceCallback = null;
    /**
     * Drives onTick; the page-visibility hooks start and stop it, and so does play().
     */
    Countdown timer = new Countdown(this);
    int loadRetries = 0;
    int seekRetries = 0;
    /**
     * Last known position in ms, taken from getPlayPosition while playing or from an out-of-buffer
     * seek; set back to 0 for a new bean and on stop.
     */
    protected int savedPosition = 0;
    protected int resumePosition = 0;
    protected int duration = 0;
    protected boolean preparing = false;
    boolean playRequested = false;
    /**
     * -1 means not counting; requestMvUrl sets it to 0, and onTick adds one per tick while the
     * video is not playing.
     */
    protected int bufferWaitTicks = -1;
    /**
     * Tick period in ms and the divisor for both wait limits, so it must not be 0 or onTick throws
     * ArithmeticException.
     */
    int tickInterval = 1000;

    protected boolean destroyed = false;

    private RelativeLayout videoContainer;

    /**
     * Obtained from the activity in onCreateView; onTick, seekTo, createSurface and
     * onCacheAvailable use it without a null check, so they rely on that having run.
     */
    protected PlayerView playerView = null;
    private boolean firstResume = true;

    /**
     * Consecutive plays attempted with no network and no resolvable address; set back to 0 once
     * either is available.
     */
    private int networkRetries = 0;

    protected int screenWidth = 0;
    protected int screenHeight = 0;
    /**
     * Video size the surface was last fitted to; 0 means not fitted yet, which lets
     * adjustVideoLayout compute margins again.
     */
    private int fittedWidth = 0;
    private int fittedHeight = 0;

    /**
     * Letterbox margins in pixels from the last fit, reported through getHorizontalMargin and
     * getVerticalMargin.
     */
    private int horizontalMargin = 0;
    private int verticalMargin = 0;

    private PlayerController playerController;

    /**
     * Whether the 12-second stall mark has already been taken for the bean whose id is lastBeanId.
     */
    private boolean bufferMarked = false;
    private long lastBeanId = 0;

    boolean prepared = false;
    /**
     * Bean address, including the alive flag, registered with the proxy; releaseProxy shuts down
     * that address's clients.
     */
    private String originUrl;
    private boolean detached;

    /**
     * Together with sameIdCount, counts consecutive stall timeouts on one bean id.
     */
    protected long currentId = 0;
    protected int sameIdCount = 0;

    /**
     * playNextBean sets both only for the first bean it starts over mobile data while
     * mobileTipShown is still false.
     */
    protected boolean pendingMobileTip = false;
    protected boolean mobileTipShown = false;

    /**
     * play() before onCreateView sets pendingLoad, and onCreateView then calls play() once itself.
     */
    private boolean viewCreated;
    private boolean pendingLoad;
    /**
     * cacheHit and cachePercent are the first two sources that getBufferPercent checks.
     */
    private boolean cacheHit;
    private int cachePercent;

    /**
     * playNextBean goes on to play() only when this returns true.
     */
    protected abstract boolean stopPlayback();

    /**
     * onMeasure uses these as the preferred surface size.
     */
    protected abstract int getVideoWidth2();

    protected abstract int getVideoHeight2();

    /**
     * seekTo calls this before every doSeek, whether or not the target is buffered.
     */
    protected abstract void notifySeek(int msec);

    protected abstract void doSeek(int msec);

    protected abstract void onSurfaceCreated(SurfaceHolder surfaceholder);

    protected abstract void onSurfaceChanged();

    protected abstract void onSurfaceDestroyed();

    /**
     * When true, seekTo does nothing and the surface measures itself the default way.
     */
    protected abstract boolean isPlaybackStopped();

    /* 若缓冲比例为0， 取返回值作为缓冲比例 */
    protected abstract int getDefaultBufferPercent();

    /**
     * A cache hit counts as fully buffered. Otherwise proxy progress above 0 is used, and failing
     * that the subclass default; for example, with no hit, a reported 40 gives 40, and 0 falls
     * through to getDefaultBufferPercent().
     */
    private int getBufferPercent() {
        if (cacheHit) {
            return 100;
        }

        if (cachePercent > 0) {
            return cachePercent;
        }

        return getDefaultBufferPercent();
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    private void updateScreenSize() {
        // If the activity or display lookup throws, the error is printed and the previous sizes
        // stay, which start at 0.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void adjustVideoLayout(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
        // Margins are computed only for the first non-zero video width per surface, because fittedWidth and
        // fittedHeight are not cleared here. Later calls only update the fixed buffer size.
        if (videoWidth != 0 && fittedWidth == 0 && fittedHeight == 0) {
            double sh = (double)viewHeight;
            double sw = (double)viewWidth;
            double vh = (double)videoHeight;
            double vw = (double)videoWidth;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Compares height/width ratios of the view and the video. For a portrait 1080x1920
            // view and a 640x360 video, 1.78 > 0.56 gives b = (1920 - 1080*360/640)/2 =
            // (1920-607)/2 = 656 at top and bottom. For a 1920x1080 view and a 640x480 video, r =
            // (1920-1440)/2 = 240 at each side.
            if (sh * 1.0 / sw > vh * 1.0 / vw) {
                // viewWidth*videoHeight/videoWidth is integer arithmetic, so the fitted height is
                // truncated before halving.
                int b = (int)(viewHeight - viewWidth * videoHeight / videoWidth) / 2;
                params.setMargins(0, b, 0, b);
                verticalMargin = b;
            } else {
                int r = (viewWidth - viewHeight * videoWidth / videoHeight) / 2;
                params.setMargins(r, 0, r, 0);
                horizontalMargin = r;
            }
            surfaceView.setLayoutParams(params);
            fittedHeight = videoHeight;
            fittedWidth = videoWidth;

            if (playerView != null) {
                // Posted to the main thread so the controls are hidden there, whichever thread
                // calls this method.
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        playerView.hideControls();
                    }
                });
            }
        }

        // Sets the surface buffer to the video's pixel size; the layout params set above decide
        // how it is scaled on screen.
        if (surfaceView != null && videoWidth != 0 && videoHeight != 0) {
            surfaceView.getHolder().setFixedSize(videoWidth, videoHeight);
        }
    }

    @Override
    public View getVideoView() {
        return surfaceView;
    }

    @Override
    public int getVerticalMargin() {
        return verticalMargin;
    }

    @Override
    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    /**
     * Forwards holder lifecycle events to the abstract surface hooks; a new instance is attached
     * to each surface in createSurface.
     */
    class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
            Logger.debug(Tag, "surfaceChanged");
            onSurfaceChanged();
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceholder) {
            Logger.debug(Tag, "surfaceCreated");
            onSurfaceCreated(surfaceholder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceholder) {
            onSurfaceDestroyed();
        }
    }

    /**
     * Returns false for touch and trackball events, so they are not consumed and pass to the
     * parent.
     */
    class VideoSurfaceView extends SurfaceView {
        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attributeset) {
            super(context, attributeset);
        }

        public VideoSurfaceView(Context context, AttributeSet attributeset, int i) {
            super(context, attributeset, i);
        }

        @Override
        public boolean onTouchEvent(MotionEvent paramMotionEvent) {
            return false;
        }

        @Override
        public boolean onTrackballEvent(MotionEvent paramMotionEvent) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onMeasure(int paramInt1, int paramInt2) {
            // View.getDefaultSize uses the video size only when the spec is UNSPECIFIED; under
            // AT_MOST or EXACTLY the spec size wins.
            if (!isPlaybackStopped()) {
                int w = SurfaceView.getDefaultSize(getVideoWidth2(), paramInt1);
                int h = SurfaceView.getDefaultSize(getVideoHeight2(), paramInt2);
                setMeasuredDimension(w, h);
            } else {
                super.onMeasure(paramInt1, paramInt2);
            }
        }
    }

    /**
     * Moving to a different id clears the flag, so each bean gets one stall mark. Unlike a pure
     * query, this records the id it was given.
     */
    private boolean isBeanMarked(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
            bufferMarked = false;
        }
        return bufferMarked;
    }

    private void markBean(long id) {
        if (lastBeanId != id) {
            lastBeanId = id;
        }
        bufferMarked = true;
    }

    /**
     * Subclasses return false to keep the surface and container when stop() runs.
     */
    protected boolean shouldClearView() {
        return true;
    }

    /**
     * Shows the bean's title and duration, resets the load count and position, and records the
     * mobile-data tip before stopping the old playback; play() runs only if stopPlayback succeeds.
     */
    private void playNextBean(CommonBean commonbean) {
        if (commonbean == null) {
            return;
        }
        bindBean(commonbean);
        loadRetries = 0;
        savedPosition = 0;
        if (NetworkUtils.isMobileNetwork() && !mobileTipShown) {
            mobileTipShown = true;
            pendingMobileTip = true;
        }
        if (!stopPlayback()) {
            return;
        } else {
            Logger.debug(Tag, "playNext");
            play();
            return;
        }
    }

    @Override
    public void prepare() {
        playNextBean(PlaybackManager.getInstance().getCurrentBean());
    }

    @Override
    public void stop() {
        Logger.debug(Tag, "Stop play mv");
        stopPlayback();
        if (shouldClearView()) {
            clearContainer();
        }
        resetCounters();
    }

    private void resetCounters() {
        loadRetries = 0;
        seekRetries = 0;
        savedPosition = 0;
    }

    /**
     * Must run before createSurface, because that registers whatever surfaceCallback holds at that
     * moment.
     */
    void initSurfaceCallback() {
        surfaceCallback = new SurfaceCallback();
        seekRetries = 0;
    }

    public void addSurfaceToContainer(VideoSurfaceView surfaceView,
            RelativeLayout.LayoutParams layoutparams) {
        videoContainer.setClipChildren(true);
        videoContainer.addView(surfaceView, layoutparams);
    }

    public void clearContainer() {
        videoContainer.removeAllViews();
        videoContainer.setVisibility(View.GONE);
    }

    public void showContainer() {
        videoContainer.setVisibility(View.VISIBLE);
    }

    protected void resetSurface() {
        initSurfaceCallback();
        createSurface();
    }

    /**
     * Removes any previous surface and builds a new one on the application context. Fitted sizes
     * and margins are zeroed so adjustVideoLayout fits the next video afresh.
     */
    private void createSurface() {
        clearContainer();
        surfaceView = new VideoSurfaceView(MyApplication.AppContext);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surfaceCallback);
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.requestFocus();
        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(layoutparams);
        fittedWidth = 0;
        fittedHeight = 0;
        horizontalMargin = 0;
        verticalMargin = 0;
        surfaceView.setBackgroundColor(0);
        addSurfaceToContainer(surfaceView, layoutparams);
        // Puts this surface's layer above another SurfaceView's surface in the window, but still
        // under the window itself.
        surfaceView.setZOrderMediaOverlay(true);
        playerView.hideControls();
        showContainer();
        surfaceView.requestLayout();
        surfaceView.invalidate();
        surfaceView.requestFocus();
    }

    /**
     * Unhooks the surface callbacks so the hooks stop firing, then tears down the host controller;
     * it is used when the no-network dialog is cancelled.
     */
    public void detachSurface() {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        playerController.destroy();
    }

    private void releaseProxy() {
        // Nothing has been loaded yet, so there are no proxy clients to close. Errors from the
        // proxy are only printed.
        if (TextUtils.isEmpty(originUrl)) {
            return;
        }
        try {
            HttpProxyCacheServer proxyCache = ProxyServer.getProxy(getActivity());
            proxyCache.shutdownClients(originUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updatePlayerProgress() {
        // Skipped while the fragment is not resumed or not playing. The posted task reads
        // savedPosition when it runs, not when it is posted.
        if (!isResumed()) {
            return;
        }
        if (isPlaying()) {
            savedPosition = getPlayPosition();
            if (playerView != null) {
                MainThreadPoster.getInstance().post(new TaskHelper.RequestTask() {
                    @Override
                    public void call() {
                        playerView.setSeekPosition(savedPosition);
                        playerView.setPlayMode(getDuration());
                    }
                });
            }
        }
    }

    @Override
    public void onTick(Countdown t) {
        updatePlayerProgress();
        if (playerView.isFinished()) {
            return;
        }
        if (isPlaying()) {
            return;
        }

        // A tick that arrives after onDestroyView stops the countdown itself.
        if (destroyed) {
            Logger.debug(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }
        if (bufferWaitTicks >= 0) {
            bufferWaitTicks++;
            CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
            // With tickInterval 1000 the limits are 12 and 32 ticks: tick 13 marks the bean, and
            // tick 33 (>32) flags an error and stops counting. A null bean skips the mark and
            // leaves only the error limit. Apart from that error, this class sets the count back
            // to 0 only in requestMvUrl.
            if (bufferWaitTicks > BUFFER_WAIT_MS / tickInterval && bean != null
                    && !isBeanMarked(bean.id)) {
                markBean(bean.id);
            } else if (bufferWaitTicks > MAX_WAIT_MS / tickInterval) {
                bufferWaitTicks = -1;
                Logger.info("lxpmoon", "playNextMv");
                updateCurrentId();
                if (playerView != null) {
                    playerView.setStatus(PlayerStatus.ERROR);
                }
                bufferMarked = false;
            }
        }
    }

    /**
     * 记录同一个视频连续缓冲超时的次数
     */
    protected void updateCurrentId() {
        // Example: three timeouts in a row on bean 7 leave currentId 7 and sameIdCount 0, 1, then
        // 2; a timeout on a different id sets the count back to 0.
        CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
        if (bean != null) {
            if (currentId != bean.id) {
                currentId = bean.id;
                sameIdCount = 0;
            } else {
                sameIdCount++;
            }
        }
    }

    @Override
    public boolean seekTo(int msec) {
        if (isPlaybackStopped()) {
            return false;
        }
        int duration = getDuration();
        int bufPercent = getBufferPercent();
        // Float arithmetic: 50000 ms of 200000 gives 25. With duration 0, a positive msec gives
        // Infinity, cast to Integer.MAX_VALUE and rejected below, while msec 0 gives NaN, cast to
        // 0.
        int playPercent = (int)((float)msec * 1.0F / (float)duration * 100F);
        Logger.debug(Tag, "changeProgress, bufPercent:" + bufPercent + ", playPercent:" + playPercent);

        if (playPercent >= 100) {
            return false;
        }
        notifySeek(msec);
        // A target inside the buffered share seeks at once, with negative targets clamped to 0,
        // and returns false. With 30% buffered, 25% seeks directly, while 40% takes the path
        // below, shows BUFFERING and returns true.
        if (playPercent <= bufPercent) {
            int position = msec < 0 ? 0 : msec;
            Logger.info("SeekTo", "track seeTo::" + msec);
            doSeek(position);
            return false;
        }
        if (msec > duration) {
            msec = duration;
        }
        // The position is kept so progress and retries can start from the far target.
        savedPosition = msec;
        doSeek(msec);
        Logger.debug("SeekTo", "at buffer outter:" + playPercent + ">" + bufPercent + ",but <"
                + duration);
        playerView.setStatus(PlayerStatus.BUFFERING);

        return true;
    }

    public void bindBean(CommonBean commonbean) {
        if (commonbean != null && playerView != null) {
            playerView.setTitle(commonbean.name);
            playerView.setPlayMode(commonbean.duration);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast runs before super, so an activity that does not implement PlayerController
        // throws ClassCastException here.
        playerController = (PlayerController)activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(Tag, "onCreateView");
        // Cleared so a recreated view lets ticks run again after an earlier onDestroyView.
        destroyed = false;
        View view = inflater.inflate(R.layout.fragment_video_cache_player, container, false);
        videoContainer = (RelativeLayout)view.findViewById(R.id.mv_video_view);
        // The host returns the PlayerView this fragment drives; it must exist before bindBean and
        // the deferred play() below.
        playerView = ((PlayerController)getActivity()).attach(this, SourceType.Melnodex);
        updateScreenSize();
        bindBean(PlaybackManager.getInstance().getCurrentBean());
        viewCreated = true;
        if (pendingLoad) {
            pendingLoad = false;
            play();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        Logger.debug(Tag, "onDestroyView");

        // Stops ticking, marks the view destroyed and closes the current proxy clients. It also
        // unregisters from cache progress, so onCacheAvailable no longer reaches playerView.
        if (timer != null) {
            timer.stop();
        }
        destroyed = true;
        releaseProxy();

        HttpProxyCacheServer proxyCache = ProxyServer.getProxy(getActivity());
        proxyCache.unregisterCacheListener(this);

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Checked by play(), which then does nothing.
        detached = true;
        super.onDetach();
    }

    @Override
    public void onPagePause() {
        Logger.debug(Tag, "fragment pasue");
        // The countdown runs only while the page is visible; onPageResume restarts it at
        // tickInterval.
        timer.stop();
    }

    @Override
    public void onPageResume() {
        Logger.debug(Tag, "fragment resume");
        timer.start(tickInterval);

        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    /**
     * stopPlayback and releaseProxy must run before requestMvUrl, since that replaces originUrl
     * and releaseProxy would then close the new address's clients instead of the old one's.
     */
    protected void startLoad() {
        videoType = QUALITYTYPE_HIGH;
        playRequested = true;
        stopPlayback();
        releaseProxy();
        requestMvUrl();
    }

    /**
     * 加载视频地址
     */
    protected void requestMvUrl() {
        CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
        if (bean == null) {
            return;
        }
        Logger.debug(Tag, "requestMvUrl");
        // Starts stall counting for the new load.
        bufferWaitTicks = 0;
        HttpProxyCacheServer proxyCache = ProxyServer.getProxy(getActivity());
        boolean alive = proxyCache.isAlive();
        String url = bean.getUrl();
        // The alive flag is added once. A URL without a query gains "?alive=1" or "?alive=0", one
        // with a query gains "&alive=1" or "&alive=0", and setUrl keeps it so reloads skip this
        // step.
        if (!TextUtils.isEmpty(url) && !url.contains("alive")) {
            if (url.contains("?")) {
                url += alive ? ("&alive=1") : "&alive=0";
            } else {
                url += alive ? ("?alive=1") : "?alive=0";
            }
        }
        bean.setUrl(url);

        String finalUrl = null;
        originUrl = bean.getUrl();
        // Unregistering first means progress arrives only for the current address.
        proxyCache.unregisterCacheListener(this);
        proxyCache.registerCacheListener(this, originUrl);

        // Cache directories 2 and 3 are checked in that order for the bean's key file with the
        // "-0.mp4" suffix; either match is played from disk and counts as a full cache hit.
        File cacheFile = new File(CacheDirs.getDir(2) + CacheKeyGenerator.generate(bean) + "-0" + ".mp4");
        if (cacheFile.exists()) {
            finalUrl = cacheFile.getPath();
            cacheHit = true;
        } else {
            cacheFile = new File(CacheDirs.getDir(3) + CacheKeyGenerator.generate(bean) + "-0" + ".mp4");
            if (cacheFile.exists()) {
                finalUrl = cacheFile.getPath();
                cacheHit = true;
            } else {
                // Falls back to the proxy. The analytics event records whether the returned
                // address differs from the bean's own, that is, whether the proxy rewrote it.
                finalUrl = proxyCache.getProxyUrl(bean.getUrl());
                cacheHit = proxyCache.isCached(bean.getUrl());
                String msg = "alive():" + !TextUtils.equals(finalUrl, bean.getUrl());
                MobclickAgent.onEvent(MyApplication.AppContext, "video_cache_alive", msg);
            }
        }

        Logger.info(Tag, "proxyUrl: " + finalUrl);
        videoUri = Uri.parse(finalUrl);
        // Reset after choosing the source, so getBufferPercent falls back to the default until
        // onCacheAvailable reports progress.
        cachePercent = 0;
        // Building the new surface is the last step, so its holder events reach the subclass only
        // after videoUri is set.
        resetSurface();
    }

    @Override
    public void play() {
        CommonBean bean;

        // Stops here when TimerChecker reports true, before any deferral or loading.
        if (TimerChecker.checkAndShowTimerEnd(getActivity())) {
            return;
        }

        if (!viewCreated) {
            pendingLoad = true;
            return;
        }

        if (detached) {
            return;
        }

        Logger.verbose(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        videoType = QUALITYTYPE_HIGH;
        // Starts ticking before the queue checks, so the countdown also runs when play() returns
        // early below.
        timer.start(tickInterval);
        PlayQueue queue = PlaybackManager.getInstance().getCurrentItem();
        if (queue == null) {
            return;
        }
        bean = queue.getCurrent();
        if (bean == null || StringUtils.isEmpty(bean.getUrl())) {
            ToastUtils.show("该视频无法播放");
            return;
        }

        // Both resolved addresses only decide which branch runs; every branch that loads calls
        // startLoad, and requestMvUrl reads bean.getUrl() instead.
        Uri fileUrl = UrlResolver.getLocal().getFileUri(bean, videoType);
        String httpUrl = UrlResolver.getRemote().getPlayUrl(bean, videoType);
        if (fileUrl == null && TextUtils.isEmpty(httpUrl)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                networkRetries++;
                // Attempts 1 to 5 skip to the next item; the 6th in a row shows a dialog instead,
                // whose cancel button calls detachSurface. Without an activity it keeps skipping.
                if (networkRetries > 5 && getActivity() != null) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("当前网络不可用，建议您播放已下载资源。")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    detachSurface();
                                }
                            }).show();
                    return;
                }
                Logger.debug(Tag, "no network, try next one, times:" + networkRetries);
                skipToNext(); // 播放下一个
                return;
            }

            networkRetries = 0;

            if (NetworkUtils.isMobileNetwork()) {
                ToastUtils.show("当前正在使用移动网络，请注意流量");
            }
            startLoad();
            return;
        }

        networkRetries = 0;
        startLoad();
    }

    /**
     * Stops and clears the current video before asking the controller for the next one.
     */
    public void skipToNext() {
        stop();
        if (playerController != null) {
            playerController.next();
        }
    }

    @Override
    public void retryPlay() {
        Logger.debug(Tag, "retryPlay");
        play();
    }

    @Override
    public void onCacheAvailable(File file, String url, int percent) {
        // Reports above 85 always reach playerView, and lower ones only when the "updateProg"
        // guard with 500 ms allows them. cachePercent is stored either way and feeds
        // getBufferPercent.
        if (RepeatClickGuard.allowClick("updateProg", 500L) || percent > 85) {
            playerView.setVolume(percent);
            Logger.debug(Tag, String.format("onCacheAvailable. percents: %d, file: %s, url: %s",
                    percent, file, url));
        }

        cachePercent = percent;
    }
}
