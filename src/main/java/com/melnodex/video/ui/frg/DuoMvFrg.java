/*
 * Plays videoUri in a MediaPlayer made each time the display surface is created, and turns its
 * callbacks into statuses on playerView. Preparing ends in onPrepared, which seeks to
 * resumePosition and then waits for the view's ad callback before starting. Errors either restart
 * through play() or are handed to the view, with a retry limit through sameIdCount. Leaving the
 * page saves the position and releases the player; coming back calls play() again. The ready flag
 * guards every query, so getters return 0 until preparing ends.
 */
package com.melnodex.video.ui.frg;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import base.core.common.callback.AdCallback;

import com.melnodex.duoduocartoon.utils.SplashAdHelper;
import com.melnodex.video.data.SourceType;
import com.melnodex.video.player.impl.videocache.BaseVideoCacheFrg;
import com.melnodex.video.player.playlist.PlayerStatus;

/**
 * Plays the current bean with the system MediaPlayer, without the player engine of VideoCacheFrg.
 */
public class DuoMvFrg extends BaseVideoCacheFrg implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener {

    /**
     * Replaced on each surface creation; callbacks compare their player with it to ignore one
     * already released.
     */
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared of the current player until stopPlayback, and mediaPlayer is
     * non-null all that time.
     */
    private boolean ready;
    private int bufferPercent;

    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        // Nothing to play, or no activity to give setDataSource.
        if (videoUri == null || getActivity() == null) {
            return;
        }
        // The old player is released before the new one is made, so two never play at once.
        stopPlayback();
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnInfoListener(this);
        mp.setOnVideoSizeChangedListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnBufferingUpdateListener(this);
        mediaPlayer = mp;
        // These base-class fields are reset for the new player; onPrepared clears preparing and
        // the ad callback sets bufferWaitTicks.
        preparing = true;
        bufferWaitTicks = 0;
        try {
            mp.setDisplay(holder);
            mp.setDataSource(getActivity(), videoUri);
            mp.prepareAsync();
        } catch (Exception e) {
            // A failed setup is passed on as MEDIA_ERROR_UNKNOWN with extra -1004 (I/O), which
            // onError reports to the view instead of replaying.
            onError(mp, 1, -1004);
        }
        if (playerView != null) {
            playerView.hideControls();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        // A late callback from a player already replaced or from a destroyed fragment is dropped.
        if (destroyed || mp != mediaPlayer) {
            return;
        }
        ready = true;
        preparing = false;
        duration = mp.getDuration();
        // The seek runs before start, so playback begins at the saved position.
        if (resumePosition != 0) {
            mp.seekTo(resumePosition);
        }
        // As in the sibling fragments, the start waits for the view's ad callback.
        playerView.setAdCallback(new AdCallback<Object>() {
            @Override
            public Object onResult(Object o, Object o1) {
                // The ad callback may come after the player was replaced; only the current one is
                // started.
                if (mp == mediaPlayer) {
                    mp.start();
                    bufferWaitTicks = -2;
                    // A successful start clears sameIdCount, so the retry limit in onError counts
                    // from here.
                    sameIdCount = 0;
                    playerView.setStatus(PlayerStatus.PLAYING);
                }
                return null;
            }
        });
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {
        if (destroyed) {
            return false;
        }
        updateCurrentId();
        // After updateCurrentId, a sameIdCount above 3 ends the retries: the view gets the error
        // and play() is not called.
        if (sameIdCount > 3) {
            playerView.canPlay(what, extra, SourceType.Melnodex);
            return true;
        }
        playerView.setStatus(savedPosition > 0 ? PlayerStatus.BUFFERING : PlayerStatus.PREPAREING);
        // I/O errors are reported to the view; any other error restarts playback.
        if (what != 1 && what != 260 && what != 261 || extra != -1004) {
            play();
        } else {
            // resumePosition takes savedPosition, so a later play() seeks back there.
            resumePosition = savedPosition;
            playerView.canPlay(what, extra, SourceType.Melnodex);
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only a player that finished preparing reports completion to the view.
        if (!destroyed && ready) {
            playerView.setStatus(PlayerStatus.COMPLETED);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (destroyed) {
            return false;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            playerView.setStatus(PlayerStatus.BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && mp.isPlaying()) {
            // Playing is shown again only if the player is in fact running.
            playerView.setStatus(PlayerStatus.PLAYING);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The layout is fitted to the new video size within the screen size.
        adjustVideoLayout(width, height, screenWidth, screenHeight);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        playerView.onSeekComplete();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    /**
     * Releases and clears the player; it always returns true.
     */
    @Override
    protected boolean stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ready = false;
        bufferPercent = 0;
        return true;
    }

    @Override
    protected int getVideoWidth2() {
        return ready ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    protected int getVideoHeight2() {
        return ready ? mediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Left empty: doSeek does the seeking.
     */
    @Override
    protected void notifySeek(int msec) {
    }

    @Override
    protected void doSeek(int msec) {
        if (ready) {
            // Seeking also resumes a paused player, as in the sibling fragments.
            mediaPlayer.seekTo(msec);
            // Example: a paused video seeked to 30000 ms plays on from there.
            mediaPlayer.start();
        }
    }

    @Override
    protected void onSurfaceChanged() {
    }

    @Override
    protected void onSurfaceDestroyed() {
        // Only the display is dropped; the player stays for the next surface.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected boolean isPlaybackStopped() {
        // A player still preparing counts as not stopped.
        return mediaPlayer == null;
    }

    @Override
    protected int getDefaultBufferPercent() {
        return bufferPercent;
    }

    @Override
    public int getPlayPosition() {
        return ready ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return ready ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return ready && mediaPlayer.isPlaying();
    }

    /**
     * Acts as a toggle: a paused player is started again.
     */
    @Override
    public void pause() {
        if (!ready) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playerView.setStatus(PlayerStatus.PAUSED);
        } else {
            mediaPlayer.start();
            playerView.setStatus(PlayerStatus.PLAYING);
        }
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        // The position is kept only when the player was ready and takeSplashPending returns false;
        // otherwise the previous resumePosition stays.
        if (ready && !SplashAdHelper.takeSplashPending()) {
            resumePosition = mediaPlayer.getCurrentPosition();
        }
        // The player is released on every page pause, so onPageResume must build it again through
        // play().
        stopPlayback();
        clearContainer();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        play();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the view goes away, so no callback reaches a dead view.
        stopPlayback();
        super.onDestroyView();
    }
}
