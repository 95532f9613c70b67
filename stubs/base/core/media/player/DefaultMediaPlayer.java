// Stands in for the maker's base library: DefaultMediaPlayer (BasePlayer on android.media.MediaPlayer).
package base.core.media.player;

import android.media.MediaPlayer;

public class DefaultMediaPlayer extends BasePlayer {
    private final MediaPlayer player = new MediaPlayer();

    public DefaultMediaPlayer() {
        player.setOnCompletionListener(mp -> {
            // A file still being written can end early: only the real end counts as completed.
            if (getCurrentPosition() >= getDuration() - 1000) setState(5);
            if (onCompletionListener != null) onCompletionListener.onCompletion(this);
        });
        player.setOnErrorListener((mp, what, extra) ->
                onErrorListener == null || onErrorListener.onError(this, what, extra));
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, percent);
        });
    }

    @Override
    public synchronized boolean play(String path) {
        try {
            player.reset();
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            setState(0);
            return false;
        }
        setState(2);
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
        if (autoPlay) {
            player.start();
            setState(4);
        } else {
            setState(3);
        }
        if (onPlayReadyListener != null) onPlayReadyListener.onPlayReady(this);
        return true;
    }

    @Override
    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            player.pause();
            setState(3);
        }
    }

    @Override
    public void resume() {
        if (isPaused()) {
            player.start();
            setState(4);
        }
    }

    @Override
    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
        setState(0);
    }

    @Override
    public void release() {
        player.release();
        setState(0);
    }

    @Override
    public void reset() {
        player.reset();
        setState(0);
    }

    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getDuration() {
        try {
            return player.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    @Override
    public boolean isSupported(String url) {
        return true;
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean on) {
        player.setScreenOnWhilePlaying(on);
    }
}
