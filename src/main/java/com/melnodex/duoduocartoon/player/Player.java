/*
 * Plays audio files by path through one MediaPlayer and reports phone calls and headset unplugging
 * to a Callback. playPath queues a task on a single-worker executor that resets the player, sets
 * the source and starts async preparation; onPrepared then starts playback, and onError resets the
 * player so the next playPath can proceed. The constructor registers a call-state listener and a
 * headset broadcast receiver at once, so stopListening must be called to undo them. After release
 * the player is null and the executor is shut down, so later playPath calls are dropped or do
 * nothing.
 */
package com.melnodex.duoduocartoon.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.duoduocartoon.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *@Description: 语音播放类
 */
public class Player implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private final String TAG = "Player";

    private Context context;
    private Callback listener;

    /**
     * Created in the constructor and set to null by release, which is why most methods check for
     * null before use.
     */
    private MediaPlayer mediaPlayer;
    private TelephonyManager telephonyManager;
    private PhoneCallListener phoneListener;
    private ExecutorService executor;

    /**
     * Built at field initialization so it exists when the constructor registers it; stopListening
     * must unregister this same instance.
     */
    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    /**
     * The context must provide the telephony service, and both listeners are live as soon as this
     * returns.
     */
    public Player(Context ctx) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);

        context = ctx;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        phoneListener = new PhoneCallListener();
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * @return:ExecutorService 返回本身执行者线程池
     * @Description:获取统一异步线程执行者
     */
    public ExecutorService getExecutor() {
        // Created on first call and reused, so every playPath task shares one queue and one
        // worker.
        if (executor == null) {
            // No core threads, a single worker that ends after 60 idle seconds, and a queue
            // so that tasks run one at a time in the order they were submitted.
            executor = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * @return:boolean 返回当前播放器是否在播放
     * @Description:当前播放器是否在播放语音
     */
    public boolean isPlaying() {
        // MediaPlayer.isPlaying can throw in some states, so any exception here is reported as not
        // playing.
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * @Description:暂停播放音频
     */
    public void pause() {
        // Pausing when nothing is playing, including after release, is a no-op.
        if (!isPlaying()) {
            return;
        }

        try {
            mediaPlayer.pause();
        } catch (Exception e) {
            LogUtils.logExceptionWithTag(TAG, e);
        }
    }

    /**
     * @param path :语音存储路径
     * @Description:根据路径播放语音
     */
    public void playPath(final String path) {
        // Once release has shut the executor down, new requests are dropped here instead of being
        // rejected by execute.
        if (getExecutor().isShutdown())
            return;

        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked on the worker thread because release may have nulled the player
                    // after this task was queued.
                    if (mediaPlayer == null)
                        return;

                    // reset returns the player to the idle state, which setDataSource needs even
                    // after an earlier track or error.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    // This returns before preparation ends, so playPath returns before any sound
                    // starts; playback begins in onPrepared.
                    mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    LogUtils.logExceptionWithTag(TAG, e);
                } catch (IOException e) {
                    LogUtils.logExceptionWithTag(TAG, e);
                } catch (Exception e) {
                    LogUtils.logExceptionWithTag(TAG, e);
                }
            }
        });
    }

    /**
     * @Description: 释放播放器资源
     */
    public void release() {
        mediaPlayer.release();
        mediaPlayer = null;

        if (executor != null) {
            try {
                executor.shutdown();
                // Queued tasks get only 10 ms to finish before shutdownNow interrupts the worker.
                if (!executor.awaitTermination(10, TimeUnit.MILLISECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
            } catch (Exception e) {
                LogUtils.logErrorWithTag(TAG, "mExecutorService.shutdown() failed" + e);
                LogUtils.logExceptionWithTag(TAG, e);
            }
        }
    }


    /**
     * @param cb :监听回调
     * @Description:设置播放器相关事件监听回调
     */
    public void setListener(Callback cb) {
        listener = cb;
    }


    /**
     * @Description:开始播放音频
     */
    public void start() {
        if (mediaPlayer != null) {
            try {
                // Resumes after pause; on a player that is not prepared, the thrown exception is
                // only logged.
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils.logExceptionWithTag(TAG, e);
            }
        }
    }

    /**
     * @Description:取消事件监听
     */
    public void stopListening() {
        context.unregisterReceiver(headsetReceiver);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int iError, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to its
        // completion callback; reset leaves the player idle for the next playPath.
        LogUtils.logErrorWithTag(TAG, "onError: " + iError + "," + i1);
        mediaPlayer.reset();

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts at once when async preparation ends, so each playPath plays without a separate
        // start call.
        mediaPlayer.start();
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Both ringing and an active call report onCallStarted; the idle state is ignored, so
            // nothing signals a call ending.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:    // 来电振铃状态
                case TelephonyManager.CALL_STATE_OFFHOOK:    // 通话状态
                    if (listener != null) {
                        listener.onCallStarted();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class HeadsetReceiver extends BroadcastReceiver {

        /**
         * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
         * once; this flag drops that first delivery.
         */
        public boolean skipFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                if (skipFirst) {
                    skipFirst = false;
                    return;
                }
                // State 0 means unplugged and 1 plugged; a missing extra yields 4 and falls to
                // default, so only 0 reaches the callback.
                int state = intent.getIntExtra("state", 4);//如果没有指定状态变量，返回4
                switch (state) {
                    case 0:
                        if (listener != null) {
                            listener.onHeadsetUnplugged();
                        }
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Events arriving before setListener, or while the listener is null, are dropped.
     */
    public interface Callback {
        void onCallStarted();

        void onHeadsetUnplugged();
    }
}
