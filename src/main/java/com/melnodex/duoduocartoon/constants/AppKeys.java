/*
 * String constants used as keys for app-level values; the private constructor keeps the class from
 * being instantiated.
 */
package com.melnodex.duoduocartoon.constants;

public class AppKeys {
    public static final String APP_VERSION = "app_version";
    public static final String MAIN_NAVIGATOR_INDEX = "main_navigator_index";
    public static final String PLAY_SONG_INDEX = "play_song_index";
    public static final String BAIDU_MV_PLAY_COUNT = "baidu_mv_play_count";

    private AppKeys() {
    }
}
