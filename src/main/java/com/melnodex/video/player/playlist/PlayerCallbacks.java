/*
 * Groups the listener interfaces and the string and integer constants shared by the player and its
 * callers, along with NoOpPlayerListener as an empty PlayerListener. Interfaces nested in a class
 * are implicitly static, so they are used without a PlayerCallbacks instance. NoOpPlayerListener
 * is an inner class and needs one. The constant groups hold only final values and have no
 * behaviour.
 */
package com.melnodex.video.player.playlist;

import com.melnodex.video.data.CommonBean;

public class PlayerCallbacks {
    public interface ActionListener{
        void onNext();
        void onPrevious();
    }

    public interface ItemChangeListener {
        void onItemChanged(boolean needSeek, CommonBean ci);
    }

    public interface ItemListener {
        void onItemPlay(CommonBean ci);
        void onItemStop(CommonBean ci);
        void onProgress(int totalSize, int totolReaded, CommonBean ci);
    }

    public interface ToggleListener {
        void onToggle(boolean on);
    }

    /**
     * Action strings sharing one prefix; every value is distinct, so string comparison tells them
     * apart.
     */
    public static class ControlActions {
        public static final String PLAY = "melnodex.child.cartoon.play";
        public static final String PAUSE = "melnodex.child.cartoon.pause";
        public static final String STOP = "melnodex.child.cartoon.stop";
        public static final String NEXT = "melnodex.child.cartoon.next";
        public static final String FORCE_NEXT = "melnodex.child.cartoon.forcenext";
        public static final String PREV = "melnodex.child.cartoon.prev";
        public static final String EXIT = "melnodex.child.cartoon.exit";
        public static final String SEEK = "melnodex.child.cartoon.seek";


    }

    /**
     * Status strings using the same prefix as ControlActions, with different suffixes from every
     * action string.
     */
    public static class BroadcastStatus {
        public static final String PROGRESS = "melnodex.child.cartoon.progress";
        public static final String BUFFERRING = "melnodex.child.cartoon.bufferring";
        public static final String NOTIFY = "melnodex.child.cartoon.notify";
        public static final String ERROR = "melnodex.child.cartoon.error";
    }

    public static class PlayerConstants {
        public static final String EXIT_KILL = "kill_process";

        /**
         * Notification codes 0 to 2.
         */
        public static final int NOTIFY_PREPARING = 0;
        public static final int NOTIFY_PREPARED = 1;
        public static final int NOTIFY_STATUS_CHANGED = 2;

        /**
         * Error categories 0 to 5, numbered separately from the ERROR_VALUE codes, which start at
         * 1. PlayerListener.onError takes a category and a value as two separate int arguments, so
         * equal numbers in the two groups do not clash.
         */
        public static final int ERROR_TYPE_MUSIC = 0;
        public static final int ERROR_TYPE_ASL = 1;
        public static final int ERROR_TYPE_NETWORK = 2;
        public static final int ERROR_TYPE_IO = 3;
        public static final int ERROR_TYPE_UNKNOWN = 4;
        public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

        /**
         * Error detail codes 1 to 9.
         */
        public static final int ERROR_VALUE_UNKNOWN = 1;
        public static final int ERROR_VALUE_FILE_DELETED = 2;
        public static final int ERROR_VALUE_CANNOT_DECODE = 3;
        public static final int ERROR_VALUE_NO_RESOURCE = 4;
        public static final int ERROR_VALUE_NO_MUSIC = 5;
        public static final int ERROR_VALUE_NO_LOAD= 6;
        public static final int ERROR_VALUE_NO_SPACE= 7;
        public static final int ERROR_VALUE_ASL = 8;
        public static final int ERROR_VALUE_LOADER = 9;

    }

    public static interface StateListener {
        void onStart();

        void onStop();
    }


    /**
     * 音频播放器的实际监听
     *
     */
    public static interface PlayerListener {

        // 当播放的item发生变化时触发。
        void onItemSwitch(boolean needSeek, CommonBean t);

        // 当播放进度发生变化时触发。
        void onPlayingPosition(boolean needSeek, long cur);

        //播放信息回调
        void onInfo(CommonBean ci, long cur, long total, long bufferCur, long bufferTotal, boolean suc, boolean playWhenReady);

        void onDuration(boolean needSeek, long totalDuration);

        // 当缓冲的长度发生变化时触发。
        void onBufferProgress(boolean needSeek, long cacheDuration);

        void onSeek(boolean needSeek, long position);

        /**
         * Reports both the start and the end of buffering through one boolean.
         */
        void onBuffering(boolean isBuffering);

        void onItemPrepared(boolean needSeek, CommonBean t);

        /**
         * Unlike onItemPrepared(), carries no item, only the needSeek flag.
         */
        void onPrepared(boolean needSeek);

        // 当播放错误时触发
        void onError(boolean needSeek, int errorType, int errorMsg, int currentPosition);

        // 当播放到内容结尾时触发
        void onCompletion();

    }

    /**
     * Every method has an empty body, so a subclass overrides only the callbacks it needs. As a
     * non-static inner class, it is created through a PlayerCallbacks instance, for example
     * outer.new NoOpPlayerListener().
     */
    public class NoOpPlayerListener implements
            PlayerListener {


        @Override
        public void onItemSwitch(boolean needSeek, CommonBean t) {

        }

        @Override
        public void onPlayingPosition(boolean needSeek, long cur) {

        }

        @Override
        public void onInfo(CommonBean t, long cur, long total, long bufferCur, long bufferTotal, boolean suc, boolean playWhenReady) {

        }

        @Override
        public void onDuration(boolean needSeek, long totalDuration) {

        }

        @Override
        public void onBufferProgress(boolean needSeek, long cacheDuration) {

        }

        @Override
        public void onSeek(boolean needSeek, long position) {

        }

        @Override
        public void onBuffering(boolean isBuffering) {

        }

        @Override
        public void onItemPrepared(boolean needSeek, CommonBean t) {

        }

        @Override
        public void onPrepared(boolean needSeek) {

        }

        @Override
        public void onError(boolean needSeek, int errorType, int errorMsg, int currentPosition) {

        }

        @Override
        public void onCompletion() {

        }
    }
}
