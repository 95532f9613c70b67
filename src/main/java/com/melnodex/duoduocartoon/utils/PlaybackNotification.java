/*
 * Builds and posts the ongoing media-control notification for audio playback. showNotification
 * creates a silent channel on Android O and later and then calls buildNotification.
 * buildNotification registers a receiver and wires the custom layout's play/pause and next buttons
 * to broadcasts that return to actionReceiver; if building throws, it falls back to a standard
 * notification. The receiver reads the shared PlaybackState.mPlaying flag and either forwards a
 * pause or next broadcast to the player or shows a toast.
 */
package com.melnodex.duoduocartoon.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melnodex.duoduocartoon.MainActivity;
import com.melnodex.duoduocartoon.MyApplication;
import com.melnodex.duoduocartoon.R;

import com.melnodex.video.player.playlist.PlaybackState;
import com.melnodex.video.util.PlayConfig;

import lib.common.core.util.StorageUtils;
import lib.core.base.util.ToastUtils;
import lib.common.core.text.StringUtils;

public class PlaybackNotification {

    /**
     * A fixed id is passed to notify, so each showNotification replaces the previous notification
     * instead of adding another.
     */
    public final static int NOTIFICATION_ID = 67329;

    /**
     * Static and registered on the application context by registerActionReceiver each time a
     * notification is built, replacing the earlier registration so a press is handled once.
     */
    private static BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PLAY_PAUSE_ACTION)) {
                togglePlayPause(context);
            } else if (intent.getAction().equals(NEXT_ACTION)) {
                sendNextBroadcast(context);
            }
        }
    };

    // action string
    private final static String PLAY_PAUSE_ACTION = "Erge_Melnodex_cartoon_PlayPauseBtn";
    private final static String PREV_ACTION = "Erge_Melnodex_cartoon_PreBtn";
    private final static String NEXT_ACTION = "Erge_Melnodex_cartoon_NextBtn";

    /**
     * Holds the last custom notification built; a fallback notification is returned without being
     * stored here.
     */
    public static Notification noti;
    /**
     * The channel created in showNotification uses this id, and both builders are given it, so
     * either notification style posts to that channel.
     */
    private static final String CHANNEL_ID="channel_id_dhw";
    private static final String CHANNEL_NAME="音频播放";

    // 取消通知
    public static void cancelNotification(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not only the one under
            // NOTIFICATION_ID.
            mNotificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On OutOfMemoryError it requests a garbage collection and tries once more; a second failure
     * returns null instead of throwing.
     */
    private static Bitmap decodeBitmapSafely(Resources res, int resId) {
        try {
            return decodeBitmap(res, resId);
        } catch (OutOfMemoryError e) {
            System.gc();

            try {
                return decodeBitmap(res, resId);
            } catch (OutOfMemoryError e1) {
                return null;
            }
        }
    }

    public static Notification buildNotification(String name) {
        Context mContext = MyApplication.AppContext;
        try {

            registerActionReceiver(mContext);

            // Both broadcasts use request code 0 but differ in action, so the system keeps them as
            // two separate PendingIntents instead of reusing one.
            PendingIntent playPauseIntent = PendingIntent.getBroadcast(mContext,
                    0, new Intent(PLAY_PAUSE_ACTION), 0);
            PendingIntent nextIntent = PendingIntent.getBroadcast(mContext, 0,
                    new Intent(NEXT_ACTION), 0);
            Intent mIntent = new Intent(mContext, MainActivity.class);

            RemoteViews bigView = new RemoteViews(mContext.getPackageName(),
                    R.layout.notification_content);
            bigView.setOnClickPendingIntent(R.id.paly_pause_music,
                    playPauseIntent);
            bigView.setOnClickPendingIntent(R.id.next_music, nextIntent);

            // When name is null or empty, the layout's own text in notify_artist is left
            // unchanged.
            if (!StringUtils.isEmpty(name)) {
                bigView.setTextViewText(R.id.notify_artist, name);
            }

            PendingIntent intent = PendingIntent.getActivity(mContext, 0,
                    mIntent, 0);

            // Ongoing keeps the notification from being swiped away, and tapping its body opens
            // MainActivity.
            noti = new NotificationCompat.Builder(mContext,CHANNEL_ID)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContent(bigView)
                    .setOngoing(true)
                    .setContentIntent(intent)
                    .build();
            return noti;

        } catch (Exception e) {
            // Any exception while building, including one from registering the receiver, switches
            // to the standard-layout notification.
            return buildFallbackNotification(mContext, name);
        }
    }

    private static void sendNextBroadcast(Context context) {
        // Next does nothing while nothing is playing.
        if (!PlaybackState.mPlaying) {
            return;
        }

        Intent i = new Intent("melnodex.child.cartoon.next");
        context.sendBroadcast(i);
    }

    private static void togglePlayPause(Context context) {
        // With nothing playing, a press cannot resume playback: it reports a missing SD card, then
        // getFreeSpace() at or below 10, and otherwise asks the user to pick a song.
        if (!PlaybackState.mPlaying) {
            if(!StorageUtils.hasSdCard()){
                ToastUtils.show(PlayConfig.TIP_NO_SDCARD_PLAY);
                return;
            }
            if(StorageUtils.getFreeSpace() <= 10){
                ToastUtils.show(PlayConfig.TIP_NO_SPACE);
                return;
            }
            ToastUtils.show(MyApplication.AppContext.getString(R.string.choose_song_to_play));
        } else {
            // While playing, a press sends the pause broadcast to the player.
            Intent i = new Intent("melnodex.child.cartoon.pause");
            context.sendBroadcast(i);
        }
    }

    private static void registerActionReceiver(Context mContext) {
        IntentFilter f = new IntentFilter();
        f.addAction(PLAY_PAUSE_ACTION);
        f.addAction(NEXT_ACTION);
        f.addAction(PREV_ACTION);
        try {
            // Unregistering first leaves a single registration across repeated builds; on the
            // first call nothing is registered yet, so the IllegalArgumentException is ignored.
            mContext.unregisterReceiver(actionReceiver);
        } catch (IllegalArgumentException e) {
        }
        // As AudioService's receiver: other apps' broadcasts of these actions are not delivered.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(actionReceiver, f, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33 the receiver is limited instead by a permission that senders must
            // hold.
            mContext.registerReceiver(actionReceiver, f, mContext.getPackageName() + ".permission.PLAYER_CONTROL", null);
        }
    }

    @SuppressWarnings("deprecation")
    public static Notification buildFallbackNotification(Context c, String name) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(c, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.app_icon);
        builder.setContentTitle(MyApplication.AppContext.getString(R.string.short_app_name));
        builder.setOngoing(true);

        if (!StringUtils.isEmpty(name)) {
            builder.setContentText(name);
            builder.setTicker(MyApplication.AppContext.getString(R.string.playing) + ": " + name);
        }

        // The large icon is set only when a trial decode succeeds, so memory pressure leaves the
        // icon off instead of failing the fallback.
        if (decodeBitmapSafely(c.getResources(), R.drawable.app_logo) != null) {
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    c.getResources(), R.drawable.app_logo));
        }

        Intent mIntent = new Intent(c, MainActivity.class);
        PendingIntent intent = PendingIntent.getActivity(c, 0, mIntent, 0);
        builder.setContentIntent(intent);

        // getNotification is the deprecated form of build, which is why the method suppresses
        // deprecation warnings.
        return builder.getNotification();
    }


    private static Bitmap decodeBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static void showNotification(String name) {
        NotificationManager mNotificationManager = (NotificationManager) MyApplication.AppContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O on; creating one with an existing id keeps that
        // channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            // The channel has no sound, so reposting the notification for each new name does not
            // chime.
            channel.setSound(null,null);
            mNotificationManager.createNotificationChannel(channel);
        }
        // Each call builds a fresh notification, which also re-registers the action receiver.
        Notification notification = buildNotification(name);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
