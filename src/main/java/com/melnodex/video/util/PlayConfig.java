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

    public static final String TIP_NO_SDCARD_PLAY = "No storage card, cannot play";
    public static final String TIP_NO_SPACE = "Not enough storage space to play";
    public static final String TIP_CHECK_NETWORK = "No network, please check the connection";
    public static final String TIP_PLAYING_FIRST = "This is already the first one";
}
