/*
 * Runs media playback as an Android service around one PlayController. Playback is steered by
 * in-app broadcast actions, audio focus changes, phone call state and headset unplugging. onCreate
 * registers the receivers and the call listener and reads the music stream's volume range.
 * onStartCommand moves the service to the foreground with the playback notification, and bound
 * clients get a PlayerBinder for volume, mute, progress and listener wiring. The play, prev, next
 * and forcenext actions need a non-empty PlaybackState.mChapterList; play also requests audio
 * focus, and stop gives it up. The static is_service_on flag is true from onCreate until
 * onDestroy, and onDestroy ends the whole app process.
 */
package com.melnodex.duoduocartoon.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import base.core.app.log.Logger;
import base.core.common.prefs.SpHelper;
import lib.core.base.util.ToastUtils;

import com.melnodex.duoduocartoon.utils.LogUtils;
import com.melnodex.duoduocartoon.utils.PlaybackNotification;
import com.melnodex.video.player.PlayController;
import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.player.playlist.PlayerCallbacks.ActionListener;
import com.melnodex.video.player.playlist.PlayerCallbacks.PlayerListener;
import com.melnodex.video.util.PlayConfig;

public class AudioService extends Service {
    private static final String TAG = "PlayService";
    private PlayController player;
    /**
     * Holds the level last set through PlayerBinder, or read at startup. setVolume compares
     * against it to skip repeated requests.
     */
    private int volume;
    private int maxVolume;
    private AudioManager audioManager;

    /**
     * Static, so other code can check whether the service is alive. It is true from onCreate until
     * onDestroy.
     */
    public static boolean is_service_on = false;
    /**
     * The music stream level saved by setMuted(true) and restored by setMuted(false). It is 0
     * until the first mute.
     */
    private int savedVolume;

    private final HeadsetReceiver headphoneReceiver = new HeadsetReceiver();
    private PlayerListener playerListener;
    private AudioFocusListener audioFocusListener;

    /**
     * The focus APIs need API 8, hence the early return. Clearing audioFocusListener means the
     * next requestAudioFocus call registers a fresh listener.
     */
    @TargetApi(8)
    private void abandonAudioFocus() {
        if (Build.VERSION.SDK_INT < 8) {
            return;
        }
        Logger.debug(TAG, "Abandon audio focus");
        // audioManager stays set so the volume calls keep working; requestAudioFocus fetches it
        // again when null.
        if (audioManager != null) {
            if (audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioFocusListener = null;
            }
        }
    }

    /**
     * Fetches AudioManager if it is missing, then asks for lasting AUDIOFOCUS_GAIN on
     * STREAM_MUSIC. The result is only logged: the play action starts playback whether or not
     * focus was granted.
     */
    @TargetApi(8)
    private void requestAudioFocus() {
        if (Build.VERSION.SDK_INT < 8) {
            return;
        }
        Logger.debug(TAG, "Request audio focus");
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener();
        }
        int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);

        if (ret != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.debug(TAG, "请求焦点失败. " + ret);
        } else {
            Logger.debug(TAG, "请求焦点结果. " + ret);
        }
    }

    /**
     * Reports the reset to the attached PlayerListener through onError with fixed arguments. With
     * no listener attached, it does nothing.
     */
    void resetPlayerState() {
        if (playerListener != null) {
            playerListener.onError(false, 0, 5,0);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new PlayerBinder. All binders act on the same service fields, so they
        // behave alike.
        return new PlayerBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate()");

        is_service_on = true;

        // The custom actions come from the app's own controls. The three media actions fire when
        // external storage goes away, and they reset playback.
        IntentFilter filter = new IntentFilter();
        filter.addAction("melnodex.child.cartoon.prev");
        filter.addAction("melnodex.child.cartoon.next");
        filter.addAction("melnodex.child.cartoon.play");
        filter.addAction("melnodex.child.cartoon.pause");
        filter.addAction("melnodex.child.cartoon.stop");
        filter.addAction("melnodex.child.cartoon.seek");
        filter.addAction("melnodex.child.cartoon.exit");
        filter.addAction("melnodex.child.cartoon.forcenext");
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);

        // RECEIVER_NOT_EXPORTED exists from API 33; before it, the app's signature permission
        // does the same. Either way, other apps' broadcasts of these actions are not delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateReceiver, filter, getPackageName() + ".permission.PLAYER_CONTROL", null);
        }

        player = new PlayController();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 注册电话呼叫监听器
        telephonyManager.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);
        // 拔出耳机时暂停
        registerReceiver(headphoneReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // The volume range is read here so that getMaxVolume and the bound check in setVolume work
        // before any focus request.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        is_service_on = false;

        unregisterReceiver(stateReceiver);
        if (player != null)
            player.stop();
        stopForeground(true);
		// Killing the process right after teardown also ends every other component running in the
		// app's process.
		android.os.Process.killProcess(android.os.Process.myPid());

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // showNotification creates the notification channel, which startForeground needs on O and later.
        PlaybackNotification.showNotification(null);
        startForeground(PlaybackNotification.NOTIFICATION_ID, PlaybackNotification.buildNotification(null));
        return super.onStartCommand(intent, flags, startId);
    }

    protected final PlayerBinder playerBinder = new PlayerBinder();

    public class PlayerBinder extends Binder {

        public int getVolume() {
            if (audioManager != null) {
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return 0;
        }

        public int getProgress() {
            return player.getCurrentPosition();
        }

        /**
         * Ignores values outside 0..maxVolume, and values equal to the cached volume field; the
         * live stream level is not read for this check. For example, with maxVolume 15, a request
         * for 16 is dropped. Flag 0 changes the level without showing the system volume UI.
         */
        public void setVolume(int volu) {
            if (volu < 0 || volu > getMaxVolume())
                return;
            if (volume == volu)
                return;
            if (audioManager != null) {
                Logger.debug("volume", "player service:" + volu);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volu,0);
                volume = volu;
            }
        }

        /**
         * Mutes by saving the stream level and dropping the stream to 0, rather than by calling
         * setStreamMute. Unmuting clears any stream mute and restores the saved level. For
         * example, at level 7, mute saves 7 and sets 0, and unmute sets 7 again. isMuted only
         * checks for level 0, so a stream already at 0 counts as muted: setMuted(true) then
         * changes nothing, and setMuted(false) restores whatever savedVolume holds.
         */
        public void setMuted(boolean mute) {
            if (audioManager == null)
                return;
            if (mute != isMuted()) {
                if (mute) {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volume = 0;
                } else {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    volume = savedVolume;
                }
            }
        }

        public boolean isMuted() {
            return audioManager != null
                    && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }


        public int getMaxVolume() {
            return maxVolume;
        }

        public AudioService getService() {
            return AudioService.this;
        }

        public boolean isPlaying() {
            return player.isPlaying();
        }

        public void clearPlayerListener() {
            playerListener = null;
            player.setPlayListener(null);
        }

        /**
         * Only the first listener is taken. Later calls are ignored until clearPlayerListener
         * empties the slot.
         */
        public void setPlayerListener(PlayerListener listener) {
            if (playerListener == null) {
                playerListener = listener;
                player.setPlayListener(playerListener);
            }
        }

        public void clearChangeListener() {
            player.setPlayStatusListener(null);
        }

        /**
         * Unlike setPlayerListener, this replaces any listener already set.
         */
        public void setChangeListener(ActionListener listener) {
            player.setPlayStatusListener(listener);
        }
    }

    /**
     * Handles the actions registered in onCreate. The play, prev, next and forcenext branches
     * return early when the chapter list is null or empty, so they do nothing when there is
     * nothing to play.
     */
    protected BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The exit action stops the service, then goes on to the logging line; no later branch
            // matches exit.
            if (action.equals("melnodex.child.cartoon.exit")) {
                Logger.info(TAG, "网络播放 收到停止服务");
                stopSelf();
            }

            Logger.info(TAG, "收到播放服务广播：" + action);

            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {   //外置内存卡被拔出
                // The listener is told about the reset before the controller resets.
                resetPlayerState(); // 重置播放器
                player.reset(); // 停止播放
            } else if (action.equals("melnodex.child.cartoon.play")) {
                if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0)
                    return;
                // Focus is requested before playing, so AudioFocusListener can later pause this
                // playback on focus loss.
                requestAudioFocus();
                player.play();
            } else if (action.equals("melnodex.child.cartoon.prev")) {
                Logger.debug("hello", "网络 播放 服务 收到 (上一首)");
                if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0)
                    return;
                // At the first chapter, prev shows a tip and returns instead of moving back.
                if (PlaybackState.mIndex == 0) {
                    ToastUtils.show(PlayConfig.TIP_PLAYING_FIRST);
                    return;
                }
                player.reset();
                player.playPrevious();
            } else if (action.equals("melnodex.child.cartoon.next")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0)
                    return;
                player.reset();
                // The next action goes through playNextByMode, while forcenext calls playNext
                // directly.
                player.playNextByMode();
            } else if (action.equals("melnodex.child.cartoon.forcenext")) {
                Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
                if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0)
                    return;
                player.reset();
                player.playNext();
            } else if (action.equals("melnodex.child.cartoon.pause")) {
                // The pause action toggles, so sending it while paused resumes playback.
                player.togglePlayPause();
            } else if (action.equals("melnodex.child.cartoon.seek")) {
                // A missing pos extra gives -1 and the seek is skipped; any value from 0 up is
                // passed on.
                int progress = intent.getIntExtra("pos", -1);
                if (progress >= 0) {
                    player.seekTo(progress);
                }
            } else if (action.equals("melnodex.child.cartoon.stop")) {
                player.reset();
                // After stop, the focus listener is released, so focus changes no longer reach
                // this service until play requests focus again.
                abandonAudioFocus();
            }
        }

    };

    @SuppressLint("NewApi")
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.debug(TAG, "焦点状态改变state change : " + focusChange);

            // Any kind of gain resumes, and a full or transient loss pauses. A loss that allows
            // ducking makes no change, so playback goes on at the current level.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.debug(TAG, "gain focus.");
                    if (player != null)
                        player.resume();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (player == null)
                        return;
                    player.pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;

                default:
                    Logger.debug(TAG, "unknow audio focus change");
                    break;
            }


        }
    };

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.logErrorWithTag("hnhn", "AudioService 中收到了事件");
            // The sp_headphone_pause preference, true when unset, turns this pause-on-unplug
            // behaviour on or off.
            if (!SpHelper.getBoolean("sp_headphone_pause", true)) return;
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A state of 0 means the headset was unplugged. A missing extra defaults to 4,
                // which matches nothing.
                int state = intent.getIntExtra("state", 4);
                if (state == 0) {
                    if (player != null && player.isPlaying()) {
                        // The toggle runs only while playing, so here it always pauses.
                        player.togglePlayPause();
                    }
                }
            }
        }
    }

    private class PhoneCallListener extends PhoneStateListener {
        /**
         * Remembers that this listener did the pausing, so going idle resumes only what a call
         * interrupted, not what the user paused.
         */
        private boolean wasPlaying = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://空闲状态
                    if (wasPlaying && player != null) {
                        player.resume();
                        wasPlaying = false;
                    }

                    break;
                // When a call rings and is then answered, the second event finds playback already
                // paused and leaves wasPlaying true, so hanging up still resumes.
                case TelephonyManager.CALL_STATE_OFFHOOK://通话状态
                case TelephonyManager.CALL_STATE_RINGING://响铃状态
                    if (player != null && player.isPlaying()) {
                        wasPlaying = true;
                        player.pause();
                    }
                    break;
            }
        }
    }

}
