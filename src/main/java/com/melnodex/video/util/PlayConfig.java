package com.melnodex.video.util;

/**
 * Audio playback settings shared by the player, the service and the screens. The buffer lengths
 * are in bytes; PlayController sets them for each item from its bitrate.
 */
public class PlayConfig {
    public static int BUFFER_START_LEN = 5 * 48 * 128;
    public static int BUFFER_PAUSE_LEN = 3 * 48 * 128;
    public static int BUFFER_RESUME_LEN = 5 * 48 * 128;
    // read buffer of the download-while-playing loop
    public static int PLAY_BUFFER_LEN = 8 * 1024;
    public static boolean RESTART_APP = false;

    public static final String TIP_NO_SDCARD_PLAY = "没有存储卡，无法播放";
    public static final String TIP_NO_SPACE = "手机空间不足，无法播放";
    public static final String TIP_CHECK_NETWORK = "没有网络，请检查手机网络状态";
    public static final String TIP_PLAYING_FIRST = "已经是第一首了";
}
