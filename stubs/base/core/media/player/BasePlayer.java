// Stands in for the maker's base library: BasePlayer (player contract; states 0 idle, 2 prepared, 3 paused, 4 playing, 5 completed).
package base.core.media.player;

public abstract class BasePlayer {
    public interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface OnErrorListener {
        boolean onError(BasePlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnInfoListener {
        void onInfo(BasePlayer player, int what, int extra);
    }

    public interface OnPlayReadyListener {
        void onPlayReady(BasePlayer player);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(BasePlayer player, int percent);
    }

    protected OnCompletionListener onCompletionListener;
    protected OnErrorListener onErrorListener;
    protected OnPreparedListener onPreparedListener;
    protected OnInfoListener onInfoListener;
    protected OnPlayReadyListener onPlayReadyListener;
    protected OnBufferingUpdateListener onBufferingUpdateListener;
    protected boolean autoPlay = true;
    private volatile int state;

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    protected void setState(int state) {
        this.state = state;
    }

    public boolean isPrepared() {
        return state >= 2;
    }

    public boolean isPaused() {
        return state == 3;
    }

    public boolean isCompleted() {
        return state == 5;
    }

    public boolean isStopped() {
        return state == 0;
    }

    public abstract boolean play(String path);

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void release();

    public abstract void reset();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract void setVolume(float left, float right);

    public abstract boolean isSupported(String url);

    public abstract int getVideoWidth();

    public abstract void setLooping(boolean looping);

    public abstract void setScreenOnWhilePlaying(boolean on);
}
