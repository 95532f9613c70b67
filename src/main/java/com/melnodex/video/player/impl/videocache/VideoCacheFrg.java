/*
 * A video screen that plays one playlist item through a lazily created VideoPlayer, drives the
 * player view's status from engine callbacks and retries playback after errors. getOrCreatePlayer
 * builds the player on first use and wires in both listeners; stopPlayback and onPagePause drop it
 * again, so the next call builds a fresh one. Starting is always deferred: startPlayback only
 * hands the view an ad callback, and the player starts when that callback fires. Playback resumes
 * at resumePosition, which is set when the page pauses or on I/O errors and applied when the
 * surface is created.
 */
package com.melnodex.video.player.impl.videocache;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import base.core.app.log.Logger;
import base.core.common.callback.AdCallback;
import lib.common.core.task.TaskExecutor;

import com.melnodex.duoduocartoon.utils.SplashAdHelper;
import com.melnodex.video.DuoVideoLib;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.player.current.PlaybackManager;
import com.melnodex.video.player.audio.PlayerEngine;
import com.melnodex.video.player.engine.VideoPlayer;
import com.melnodex.video.player.playlist.PlayerStatus;
import com.melnodex.video.message.MainThreadPoster;
import com.melnodex.video.task.TaskHelper;

import java.lang.ref.WeakReference;

public class VideoCacheFrg extends BaseVideoCacheFrg {

    /**
     * Null means no player exists; isPlaybackStopped reads it directly, while every other accessor
     * goes through getOrCreatePlayer.
     */
    VideoPlayer mediaPlayer;

    /**
     * Forwards seek completion from the player to the view so it can update after doSeek.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            playerView.onSeekComplete();
        }
    };

    /**
     * Shared by every player that getOrCreatePlayer builds, so its callbacks always act on the
     * current mediaPlayer rather than on the engine argument.
     */
    private PlayerEngine.PlayerListener playerListener = new PlayerEngine.PlayerListener() {
        @Override
        public void onPrepared(PlayerEngine engine) {
            Logger.info(Tag, "onPrepared");
            VideoPlayer vp = getOrCreatePlayer();
            // Starts only if the player's target state is 4, the state isPlaying treats as
            // playing; even then the start waits for the view's ad callback.
            if (vp.getTargetState() == 4) {
                startPlayback(vp);
            }
            duration = vp.getDuration();
            preparing = false;
        }

        @Override
        public boolean onError(PlayerEngine engine, int what, int extra) {
            // Returning false after the screen is destroyed leaves the error unhandled here, so no
            // retry or view update happens.
            if (destroyed) {
                Logger.info(Tag, "onError, " + what + "--->" + extra);
                Logger.info(Tag, "onError, mvFrag 已经退出，不在处理错误");
                return false;
            }

            Logger.info(Tag, "onError, " + what + "--->" + extra);
            updateCurrentId();

            // sameIdCount is reset to 0 only when onStateChanged sees state 4, so once it exceeds
            // 3 (e.g. 4) the retry loop stops and the view decides through canPlay.
            if (sameIdCount > 3) {
                playerView.canPlay(what, extra, SourceType.Melnodex);
                return true;
            }

            // A positive savedPosition means playback had already progressed, so the view shows
            // buffering rather than preparing.
            if (savedPosition > 0) {
                playerView.setStatus(PlayerStatus.BUFFERING);
            } else {
                playerView.setStatus(PlayerStatus.PREPAREING);
            }

            // I/O errors are reported to the view; any other error restarts playback
            if (what != 1 && what != 260 && what != 261 || extra != -1004) {
                play();
            } else {
                // Kept in resumePosition so the next onSurfaceCreated seeks back to where the
                // error happened.
                resumePosition = savedPosition;
                Logger.info(Tag, "onError  position:" + resumePosition + "--->");
                // canPlay is posted through MainThreadPoster instead of being called directly
                // inside the error callback.
                MainThreadPoster.getInstance().post(new TaskHelper.RequestTask() {
                    @Override
                    public void call() {
                        playerView.canPlay(what, extra, SourceType.Melnodex);
                    }
                });
                Logger.info("MVCache", resumePosition + "###2###--------------OnErrorListener----" + what + "-" + extra + "-----######"
                + engine.getState());
            }

            return true;
        }

        @Override
        public void onBufferingUpdate(PlayerEngine engine, int percent) {

        }

        @Override
        public void onCompletion(PlayerEngine engine) {

        }

        @Override
        public void onInfo(PlayerEngine engine, int width, int height) {

        }

        @Override
        public void onVideoSizeChanged(PlayerEngine engine, int width, int height) {
            adjustVideoLayout(width, height, screenWidth, screenHeight);
        }

        @Override
        public void onStateChanged(PlayerEngine engine) {
            if (destroyed) {
                Logger.info(Tag, "onStateChanged, mvFrag 已经退出，不在处理消息通知");
                return;
            }
            // Progress is refreshed on every state change before the status mapping below.
            updatePlayerProgress();
            VideoPlayer vp = getOrCreatePlayer();
            if (vp.getState() == 4) {
                // Reaching state 4 counts as a successful start: the error retry counter is
                // cleared and bufferWaitTicks is set to -2.
                bufferWaitTicks = -2;
                sameIdCount = 0;
                playerView.setStatus(PlayerStatus.PLAYING);
            } else if (vp.getState() == 1) {
                if (savedPosition > 0) {
                    playerView.setStatus(PlayerStatus.BUFFERING);
                } else {
                    playerView.setStatus(PlayerStatus.PREPAREING);
                }
            }
            // Checked after the state mapping, so COMPLETED overrides any status set just above.
            if (vp.isCompleted()) {
                Logger.debug(Tag, "mv complete");
                playerView.setStatus(PlayerStatus.COMPLETED);
            }
        }
    };

    @Override
    protected void doSeek(int msec) {
        final VideoPlayer vp = getOrCreatePlayer();
        if (vp != null) {
            // Starts right after seeking, so a seek also resumes a paused player.
            vp.seekTo(msec);
            vp.start();
        }
    }

    // return if we stop playback
    @Override
    protected boolean stopPlayback() {
        // Goes through getOrCreatePlayer, so if no player exists one is built only to be released;
        // nulling the field makes the next access build a new one.
        getOrCreatePlayer().release();
        mediaPlayer = null;
        return true;
    }

    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        final VideoPlayer vp = getOrCreatePlayer();
        // Needs a video URI; the display is attached before the source so the seek and start apply
        // to a player with both set.
        if (vp != null && videoUri != null) {
            vp.setDisplay(holder);
            vp.setSurface(videoUri);

            if (resumePosition != 0) {
                vp.seekTo(resumePosition);
            }

            startPlayback(vp);
            if (playerView != null) {
                playerView.hideControls();
            }
            // Resets bufferWaitTicks for each new surface.
            bufferWaitTicks = 0;
        }
    }

    private void startPlayback(VideoPlayer vp) {
        // vp.start() runs only when the view invokes this callback; the callback's arguments and
        // return value are ignored.
        playerView.setAdCallback(new AdCallback<Object>() {
            @Override
            public Object onResult(Object o, Object o1) {
                vp.start();
                return null;
            }
        });
    }

    @Override
    protected int getVideoWidth2() {
        final VideoPlayer vp = getOrCreatePlayer();
        return vp != null ? vp.getVideoWidth() : 0;
    }

    @Override
    protected int getVideoHeight2() {
        final VideoPlayer vp = getOrCreatePlayer();
        return vp != null ? vp.getVideoHeight() : 0;
    }

    @Override
    protected void requestMvUrl() {
        // Without a current bean there is nothing to request, and the base request is skipped too.
        CommonBean bean = PlaybackManager.getInstance().getCurrentBean();
        if (bean == null) {
            return;
        }

        String url = bean.getUrl();
        // The "?ver=" check stops the query from being appended twice when this runs again for the
        // same bean. The bean itself is changed, so "a.mp4" stays
        // "a.mp4?ver=<code>&player=1&dhw=1".
        if (!TextUtils.isEmpty(url) && !url.contains("?ver=")) {
            bean.setUrl(url + "?ver=" + DuoVideoLib.VERSION_CODE + "&player=1&dhw=1");
        }
        super.requestMvUrl();
    }

    @Override
    protected void onSurfaceChanged() {

    }

    @Override
    protected void onSurfaceDestroyed() {

    }

    @Override
    protected void notifySeek(int progress) {

    }

    /**
     * Synchronized so concurrent callers share one player; listeners and the activity are attached
     * once per created instance.
     */
    synchronized VideoPlayer getOrCreatePlayer() {
        if (mediaPlayer == null) {
            Logger.info(Tag, "create new media player");
            mediaPlayer = VideoPlayer.create();
            mediaPlayer.setPlayerListener(playerListener);
            mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            mediaPlayer.attachActivity(getActivity());
        }
        return mediaPlayer;
    }

    @Override
    public int getPlayPosition() {
        // Like the other getters, this creates a player if none exists, so querying after
        // stopPlayback leaves a new unprepared player behind.
        return getOrCreatePlayer().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getOrCreatePlayer().getDuration();
    }

    @Override
    public boolean isPlaying() {
        return getOrCreatePlayer().getState() == 4;
    }

    @Override
    public void pause() {
        VideoPlayer vp = getOrCreatePlayer();
        if (vp.getState() == 4) {
            vp.pause();
        } else {
            vp.resume();
        }
    }

    @Override
    protected boolean isPlaybackStopped() {
        return mediaPlayer == null;
    }

    @Override
    protected int getDefaultBufferPercent() {
        final VideoPlayer vp = getOrCreatePlayer();
        return vp != null ? vp.getBufferPercentage() : 0;
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        VideoPlayer vp = getOrCreatePlayer();
        // The position is saved only when the state is not 2 and
        // SplashAdHelper.takeSplashPending() returns false; otherwise the earlier resumePosition
        // is kept.
        if (vp.getState() != 2) {
            if (!SplashAdHelper.takeSplashPending()) {
                resumePosition = vp.getCurrentPosition();
            }
        }
        // Release runs on the executor while the field is cleared at once, so the page can come
        // back and build a new player without waiting.
        TaskExecutor.execute(TaskExecutor.Priority.IMMEDIATELY, new PlayerReleaseTask(vp));
        mediaPlayer = null;

        if (surfaceCallback != null) {
            surfaceCallback = null;
        }
        clearContainer();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Resuming the page calls play() again.
        play();
    }

    private static class PlayerReleaseTask implements Runnable {

        /**
         * Held weakly, so if the player is collected before the task runs, release is skipped.
         */
        private WeakReference<VideoPlayer> playerRef;

        public PlayerReleaseTask(VideoPlayer player) {
            playerRef = new WeakReference<VideoPlayer>(player);
        }

        @Override
        public void run() {
            if (playerRef.get() != null) {
                playerRef.get().release();
            }
        }
    }
}
