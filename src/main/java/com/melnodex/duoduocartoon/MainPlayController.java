/*
 * Holds the app-side view of playback for a bound AudioService and passes its events on to
 * registered listeners. connect binds the service, and the binder then reports through a
 * PlayerCallback, which writes the position and length fields here and relays each event to the
 * listener list. Commands such as pause, next, previous, stop, seek and exit go back to the
 * service as broadcast intents. onBufferUpdate and onPositionUpdate compare play and buffer
 * progress on a 0–200 scale. They pause when the buffer ahead runs short and resume when it
 * refills, and the SeekBar callbacks turn drags into seek broadcasts.
 */
package com.melnodex.duoduocartoon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.SeekBar;

import base.core.app.log.Logger;
import lib.common.core.util.StorageUtils;
import lib.core.base.util.ToastUtils;
import lib.core.ext.event.EventLog;

import com.melnodex.duoduocartoon.service.AudioService;
import com.melnodex.duoduocartoon.utils.PlaybackNotification;
import com.melnodex.video.message.MainThreadPoster;
import com.melnodex.video.message.ObserverKey;
import com.melnodex.video.data.CommonBean;
import com.melnodex.video.observer.PlayObserver;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks;
import com.melnodex.video.util.PlayConfig;
import com.melnodex.video.util.RepeatClickGuard;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc  : 播放器
 * </pre>
 */
public class MainPlayController implements SeekBar.OnSeekBarChangeListener {
    /**
     * One action applied to a single listener. forEachListener calls it once per registered
     * listener, and each small visitor class carries the arguments of one event.
     */
    interface ListenerVisitor {
        void visit(PlayerCallbacks.PlayerListener listener);
    }

    /**
     * Static but assigned in the constructor, so it is set once the singleton exists. disconnect
     * unbinds with this same object.
     */
    private static ServiceConnectionHolder serviceConnection;
    private final String tag = "MainPlayController";
    /**
     * Full scale of the play and buffer bars used by toProgress, the buffering checks and the drag
     * handling.
     */
    private final int MAX_PROGRESS = 200;
    private static MainPlayController instance;
    private static Context appContext = MyApplication.AppContext;
    private Handler handler;
    private AudioService.PlayerBinder audioService;


    /**
     * Time of the last accepted drag release. It is reset to 0 on each drag start, so the
     * one-second guard only blocks a repeated release.
     */
    private long lastSeekTime = 0;

    /**
     * 监控缓冲状态时用的私有变量
     */
    long duration = 0; // 缓冲的总长度
    long mediaDuration = 0; // 媒体时长
    long position = 0; // 播放位置
    private long bufferedPosition = 0; // 已缓冲长度

    /**
     * Set by updatePlayState to the opposite of the play state and passed to new listeners in
     * addListener.
     */
    private boolean paused;
    /**
     * True while the user drags the seek bar. onBufferUpdate ignores position reports during that
     * time.
     */
    private boolean seeking = false;
    /**
     * Set when onBufferUpdate sends a pause for a short buffer and cleared when onPositionUpdate
     * resumes, so each side fires once per stall.
     */
    private boolean buffering = false;
    /**
     * Set only in onServiceConnected. While it is false, the getters and isPlaying return defaults
     * and seekTo does nothing.
     */
    private boolean bound = false;

    /**
     * Item last reported by onItemSwitch. reachedThreshold is reset on each switch and set once
     * per item in PlayerCallback.onPlayingPosition.
     */
    CommonBean currentBean = null;
    boolean reachedThreshold = false;

    private List<PlayerCallbacks.PlayerListener> listeners = new ArrayList<>();


    /**
     * Given to the binder in onServiceConnected, so that service events update this controller and
     * reach the listeners.
     */
    private PlayerCallbacks.PlayerListener playerListener = new PlayerCallback(this);

    private MainPlayController() {
        serviceConnection = new ServiceConnectionHolder();
    }

    /**
     * 时间和进度条位置的换算
     * @param totalTime 总时长
     * @param currentTime 当前时间
     * @return 进度条为200进度时对应位置
     */
    private int toProgress(long totalTime, long currentTime) {
        if (totalTime == 0) {
            return 0;
        }
        // For example, total 60000 and current 15000 give 200*15000/60000 = 50. The product is
        // computed as a long before the int cast, and a zero total returns 0 instead of dividing.
        return (int) (MAX_PROGRESS * currentTime / totalTime);
    }

    /**
     * Creates the controller lazily on the first call, and the constructor creates the service
     * connection.
     */
    public static MainPlayController getInstance() {
        if (instance == null) {
            instance = new MainPlayController();
        }
        return instance;
    }

    /**
     * The context argument is ignored, and MyApplication.AppContext is used instead.
     */
    public static MainPlayController getInstance(Context context) {
        return MainPlayController.getInstance();
    }


    private class ServiceConnectionHolder implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bound = true;
            // Registers playerListener on the new PlayerBinder, after which service callbacks
            // reach PlayerCallback.
            audioService = (AudioService.PlayerBinder) service;
            audioService.setPlayerListener(playerListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the listeners on the old binder, then marks the controller unbound so that
            // connect will bind again.
            if (audioService != null) {
                audioService.clearPlayerListener();
                audioService.clearChangeListener();
            }
            audioService = null;
            bound = false;
        }
    }


    /** 连接到服务 */
    public void connect() {
        // bound turns true only in onServiceConnected, so calls made before the connection arrives
        // start and bind again.
        if (bound) {
            return;
        }
        try {

            // Starting the service before binding keeps it alive past an unbind. Failures are
            // logged, not thrown.
            appContext.startService(new Intent(appContext, AudioService.class));
            appContext.bindService(new Intent(appContext, AudioService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        } catch (Exception exception) {
            Logger.info(tag, "connect failed: " + exception);
        }
    }
    private void sendAction(String act) {
        sendActionWithStat(null, null, act);
    }

    /**
     * Broadcasts action and records tag with EventLog. sendAction passes null for tag.
     */
    private void sendActionWithStat(String tag, String act, String action) {
        Intent intent = new Intent(action);
        if (appContext != null) {
            appContext.sendBroadcast(intent);
        }
        EventLog.record(tag);
    }

    private void sendSeekBroadcast(int pos) {
        Intent seekintent = new Intent("melnodex.child.cartoon.seek");
        seekintent.putExtra("local", false);
        seekintent.putExtra("pos", pos);
        appContext.sendBroadcast(seekintent);
    }

    /** 设置播放模式并通知观察者 */
    private void setPlayMode(int mode) {
        // Stores the mode in the shared PlaybackState, then posts onPlayChanged(false) to play
        // observers.
        PlaybackState.mPlayMode = mode;
        MainThreadPoster.getInstance().post(ObserverKey.OBSERVER_PLAY,
                new MainThreadPoster.Callback<PlayObserver>() {
                    @Override
                    public void call() {
                        observer.onPlayChanged(false);
                    }
                });
    }

    final void updatePlayState(final boolean playstate) {
        // Runs through post on the main looper, so the paused flag, the listener calls and the
        // notification view change there together.
        this.post(new Runnable() {
            @Override
            public void run() {
                MainPlayController.this.paused = !playstate;
                MainPlayController.this.forEachListener(new ListenerVisitor()
                {
                    @Override
                    public void visit(PlayerCallbacks.PlayerListener listener) {
                        listener.onPrepared(playstate);
                    }
                });
                if (Build.VERSION.SDK_INT >= 14) {
                    NotificationManager manager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification tempnotifi = PlaybackNotification.noti;
                    if (tempnotifi != null) {
                        if (playstate) {
                            // While playing, the button shows the start selector, otherwise the
                            // pause selector. The notification is then re-sent under the same id
                            // to refresh it.
                            tempnotifi.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_start_selector);
                        } else {
                            tempnotifi.contentView.setImageViewResource(R.id.paly_pause_music, R.drawable.player_pause_selector);
                        }
                        manager.notify(67329, tempnotifi);
                    }
                }
            }
        });
    }

    public void disconnectAndExit() {
        disconnect(true);
    }

    public void disconnect(boolean quitAfterDisconnect) {
        Logger.debug(tag, "disconnect()");
        // The binder's listeners are cleared even when not bound. The unbind and the optional exit
        // broadcast happen only while bound, and bound is cleared in every case.
        if (audioService != null) {
            audioService.clearPlayerListener();
            audioService.clearChangeListener();
        }
        if (appContext != null && bound) {
            appContext.unbindService(serviceConnection);
            Logger.debug(tag, "disconnect");
            if (quitAfterDisconnect) {
                Intent exitintent = new Intent("melnodex.child.cartoon.exit");
                appContext.sendBroadcast(exitintent);
            }
        }
        bound = false;

    }

    public void onStop() {

    }

    public int getPosition() {
        // The getters return 0 while unbound, and the long values are truncated to int.
        if (bound) {
            return (int) position;
        }
        return 0;
    }

    public int getDuration() {
        if (bound) {
            return (int) mediaDuration;
        }
        return 0;
    }

    public int getBufferedPosition() {
        if (bound) {
            return (int) bufferedPosition;
        }
        return 0;
    }

    public void restart() {
        start();
    }

    public void start() {
        connect();
    }

    public boolean isPlaying() {
        if (bound) {
            return audioService.isPlaying();
        }
        return false;
    }

    /** 暂停任务 */
    public void pause() {
        if (isPlaying()) {
            Intent intent = new Intent("melnodex.child.cartoon.pause");
            appContext.sendBroadcast(intent);
        }
    }

    /** 播放下一首 */
    public void playNext() {
        // Next and previous are ignored unless PlaybackState reports playback.
        if (!PlaybackState.mPlaying) {
            return;
        }
        Intent nextintent = new Intent("melnodex.child.cartoon.forcenext");
        appContext.sendBroadcast(nextintent);
    }

    /** 播放上一首 */
    public void playPrevious() {
        if (!PlaybackState.mPlaying) {
            return;
        }
        Intent previntent = new Intent("melnodex.child.cartoon.prev");
        appContext.sendBroadcast(previntent);
    }

    /** 暂停或播放 */
    public void togglePlayPause() {
        if (!RepeatClickGuard.allowClick("play_pause_btn")) {
            return;
        }

        if (!PlaybackState.mPlaying) {
            // With nothing playing, no command is sent. A tip names the cause: no storage card,
            // free space at or below 10, or no song chosen.
            if (!StorageUtils.hasSdCard()) {
                ToastUtils.show(PlayConfig.TIP_NO_SDCARD_PLAY);
            } else {
                if (StorageUtils.getFreeSpace() <= 10) {
                    ToastUtils.show(PlayConfig.TIP_NO_SPACE);
                } else {
                    ToastUtils.show(MyApplication.AppContext.getString(R.string.choose_song_to_play));
                }
            }
            return;
        }
        // The toggle is sent as the pause action and recorded under the ActPlayOperate tag.
        sendActionWithStat("ActPlayOperate", "PlayOrPause", "melnodex.child.cartoon.pause");

    }

    public void post(Runnable runnable) {
        // The main-looper Handler is created on first use and reused after that.
        if (handler == null) {
            handler = new Handler(appContext.getMainLooper());
        }
        handler.post(runnable);

    }

    /** 主动拖动进度条事件会改变播放进度 */
    public void seekTo(int pos) {
        if (bound) {
            sendSeekBroadcast(pos);
        }
    }

    /** 停止播放 */
    public void stop() {
        Intent intent = new Intent("melnodex.child.cartoon.stop");
        appContext.sendBroadcast(intent);
    }

    /** 添加监听器列表 */
    public void addListener(PlayerCallbacks.PlayerListener listener) {
        if (listener == null) {
            return;
        }
        // Removing first makes a re-add move the listener to the end instead of duplicating it.
        // The listener then gets an immediate onInfo with the current item, mediaDuration,
        // position, the paused flag and zeros.
        listeners.remove(listener);
        listeners.add(listener);
        listener.onInfo(currentBean, mediaDuration, position, 0, 0, paused, false);
    }

    /** 删除监听器列表 */
    public void removeListener(PlayerCallbacks.PlayerListener listener) {
        listeners.remove(listener);
    }


    /** 遍历监听器 */
    final void forEachListener(ListenerVisitor visitor) {
        // Indexes the live list and re-reads its size each step, so a listener added during a
        // visit is reached in the same pass.
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                visitor.visit(listeners.get(i));
            }
        }
    }

    /** 播放进度更新，缓冲余量不足时暂停播放 */
    public void onBufferUpdate(long currentTemp, long bufferedPositionTemp) {
        // The first argument becomes mediaDuration. PlayerCallback passes controller.mediaDuration
        // here, with the play position second.
        this.mediaDuration = currentTemp;
        if (currentTemp <= 0 || seeking) {
            return;
        }
        this.position = bufferedPositionTemp;
        if (currentTemp <= 0 || bufferedPositionTemp < 0) {
            return;
        }

        int progress = toProgress(currentTemp, bufferedPositionTemp);
        int bufferProgress = 0;

        // The check runs only when a buffer total is known and the download is incomplete, and
        // only once until onPositionUpdate clears buffering.
        if (MainPlayController.this.bufferedPosition != MainPlayController.this.duration
            && MainPlayController.this.duration != 0) {
            if (!buffering) {
                bufferProgress = toProgress(duration, MainPlayController.this.bufferedPosition);
                if (progress < bufferProgress) {
                    // Example: with duration 100000 and bufferedPosition 30000, bufferProgress is
                    // 60. Position 29000 of 100000 gives progress 58, so length = 2*100000/200 =
                    // 1000. A pause is sent if that is within BUFFER_PAUSE_LEN and the buffer is
                    // below 190.
                    long length = (bufferProgress - progress) * duration / MAX_PROGRESS;
                    if (length <= PlayConfig.BUFFER_PAUSE_LEN && bufferProgress < MAX_PROGRESS - 10) {
                        buffering = true;
                        sendAction("melnodex.child.cartoon.pause");
                    }
                }
            }

        }
    }

    /** 缓冲进度更新，缓冲足够时恢复播放 */
    public void onPositionUpdate(long durationTemp, long bufferedPositionTemp) {
        // Both values are stored before the range check, so even rejected values replace the
        // previous ones.
        this.duration = durationTemp;
        this.bufferedPosition = bufferedPositionTemp;
        if (this.duration <= 0 || bufferedPositionTemp < 0) {
            return;
        }

        int bufferProgress;
        // A complete download counts as the full 200, which lets the resume check below pass
        // however small the gap is.
        if (this.duration == bufferedPositionTemp) {
            bufferProgress = MAX_PROGRESS;
        } else {
            bufferProgress = (int) (bufferedPositionTemp * MAX_PROGRESS / durationTemp);
        }
        if (MainPlayController.this.buffering) {
            // Gap ahead of the play head, in time. Once it reaches BUFFER_RESUME_LEN or the buffer
            // is complete, the same pause action that began the stall is broadcast again and
            // buffering clears.
            long length = (bufferProgress - toProgress(mediaDuration, position)) * duration / MAX_PROGRESS;
            if (length >= PlayConfig.BUFFER_RESUME_LEN || bufferProgress == MAX_PROGRESS) {
                Intent playIntent = new Intent("melnodex.child.cartoon.pause");
                appContext.sendBroadcast(playIntent);
                Logger.info(tag, "sendSeekEvent 6");
                buffering = false;
            }
        }
    }

    // region 监听拖动事件
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastSeekTime = 0;
        seeking = true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        long now = System.currentTimeMillis();
        // Because a drag start resets lastSeekTime to 0, a normal release always passes this
        // check.
        if (now - lastSeekTime > 1000) {
            lastSeekTime = now;
            int progress = seekBar.getProgress();
            int bufferPregress = seekBar.getSecondaryProgress();

            // Seeks only inside the buffered range or to the very end, and a release past the
            // buffer but short of 200 sends nothing. The target scales mediaDuration: for example,
            // progress 50 on 60000 gives 15000.
            if (progress < bufferPregress) { // 拖动进度条位置比缓冲进度位置靠前
                long tempPos = mediaDuration * progress / MAX_PROGRESS;
                if (bufferedPosition == duration) { // 下载完毕
                    sendSeekBroadcast((int) tempPos);
                    Logger.info(tag, "sendSeekEvent 5");
                } else {
                    // All three branches send the same seek and differ only in the log label.
                    if (!buffering
                        && (bufferPregress - progress) * duration / MAX_PROGRESS <= PlayConfig.BUFFER_PAUSE_LEN) {
                        sendSeekBroadcast((int)tempPos);
                        Logger.info(tag, "sendSeekEvent 1");

                    } else if (buffering && (bufferPregress - progress) * duration / MAX_PROGRESS >= PlayConfig.BUFFER_RESUME_LEN) {
                        sendSeekBroadcast((int)tempPos);
                        Logger.info(tag, "sendSeekEvent 2");
                    } else {
                        sendSeekBroadcast((int)tempPos);
                        Logger.info(tag, "sendSeekEvent 3");
                    }
                }
            } else if (progress == MAX_PROGRESS) {
                sendSeekBroadcast((int)mediaDuration);
                Logger.info(tag, "sendSeekEvent 4");
            }
        }
        // Cleared even when the release was gated, so position updates resume.
        seeking = false;
    }




    public void onBufferChanged(int percent, int ratio) {

    }

    // endregion



}
