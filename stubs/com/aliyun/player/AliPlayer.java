// Stand-in for the AliPlayer SDK's AliPlayer (SDK not available): it plays nothing. Each call is
// run in order on the main looper, as the SDK's callbacks come there: prepare reports the prepared
// state and a 640x360 video of DURATION ms; once started the position advances with the clock
// (reported every TICK ms) until completion; pause, seek and stop answer as the SDK does.
// States: 2 prepared, 3 started, 4 paused, 5 stopped, 6 completed.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private static final int DURATION = 60000;
    private static final int TICK = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private OnCompletionListener completionListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener sizeListener;
    private OnRenderingStartListener renderingListener;
    private OnStateChangedListener stateListener;
    private OnInfoListener infoListener;
    private PlayerConfig config = new PlayerConfig();
    private int state;
    private long position;

    AliPlayer() {
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    /**
     * The listener is dropped here, so nothing ever reaches it, unlike the AliPlayer SDK, which
     * keeps it and reports playback failures to it.
     */
    public void setOnErrorListener(OnErrorListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        sizeListener = l;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        renderingListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        stateListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        infoListener = l;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    /**
     * The cache settings are dropped here rather than stored, unlike the SDK, which applies them
     * to caching of played media.
     */
    public void setCacheConfig(CacheConfig config) {
    }

    /**
     * Nothing is drawn onto the holder here, unlike the SDK, which renders the video to this
     * surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    public void redraw() {
    }

    /**
     * The source is ignored here, unlike the SDK, which opens the given URL on prepare.
     */
    public void setDataSource(UrlSource source) {
    }

    public void prepare() {
        handler.post(() -> {
            handler.removeCallbacks(tick);
            position = 0;
            setState(2);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (sizeListener != null) {
                sizeListener.onVideoSizeChanged(getVideoWidth(), getVideoHeight());
            }
        });
    }

    @Override
    public void start() {
        handler.post(() -> {
            if (state != 2 && state != 4 && state != 6) {
                return;
            }
            boolean first = state == 2;
            if (position >= DURATION) {
                position = 0;
            }
            setState(3);
            if (first && renderingListener != null) {
                renderingListener.onRenderingStart();
            }
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, TICK);
        });
    }

    private void tick() {
        position = Math.min(position + TICK, DURATION);
        info(InfoCode.CurrentPosition, position);
        info(InfoCode.BufferedPosition, DURATION);
        if (position < DURATION) {
            handler.postDelayed(tick, TICK);
        } else {
            setState(6);
            if (completionListener != null) {
                completionListener.onCompletion();
            }
        }
    }

    @Override
    public void pause() {
        handler.post(() -> {
            if (state == 3) {
                handler.removeCallbacks(tick);
                setState(4);
            }
        });
    }

    @Override
    public void seekTo(long ms) {
        handler.post(() -> {
            position = Math.max(0, Math.min(ms, DURATION));
            info(InfoCode.CurrentPosition, position);
            if (seekCompleteListener != null) {
                seekCompleteListener.onSeekComplete();
            }
        });
    }

    @Override
    public void stop() {
        handler.post(() -> {
            handler.removeCallbacks(tick);
            if (state != 0) {
                setState(5);
            }
        });
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = 0;
    }

    public long getDuration() {
        return state >= 2 ? DURATION : 0;
    }

    public int getVideoWidth() {
        return 640;
    }

    public int getVideoHeight() {
        return 360;
    }

    private void setState(int s) {
        state = s;
        if (stateListener != null) {
            stateListener.onStateChanged(s);
        }
    }

    private void info(InfoCode code, long value) {
        if (infoListener != null) {
            infoListener.onInfo(new InfoBean(code, value));
        }
    }
}
