/*
 * Plays the current playlist item through the HttpProxyCacheServer local caching proxy into a
 * SurfaceView that it builds on demand, and reports play state, progress and cache percent to an
 * IVideoPlugin supplied by the host activity. Loading runs stopPlayback → resetPlayback →
 * requestProxyUrl → attachSurface, and SurfaceCallback.surfaceCreated then hands the URI to the
 * CachePlayer. getPlayer creates the player lazily, and every path that releases it also nulls the
 * field so the next call builds a fresh one. A Countdown ticking every intervalMs drives progress
 * updates and the buffering and playing timeouts. The player listener turns CachePlayer events
 * into plugin play states and recovery steps.
 */
package com.melnodex.video.player.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import base.core.app.log.Logger;
import lib.core.common.util.Countdown;
import lib.core.base.util.NetworkUtils;
import lib.core.base.util.ToastUtils;
import base.core.common.callback.AdCallback;
import lib.common.core.text.StringUtils;
import lib.common.core.task.TaskExecutor;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;
import com.melnodex.video.util.RepeatClickGuard;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.messagemgr.MessageManager;
import com.melnodex.video.player.IDuoVideoPlayer;
import com.melnodex.video.player.IVideoPlugin;
import com.melnodex.video.player.PlaybackHost;
import com.melnodex.video.player.data.CurPlaylist;
import com.melnodex.video.player.data.PlayState;
import com.melnodex.video.player.manager.PlaybackManager;
import com.melnodex.video.resolver.PlayUrlResolver;
import com.melnodex.video.storage.CacheDirs;
import com.melnodex.video.ui.frg.BaseFragment;
import com.melnodex.video.util.FileNameBuilder;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 通过本地代理缓存播放视频的Fragment
 */
public class VideoCacheFrg extends BaseFragment implements CacheListener, Countdown.Listener, IDuoVideoPlayer {
    public static final String Tag = "VideoCacheFrg";

    // 无网络时连续跳过的最大次数，超过后弹框提示
    protected static final int MAX_NO_NETWORK_RETRIES = 5;

    /**
     * Set to a fresh instance by initCacheState just before attachSurface registers it on the new
     * holder; onPagePause nulls it.
     */
    SurfaceCallback surfaceCallback = null;
    // true表示该fragment已经创建了视图
    private boolean viewCreatedFlag;
    // 视图创建前请求了加载，待视图创建后再加载
    private boolean pendingLoad;
    private boolean started = false;
    /**
     * URI given to the player in surfaceCreated, set in requestProxyUrl to either a downloaded
     * file path or the proxy URL; surfaceCreated does nothing while it is null.
     */
    private Uri proxyUri = null;

    /**
     * Quality key passed to the PlayUrlResolver lookups; stopPlayback and resetPlayback reset
     * qualityType to it on every load.
     */
    public static final String QUALITYTYPE_HIGH = "MP4";
    public String qualityType = null;

    private VideoSurfaceView videoSurface = null;
    private RelativeLayout container;
    /**
     * Calls onTick every intervalMs once started; started by onPageResume and stopPlayback,
     * stopped by onPagePause and onDestroyView.
     */
    Countdown timer = new Countdown(this);
    /**
     * Position to seek to when the next surface is created; captured in onPagePause and on the
     * proxy error path, zeroed by resetState and playNext.
     */
    int lastPosition = 0;
    int duration = 0;
    int currentPosition = 0;
    boolean preparing = false;
    /**
     * Ticks counted since loading began; -1 (after a play timeout) and -2 (once playing) make
     * onTick skip timeout counting until requestProxyUrl or surfaceCreated sets it back to 0.
     */
    int timerTicks = -1;
    /**
     * Timeouts become tick counts by dividing by this value: at 1000 ms, 12000 gives 12 ticks and
     * 32000 gives 32.
     */
    int intervalMs = 1000;
    private boolean urlPending = false;

    /**
     * Set in onDestroyView so that listener callbacks and onTick stop driving the plugin after the
     * view is gone; onCreateView clears it.
     */
    private boolean viewDestroyed = false;
    /** 播放界面回调的接口 */
    private PlaybackHost host;

    private static final int BUFFER_TIMEOUT_MS = 12000;
    private static final int PLAY_TIMEOUT_MS = 32000;

    /**
     * Obtained from the host activity in onCreateView; most callers use it without a check, so
     * they expect onCreateView to have run first.
     */
    private IVideoPlugin plugin = null;

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer player) {
            plugin.hideControls();
        }
    };

    /**
     * True when a downloaded file exists or the proxy reports the URL fully cached;
     * getBufferPercent then reports 100.
     */
    private boolean cachedFully;
    /**
     * Latest percentage from onCacheAvailable, reset to 0 on each requestProxyUrl.
     */
    private int cacheProgress;
    /**
     * Once set in onDetach, stopPlayback returns without loading.
     */
    private boolean detached;

    private PlayerEventSource.PlayerListener2 playerListener = new PlayerEventSource.PlayerListener2() {
        @Override
        public boolean onError(PlayerEventSource player, int what, int extra) {
            // Errors arriving after the view is destroyed are only logged, and false is returned.
            if (viewDestroyed) {
                Logger.debug(Tag,"onError, " + what + "--->" + extra);
                Logger.debug(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }
            Logger.debug(Tag,"onError, " + what + "--->" + extra);
            // recordRetry resets the count when the failing id differs from lastRid and otherwise
            // increments it; starting from another id with no other call in between, failures give
            // 0,1,2,3,4, so the fifth one reaches the source switch.
            recordRetry();
            if (retryCount > 3) {
                plugin.selectSource(what, extra, SourceType.Melnodex);
                return true;
            }

            // A position already reached means playback had begun, so the UI shows buffering
            // rather than first-time loading.
            if (currentPosition > 0) {
                // 显示正在缓冲
                plugin.setPlayState(PlayState.BUFFERING);
            } else {
                // 正在加载
                plugin.setPlayState(PlayState.PREPAREING);
            }

            // Only this combination of what and extra codes keeps the position and asks the
            // plugin, on the MessageManager thread, to select another source instead of reloading.
            if (what == 1 || what == 260 || what == 261) {
                if (extra == -1004) {
                    lastPosition = currentPosition;
                    Logger.debug(Tag,"onError  position:" + lastPosition + "--->");
                    MessageManager.getInstance().post(new MessageManager.Runner() {
                        @Override
                        public void call() {
                            errorFlag = true;
                            plugin.selectSource(what, extra, SourceType.Melnodex);
                        }
                    });
                    Logger.debug("MVCache", lastPosition + "###2###" + "--------------OnErrorListener----" + what + "-" + extra
                            + "-----######" + player.getState());
                    return true;
                }
            }

            // Any other error reloads the current item from scratch through stopPlayback →
            // resetPlayback.
            stopPlayback();
            return true;
        }

        @Override
        public void onCompletion(PlayerEventSource player) {

        }

        @Override
        public void onBufferingUpdate(PlayerEventSource player, int percent) {
        }

        @Override
        public void onStateChanged(PlayerEventSource player) {
            if (viewDestroyed) {
                Logger.debug(Tag,"onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            // Progress is refreshed first so the plugin has the latest position before the state
            // is mapped.
            updatePlayProgress();
            CachePlayer cplayer = getPlayer();
            // 4: 播放中
            if (cplayer.getState() == 4) {
                // Reaching state 4 sets timerTicks to -2, which stops onTick from counting
                // timeouts, and clears the retry count.
                started = true;
                timerTicks = -2;
                retryCount = 0;
                plugin.setPlayState(PlayState.PLAYING);
            } else if (cplayer.getState() == 1) {
                // 1: 准备中
                if (currentPosition > 0) {
                    plugin.setPlayState(PlayState.BUFFERING);
                } else {
                    plugin.setPlayState(PlayState.PREPAREING);
                }
            }

            // Completion is checked apart from the state branches, so it is reported whatever
            // getState returned.
            if (cplayer.isCompleted()) {
                // 当前视频播放完毕
                Logger.verbose(Tag, "mv complete");
                plugin.setPlayState(PlayState.COMPLETED);
                started = false;
            }
        }

        @Override
        public void onPrepared(PlayerEventSource player) {
            Logger.debug(Tag,"onPrepared");
            CachePlayer p = getPlayer();
            // startPlayer does not start at once; it registers a callback that the plugin calls
            // later, and it is registered only when the target state is 4.
            if (p.getTargetState() == 4) {
                startPlayer(p);
            }
            duration = p.getDuration();
            preparing = false;
        }


        @Override
        public void onInfo(PlayerEventSource player, int width, int height) {
        }

        @Override
        public void onVideoSizeChanged(PlayerEventSource player, int width, int height) {
            // Uses the screen size read in onCreateView; it stays 0 if readScreenSize failed.
            adjustVideoSize(width, height, screenWidth, screenHeight);
        }
    };

    private int screenWidth = 0;
    private int screenHeight = 0;

    /**
     * Zero until the first adjustVideoSize for the current surface; attachSurface resets them so
     * the margins are computed again for a new video.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Margins from the last letterbox calculation, exposed through getOriTopMargin and
     * getOriLeftMargin.
     */
    private int oriLeftMargin = 0;
    private int oriTopMargin = 0;

    /**
     * A single-id marker for the buffering timeout in onTick; see isRidBlocked and blockRid.
     */
    private boolean ridBlocked = false;
    private long lastBlockedRid = 0;


    boolean playbackReady = false;
    boolean errorFlag = false;
    /**
     * Built lazily by getPlayer; code that releases it sets this to null so a later getPlayer
     * builds a new one.
     */
    CachePlayer player;

    /**
     * The host activity must implement PlaybackHost. The current item's title is shown, and a load
     * requested before the view existed runs here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(Tag,"onCreateView");
        viewDestroyed = false;
        View view = inflater.inflate(R.layout.fragment_video_cache_player, container, false);

        this.container = (RelativeLayout) view.findViewById(R.id.mv_video_view);

        plugin = ((PlaybackHost)getActivity()).getVideoPlugin(this, SourceType.Melnodex);

        readScreenSize();

        CommonBean bean = PlaybackManager.getInstance().getCurBean();
        showBeanInfo(bean);

        // Must be set before the pending check, or stopPlayback would only re-arm pendingLoad.
        viewCreatedFlag = true;
        if (pendingLoad) {
            pendingLoad = false;
            stopPlayback();
        }
        return view;
    }

    /**
     * Unregistering the cache listener stops the proxy from calling onCacheAvailable on a fragment
     * with no view.
     */
    @Override
    public void onDestroyView() {
        Logger.debug(Tag,"onDestroyView");
        if (timer != null) {
            timer.stop();
        }
        viewDestroyed = true;
        MyApplication.getProxy(getActivity()).unregisterCacheListener(this);
        super.onDestroyView();
    }

    /**
     * Synchronized so that concurrent callers cannot each create a player; a new player gets both
     * listeners and the activity.
     */
    synchronized CachePlayer getPlayer() {
        if (player == null) {
            Logger.debug(Tag, "create new media player");
            player = CachePlayer.create();
            player.setPlayerListener(playerListener);
            player.setOnSeekCompleteListener(seekListener);
            player.setActivity(getActivity());
        }
        return player;
    }

    /**
     * Replaces any previous surface with a new one. Playback itself begins only in
     * SurfaceCallback.surfaceCreated, once the holder exists.
     */
    private void attachSurface() {
        removeSurface();
        videoWidth = 0;
        videoHeight = 0;
        oriTopMargin = 0;
        oriLeftMargin = 0;
        videoSurface = new VideoSurfaceView(MyApplication.AppContext);
        videoSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoSurface.getHolder().addCallback(surfaceCallback);
        videoSurface.setFocusable(true);
        videoSurface.setFocusableInTouchMode(true);
        videoSurface.requestFocus();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoSurface.setLayoutParams(layoutParams);
        videoSurface.setBackgroundColor(Color.TRANSPARENT);
        addSurfaceView(videoSurface, layoutParams);
        videoSurface.setZOrderMediaOverlay(true);
        plugin.showControls();
        showContainer();
        videoSurface.requestLayout();
        videoSurface.invalidate();
        videoSurface.requestFocus();
    }


    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException if the activity does not implement PlaybackHost.
        host = (PlaybackHost) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        detached = true;
        super.onDetach();
    }


    void ensurePlayer() {
        getPlayer();
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit and leaves the other window flags as they are.
     */
    private void setFullscreenFlag(boolean full) {
        Activity activity = getActivity();
        Window window = activity.getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (full) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        window.setAttributes(attrs);
    }

    /**
     * The old player is released and dropped so requestProxyUrl and surfaceCreated work on a fresh
     * instance.
     */
    private void resetPlayback() {
        qualityType = QUALITYTYPE_HIGH;
        preparing = true;
        playbackReady = false;
        getPlayer().release();
        player = null;
        requestProxyUrl();
    }


    private boolean firstResume = true;

    /**
     * The first resume only starts the timer. Later resumes reload the current item, because
     * onPagePause released the player and removed the surface.
     */
    @Override
    public void onPageResume() {
        Logger.debug(Tag, "fragment resume");
        timer.start(intervalMs);
        if(firstResume){
            firstResume = false;
            return;
        }
        stopPlayback();
    }


    /**
     * Counts items skipped in a row while offline; reset when an item is playable locally or the
     * network is available.
     */
    private int networkRetries = 0;


    /**
     * Logs the description only when the playlist has a current bean.
     */
    private void logStartPlay(String description) {
        CurPlaylist playList = PlaybackManager.getInstance().getCurPlaylist();
        CommonBean cur = playList.getCurBean();
        if (cur != null) {
            String rid = "&rid=" + cur.id;
            Logger.verbose("startPlay", "logStartPlay:" + description);
        }
    }

    /**
     * Defers the load until the view exists and ignores it after detach. It reloads when a local
     * copy or a network is available, and while offline it skips to the next item.
     */
    @Override
    public void stopPlayback() {
        if (!viewCreatedFlag) {
            pendingLoad = true;
            return;
        }

        if(detached){
            // 已detach则不再加载
            return;
        }

        Logger.info(Tag, "loadMVUrl in, thread id:" + Thread.currentThread().getId());
        urlPending = false;
        qualityType = QUALITYTYPE_HIGH;
        timer.start(intervalMs);

        CurPlaylist playList = PlaybackManager.getInstance().getCurPlaylist();
        if (playList == null) {
            return;
        }
        CommonBean cur = playList.getCurBean();
        if (cur == null || StringUtils.isEmpty(cur.getUrl())) {
            ToastUtils.show("该视频无法播放");
            return;
        }

        // Either a URI from the local resolver or a non-empty path from the main resolver counts
        // as a local copy.
        Uri playUri = PlayUrlResolver.getLocalResolver().getLocalUri(cur, qualityType);
        String playUrl = PlayUrlResolver.getInstance().getLocalPath(cur, qualityType);

        if (playUri != null || !TextUtils.isEmpty(playUrl)) {
            networkRetries = 0;
            resetPlayback();
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            networkRetries = 0;
            if (NetworkUtils.isMobileNetwork()) {
                ToastUtils.show("当前正在使用移动网络，请注意流量");
            }
            resetPlayback();
            return;
        }
        // With a limit of 5, the first five offline attempts in a row each skip to the next item
        // and the sixth shows the dialog; with no activity it keeps skipping.
        networkRetries++;
        if (networkRetries <= MAX_NO_NETWORK_RETRIES || getActivity() == null) {
            Logger.debug(Tag, "no network, try next one, times:" + networkRetries);
            skipCurrent();
            return;
        }

        new AlertDialog.Builder(getActivity()).setMessage("当前网络不可用，建议您播放已下载资源。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's only button exits playback through the host.
                cancelPlay();
            }
        }).show();

    }


    /**
     * Keeps the position unless the player is in state 2 and remembers whether it was playing. The
     * player is released off the calling thread and the surface is removed, so the next resume
     * must rebuild both.
     */
    @Override
    public void onPagePause() {
        Logger.debug(Tag, "fragment pasue");
        timer.stop();
        ensurePlayer();
        CachePlayer player = getPlayer();

        // 2: 出错
        if (player.getState() != 2) {
            lastPosition = player.getCurrentPosition();
        }
        wasPlaying = player.isPlaying();
        TaskExecutor.execute(TaskExecutor.Priority.IMMEDIATELY, new DuoThreadRunnable(player));
        // Cleared at once so later getPlayer calls build a new player instead of touching the one
        // being released.
        this.player = null;

        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        removeSurface();

    }

    /**
     * Holds the player only weakly, so release is skipped if the player was already collected.
     */
    private static class DuoThreadRunnable implements Runnable{

        private WeakReference<CachePlayer> player;

        public DuoThreadRunnable(CachePlayer player) {
            this.player = new WeakReference<CachePlayer>(player);
        }

        @Override
        public void run() {
            if(player.get()!=null){
                player.get().release();
            }
        }
    }


    /**
     * Moves the cache listener to the current URL. A file named from CacheDirs.getDir(2), the
     * FileNameBuilder name and "-0.mp4" is played directly when it exists; otherwise the proxy URL
     * is used.
     */
    private void requestProxyUrl() {
        CommonBean bean = PlaybackManager.getInstance().getCurBean();
        if (bean == null) {
            return;
        }
        Logger.debug(Tag, "requestMvUrl");
        // Zero starts timeout counting in onTick for this load.
        timerTicks = 0;


        HttpProxyCacheServer proxy = MyApplication.getProxy(getActivity());
        proxy.unregisterCacheListener(this);
        String url = bean.getUrl();
        proxy.registerCacheListener(this, url);
        String localFileName = CacheDirs.getDir(2) + FileNameBuilder.getFileName(bean) + "-0" +  ".mp4";
        File f = new File(localFileName);
        String proxyUrl;
        if(f.exists()){
            proxyUrl = f.getPath();
            cachedFully = true;
        }else {
            proxyUrl = proxy.getProxyUrl(url);
            cachedFully = proxy.isCached(url);
        }

        Logger.verbose(Tag, "proxyUrl: "+proxyUrl);
        proxyUri = Uri.parse(proxyUrl);
        cacheProgress = 0;
        // Must run before attachSurface so the new holder gets a fresh callback.
        initCacheState();
        attachSurface();
    }

    /**
     * Forwards the percentage to plugin.setVolume when RepeatClickGuard allows the "updateProg"
     * key with 500, and whenever it is above 85. cacheProgress is stored on every call.
     */
    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if(RepeatClickGuard.allowClick("updateProg", 500) || percentsAvailable > 85){
            plugin.setVolume(percentsAvailable);
            Logger.debug(Tag, String.format("onCacheAvailable. percents: %d, file: %s, url: %s", percentsAvailable,cacheFile, url));
        }
        cacheProgress = percentsAvailable;
    }

    void initCacheState() {
        surfaceCallback = new SurfaceCallback();
        duration = 0;
    }

    class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger.debug(Tag,"surfaceChanged");
        }

        /**
         * Binds the display, sets the URI and seeks to the saved position before scheduling the
         * start; timerTicks 0 restarts timeout counting.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(Tag,"surfaceCreated");
            CachePlayer player = getPlayer();
            if (player != null && proxyUri != null) {
                player.setDisplay(holder);
                player.setVideoUri(proxyUri);
                if (lastPosition != 0) {
                    player.seekTo(lastPosition);
                }
                startPlayer(player);
                if(plugin!=null){
                    plugin.showControls();
                }
                timerTicks = 0;
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    @Override
    public View getVideoView(){
        return videoSurface;
    }

    /**
     * Starts the captured player instance when the plugin invokes the callback; the callback
     * arguments are ignored.
     */
    private void startPlayer(final  CachePlayer player){
        plugin.setListener(new AdCallback<Object>() {
            @Override
            public Object onResult(Object o, Object i) {
                player.start();
                return null;
            }
        });
    }


    /**
     * On any exception the sizes keep their previous values.
     */
    private void readScreenSize() {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @Override
    public int getOriTopMargin() {
        return oriTopMargin;
    }

    @Override
    public int getOriLeftMargin() {
        return oriLeftMargin;
    }

    /**
     * Letterboxes the video inside the screen once per surface. Example: screen 1920x1080 and
     * video 640x480 give 0.5625 < 0.75, so the width is compressed: (1920 - 1080*640/480)/2 = 240
     * px margin on each side. The integer division truncates.
     */
    public void adjustVideoSize(int w, int h, int screenWidth, int screenHeight) {
        if (w != 0 && videoWidth == 0 && videoHeight == 0) {
            double mh = screenHeight;
            double mw = screenWidth;
            double vh = h;
            double vw = w;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if (mh * 1.0 / mw > vh * 1.0 / vw) { // 压缩高度
                int top = (screenHeight - screenWidth * h / w) / 2;
                lp.setMargins(0, top, 0, top);
                oriTopMargin = top;
            } else {
                // 压缩宽度
                int margin = (screenWidth - screenHeight * w / h) / 2;
                lp.setMargins(margin, 0, margin, 0);
                oriLeftMargin = margin;
            }
            videoSurface.setLayoutParams(lp);
            videoHeight = h;
            videoWidth = w;
            if (plugin != null) {
                TaskExecutor.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        plugin.showControls();
                    }
                });
            }
        }
        // The holder's buffer size follows the video size on every call, not only the first.
        if (videoSurface != null && w != 0 && h != 0) {
            videoSurface.getHolder().setFixedSize(w, h);
        }
    }

    protected int retryCount = 0;
    protected boolean cacheActive = false;
    protected long lastRid = 0;

    /**
     * Timeouts count only while the controller is hidden, the player is not playing and timerTicks
     * is non-negative. Example at 1000 ms: tick 13 marks the id, ticks 14–32 do nothing, and tick
     * 33 reports ERROR and sets timerTicks to -1.
     */
    @Override
    public void onTick(Countdown t) {
        updatePlayProgress();
        if (plugin.isControllerShown()) {
            return;
        }

        if (getPlayer() != null && getPlayer().isPlaying()) {
            // 播放正常则不计超时
            return;
        }

        if (viewDestroyed) {
            Logger.debug(Tag, "onTimer, Frg has destroyed, return");
            timer.stop();
            return;
        }

        if (timerTicks < 0) {
            return;
        }
        timerTicks++;
        CommonBean bean = PlaybackManager.getInstance().getCurBean();

        // 缓冲超时，先标记当前资源
        if (timerTicks > (BUFFER_TIMEOUT_MS / (intervalMs))) {
            if (bean != null && !isRidBlocked(bean.id)) {
                blockRid(bean.id);
            } else if (timerTicks > PLAY_TIMEOUT_MS / intervalMs) {
                timerTicks = -1;
                // 播放超时，标记为播放失败
                Logger.verbose("devlog", "playNextMv");
                recordRetry();
                if(plugin!=null){
                    plugin.setPlayState(PlayState.ERROR);
                }
                // Cleared so a later attempt on the same id gets a fresh buffering mark.
                ridBlocked = false;
            }
        }


    }

    /**
     * Increments only on repeated failures of the same id; a new id resets the count to 0.
     */
    protected void recordRetry(){
        CommonBean bean = PlaybackManager.getInstance().getCurBean();
        if(bean!=null){
            if(lastRid!= bean.id){
                lastRid = bean.id;
                retryCount = 0;
            }else {
                retryCount++;
            }
        }
    }

    /**
     * A different id clears the mark, so a mark only applies to the id it was set for.
     */
    private boolean isRidBlocked(long rid) {
        if (lastBlockedRid != rid) {
            lastBlockedRid = rid;
            ridBlocked = false;
        }

        return ridBlocked;
    }

    private void blockRid(long rid) {
        if (lastBlockedRid != rid) {
            lastBlockedRid = rid;
        }
        ridBlocked = true;
    }


    /**
     * Fully cached wins, then the proxy's reported percentage, then the player's own buffer
     * percentage.
     */
    private int getBufferPercent() {
        if (cachedFully) {
            return 100;
        } else if (cacheProgress > 0) {
            return cacheProgress;
        }
        CachePlayer player = getPlayer();
        if (player != null) {
            return player.getBufferPercentage();
        }
        return 0;
    }


    public void addSurfaceView(VideoSurfaceView view, RelativeLayout.LayoutParams params) {
        container.setClipChildren(true);
        container.addView(view, params);
    }

    /**
     * Removes every child and hides the container; showContainer makes it visible again.
     */
    public void removeSurface() {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    private boolean wasPlaying = true;

    /**
     * A SurfaceView that does not consume touch or trackball events and measures itself from the
     * player's video size.
     */
    class VideoSurfaceView extends SurfaceView {

        public VideoSurfaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoSurfaceView(Context context) {
            super(context);
        }

        public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;// 屏蔽点击事件的上传
        }

        @Override
        public boolean onTrackballEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        /**
         * getDefaultSize uses the video dimension only for an UNSPECIFIED spec and the spec size
         * otherwise; getPlayer here creates a player if none exists.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            CachePlayer player = getPlayer();
            if (player != null) {
                int width = getDefaultSize(player.getVideoWidth(), widthMeasureSpec);
                int height = getDefaultSize(player.getVideoHeight(), heightMeasureSpec);
                setMeasuredDimension(width, height);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Runs only while resumed and playing. setSpeed receives the position and setProgress the
     * duration, posted through MessageManager.
     */
    void updatePlayProgress() {
        if (!isResumed()) {
            return;
        }
        final CachePlayer player = getPlayer();
        if (player.isPlaying()) {
            currentPosition = player.getCurrentPosition();
            if (plugin != null) {
                MessageManager.getInstance().post(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        plugin.setSpeed(currentPosition);
                        plugin.setProgress(player.getDuration());
                    }
                });
            }
        }
    }

    public void showBeanInfo(CommonBean bean) {
        if (bean == null) {
            return;
        }
        if(plugin!=null){
            plugin.setTitle(bean.name);
            plugin.setProgress(bean.duration);
        }
    }

    @Override
    public boolean isPlaying2() {
        return getPlayer().getState() == 4;
    }

    /**
     * Removing the callback keeps a pending surface creation from starting playback before the
     * host exits.
     */
    public void cancelPlay() {
        if(videoSurface!=null){
            videoSurface.getHolder().removeCallback(surfaceCallback);
        }
        host.exitPlay();
    }

    /**
     * Toggles between pause in state 4 and resume in any other state.
     */
    @Override
    public void play() {
        CachePlayer player = getPlayer();
        if (player.getState() == 4) {
            player.pause();
        } else {
            player.resume();
        }
    }

    /**
     * pause releases the player and clears the position, so the host's next item starts from zero.
     */
    public void skipCurrent() {
        pause();
        host.skipToNext();
    }

    private void resetState() {
        lastPosition = 0;
        started = false;
        duration = 0;
        currentPosition = 0;
        urlPending = false;
    }

    /**
     * The mobile flags are set once, the first time a mobile network is seen. The player is
     * released before reloading through stopPlayback.
     */
    private void playNext(CommonBean next) {
        if (next == null) {
            return;
        }
        showBeanInfo(next);
        lastPosition = 0;
        currentPosition = 0;
        if (NetworkUtils.isMobileNetwork() && !mobileWarned) {
            mobileWarned = true;
            wasMobile = true;
        }
        getPlayer().release();
        player = null;
        Logger.debug(Tag,  "playNext");
        stopPlayback();
    }

    protected boolean wasMobile = false;
    protected boolean mobileWarned = false;

    /**
     * Full teardown rather than a resumable pause: the player is released, the surface removed and
     * the position zeroed.
     */
    @Override
    public void pause() {
        Logger.debug(Tag, "Stop play mv");
        getPlayer().release();
        player = null;
        removeSurface();
        resetState();
    }

    /**
     * Reloads whatever item PlaybackManager currently reports.
     */
    @Override
    public void release() {
        CommonBean next = PlaybackManager.getInstance().getCurBean();
        playNext(next);
    }

    @Override
    public int getDuration() {
        return getPlayer().getDuration();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    /**
     * Returns true only for a seek past the buffered part, after showing BUFFERING. Example:
     * duration 200000, position 50000 gives 25%; with 40% buffered it seeks, starts and returns
     * false, and with 10% buffered it returns true. With duration 0, a positive position becomes
     * Integer.MAX_VALUE and returns false.
     */
    @Override
    public boolean canSeekTo(int position) {
        CachePlayer mp = getPlayer();
        if (mp != null) {
            final int duration = mp.getDuration();
            int bufPerent = getBufferPercent();
            int playPercent = (int) (position * 1.0F / duration * 100.0F);
            Logger.debug(Tag, "changeProgress, bufPercent:" + bufPerent + ", playPercent:" + playPercent);
            if (playPercent >= 100) {
                return false;
            }
            if (playPercent <= bufPerent) {

                // A negative position reaches this branch because its percentage is below any
                // buffer value, and it is clamped to 0.
                int resetPositon = position < 0 ? 0 : position;
                Logger.verbose("SeekTo", "track seeTo::" + "" + position);
                mp.seekTo(resetPositon);
                mp.start();
                //这是缓冲范围内的拖动，已经移动完毕
                return false;
            }
            int curProgress = position > duration ? duration : position;
            currentPosition = curProgress;
            mp.seekTo(currentPosition);
            mp.start();
            Logger.debug("SeekTo", "at buffer outter:" + playPercent + ">" + bufPerent + "," + "but <" + duration);
            plugin.setPlayState(PlayState.BUFFERING);

        } else {
            return false;
        }
        return true;
    }


    /**
     * Reloads the current item through stopPlayback.
     */
    @Override
    public void stop() {
        Logger.debug(Tag,  "retryPlay");
        stopPlayback();
    }

    @Override
    public int getPlayProgress() {
        return getPlayer().getCurrentPosition();
    }
}
