/*
 * Wraps one Android MediaPlayer behind the BasePlayer interface and forwards its completion, error
 * and buffering callbacks to the inherited listeners. play() is the main entry point. It resets
 * the MediaPlayer, prepares the given path synchronously and notifies the prepared listener, then
 * either starts playback or stays paused according to autoPlay. seekTo() reloads the stored path
 * through play() before seeking. pause(), resume(), stop(), reset() and release() drive the same
 * MediaPlayer and record numeric states through setState.
 */
package com.melnodex.video.player.audio;

import android.media.MediaPlayer;

import java.io.IOException;

import base.core.media.player.BasePlayer;

/**
 * Audio player based on the Android internal MediaPlayer class.
 * Single file playback only.
 */
public class AudioPlayer extends BasePlayer
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
    @SuppressWarnings("unused")
    private static final String TAG = "AudioPlayer";

    /**
     * Path given to the last play() call; seekTo() plays it again from this field.
     */
    private String dataSource;
    private MediaPlayer player;
    /**
     * Holds the IOException from the last failed play(); a later successful play() does not clear
     * it.
     */
    private Exception error;
    /**
     * Gate for onPrepared(): play() sets it to false before preparing, and onPrepared() does
     * nothing while it is false.
     */
    private boolean preparing;

    /**
     * Registers the completion, error and buffering callbacks; play() prepares synchronously and
     * notifies the prepared listener itself.
     */
    public AudioPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    @Override
    public int getCurrentPosition() {
        // Any exception, including the one from a released player whose field is null, is turned
        // into position 0.
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        // Stays 0 when the player is null or getDuration() throws.
        int mDuration = 0;
        try {
            if (player != null) {
                mDuration = player.getDuration();
            }
        } catch (Exception e) {
        }

        return mDuration;
    }

    @Override
    public void setVolume(float left, float right) {
        if (player != null)
            player.setVolume(left, right);
    }

    @Override
    public void stop() {
        player.stop();
        setState(0);
    }

    public Exception getError() {
        return error;
    }

    @Override
    public boolean isPlaying() {
        boolean mPlaying = false;
        try {
            if (player != null)
                mPlaying = player.isPlaying();
        } catch (Exception e) {
        }

        return mPlaying;
    }

    @Override
    public void pause() {
        // Acts only while the MediaPlayer reports playing, so a second pause is ignored and state
        // 3 is set only by a real pause.
        if (!isPlaying())
            return;

        try {
            player.pause();
            setState(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isSupported(String url) {
        // Reports every URL as unsupported.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onBufferingUpdateListener != null)
            onBufferingUpdateListener.onBufferingUpdate(this, percent);

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sets state 5 before the listener runs, so a listener that reads the state sees the
        // finished value.
        setState(5);
        if (onCompletionListener != null)
            onCompletionListener.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (what == -38) {
            // error -38 is swallowed without notifying the listener
            return true;
        }
        if (onErrorListener != null)
            onErrorListener.onError(this, what, extra);
        // Returning true tells MediaPlayer that the error was handled, so its completion callback
        // is not also triggered for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!preparing)
            return;

        setState(2);
        if (onPreparedListener != null)
            onPreparedListener.onPrepared(this);

        try {
            if (autoPlay) {
                player.start();
                setState(4);
                if (onInfoListener != null)
                    onInfoListener.onInfo(this, 0, 1);

            } else {
                setState(3);
            }
            if (onPlayReadyListener != null)
                onPlayReadyListener.onPlayReady(this);

        } catch (Exception e) {
            // A failure in start() after preparation reaches the listener as MEDIA_ERROR_UNKNOWN
            // with extra 0.
            if (onErrorListener != null)
                onErrorListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    @Override
    public void release() {
        // A released MediaPlayer cannot be reused; after this, the methods that check for null
        // return their defaults.
        player.release();
        player = null;
        setState(0);

    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public void reset() {
        player.reset();
        setState(0);
        // play() keeps the caller's autoPlay value across this call.
        setAutoPlay(true);

    }

    @Override
    public void resume() {
        // isPaused() comes from the base class; start() then continues from the paused position.
        if (!isPaused())
            return;

        try {
            player.start();
            setState(4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int msec) {
        // autoPlay is saved so that neither the false forced below nor the true that reset() sets
        // inside play() outlasts this call.
        boolean wasAutoPlay = autoPlay;
        try {
            // A paused player is reloaded without starting. For example, paused at 10 s,
            // seekTo(30000) replays the path, ends in state 3 and seeks to 30000 while staying
            // paused.
            if (isPaused())
                setAutoPlay(false);
            // The source is prepared again from the start on every seek, and the seek is applied
            // only after play() returns.
            play(dataSource);
            if (player != null)
                player.seekTo(msec);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setAutoPlay(wasAutoPlay);
        }

    }

    @Override
    public void setLooping(boolean b) {
        if (player != null)
            player.setLooping(b);

    }

    @Override
    public void setScreenOnWhilePlaying(boolean b) {

    }

    @Override
    public synchronized boolean play(String path) {
        this.dataSource = path;
        // reset() forces autoPlay to true, so the caller's value is saved here and restored right
        // after.
        boolean keepAutoPlay = autoPlay;
        reset();
        setAutoPlay(keepAutoPlay);
        preparing = false;
        try {
            player.setDataSource(path);
            // prepare() blocks until the source is ready, so the listener calls below run on the
            // caller's thread.
            player.prepare();

            setState(2);
            if (onPreparedListener != null)
                onPreparedListener.onPrepared(this);
            if (autoPlay) {
                player.start();
                setState(4);
                if (onInfoListener != null)
                    onInfoListener.onInfo(this, 0, 1);
            } else {
                setState(3);
            }
            return true;

        } catch (IOException ex) {
            // Only IOException is caught and stored; other exceptions from setDataSource, prepare
            // or start propagate to the caller.
            this.error = ex;
            return false;
        }
    }

}
