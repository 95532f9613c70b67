/*
 * Wraps one MediaPlayer at a time and forwards its callbacks to a PlayerListener, reporting every
 * state change through onStateChanged. setSurface replaces any current player and prepares a new
 * one; start, pause and seekTo act at once when the player is in a playback state, otherwise they
 * only record intent. targetState keeps what was asked for while state keeps where the player is,
 * so the owner can compare them in onPrepared. release resets both without telling the listener.
 */
package com.melnodex.video.player.engine;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.melnodex.video.player.audio.PlayerEngine;

/**
 * MediaPlayer wrapper of VideoCacheFrg. States: 0 idle, 1 preparing, 2 error, 3 prepared,
 * 4 playing, 5 paused, 6 completed. start() before the end of preparing only records the target
 * state 4; the owner starts again from onPrepared.
 */
public class VideoPlayer implements PlayerEngine, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_ERROR = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;

    private MediaPlayer mediaPlayer;
    private Activity activity;
    private SurfaceHolder holder;
    private PlayerListener listener;
    private MediaPlayer.OnSeekCompleteListener seekListener;
    /**
     * Where the player is, one of the STATE_ values.
     */
    private int state = STATE_IDLE;
    /**
     * What was last asked for; start sets it to 4 even when the player cannot start yet.
     */
    private int targetState = STATE_IDLE;
    /**
     * A seek asked for before preparing ends; 0 means none, so a seek to 0 is never deferred.
     */
    private int seekWhenPrepared;
    private int bufferPercent;

    public static VideoPlayer create() {
        return new VideoPlayer();
    }

    public void setPlayerListener(PlayerListener l) {
        listener = l;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekListener = l;
    }

    public void attachActivity(Activity a) {
        activity = a;
    }

    /**
     * The holder is kept so that the next player made by setSurface gets it too.
     */
    public void setDisplay(SurfaceHolder h) {
        holder = h;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(h);
        }
    }

    /**
     * Opens the uri and starts preparing it.
     */
    public void setSurface(Uri uri) {
        // Any previous player is released first, so there is never more than one.
        release();
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(this);
        mp.setOnErrorListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnInfoListener(this);
        mp.setOnVideoSizeChangedListener(this);
        mp.setOnBufferingUpdateListener(this);
        // The seek listener is read now; setting a new one later does not reach this player.
        mp.setOnSeekCompleteListener(seekListener);
        mediaPlayer = mp;
        try {
            mp.setDisplay(holder);
            mp.setDataSource(activity, uri);
            mp.prepareAsync();
            // PREPARING is set only after prepareAsync returned; if any step throws, onError sets
            // ERROR and tells the listener instead.
            setState(STATE_PREPARING);
        } catch (Exception e) {
            onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /**
     * True for states 3 to 6, where MediaPlayer accepts start, pause and queries.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null && state != STATE_IDLE && state != STATE_PREPARING
                && state != STATE_ERROR;
    }

    /**
     * Every state change goes through here so the listener sees each one.
     */
    private void setState(int s) {
        state = s;
        if (listener != null) {
            listener.onStateChanged(this);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    public int getTargetState() {
        return targetState;
    }

    public boolean isCompleted() {
        return state == STATE_COMPLETED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Pausing only when actually playing keeps state 5 from being set on a prepared or
        // completed player that never started.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
        targetState = STATE_PAUSED;
    }

    public void resume() {
        start();
    }

    /**
     * Example: seekTo(5000) during preparing stores 5000, and onPrepared seeks there and clears
     * it.
     */
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    /**
     * Reports nothing to the listener, so it may run on any thread.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Fields are set directly, not through setState, so the listener gets no call.
        state = STATE_IDLE;
        targetState = STATE_IDLE;
        bufferPercent = 0;
    }

    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * The last percent reported by buffering updates; release sets it back to 0.
     */
    public int getBufferPercentage() {
        return bufferPercent;
    }

    public int getVideoWidth() {
        return isInPlaybackState() ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isInPlaybackState() ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // PREPARED is set before the listener is called, so a start() made from onPrepared takes
        // effect.
        setState(STATE_PREPARED);
        if (seekWhenPrepared != 0) {
            mp.seekTo(seekWhenPrepared);
            seekWhenPrepared = 0;
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        targetState = STATE_ERROR;
        setState(STATE_ERROR);
        // With no listener, or a listener returning false, MediaPlayer treats the error as
        // unhandled and goes on to call onCompletion.
        return listener != null && listener.onError(this, what, extra);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Both fields become 6, so isCompleted is true until the next setSurface or release.
        targetState = STATE_COMPLETED;
        setState(STATE_COMPLETED);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            listener.onInfo(this, what, extra);
        }
        // Returning false leaves the info unconsumed for MediaPlayer.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Stored so getBufferPercentage can answer between updates.
        bufferPercent = percent;
        if (listener != null) {
            listener.onBufferingUpdate(this, percent);
        }
    }
}
